package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.minovex.abtest.model.AbInitParams;

/** A change in the user tags that the v5 config was computed for asks for the result again. */
public class UserTagAreaChangeProcessorV5 extends LocalResultProcessorV5 {
    public UserTagAreaChangeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public boolean isConfigUserTagAreaChange(AbUserTagData abUserTagData) {
        return !getLastConfigUserTagAreaData().equals(AbUserTagData.getConfigUserTagAreaData(getAssetsFullConfig(), abUserTagData));
    }
}

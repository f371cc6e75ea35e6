package com.minovex.abtest.business.result.provider;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;

/** One version's A/B result at each moment it may change; null means no change from it. */
public interface IAbResultProvider {
    AbResult init(AbUserTagData abUserTagData);

    AbResult onGroupIdChange(AbUserTagData abUserTagData);

    AbResult onUserTagChange(AbUserTagData abUserTagData);

    AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData);
}

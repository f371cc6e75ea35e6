/*
 * Parses the v5 config JSON held in the total config. When getFromJson gives an object, its final
 * data is stored through the base processor's saveAbTestParams and then returned. When getFromJson
 * gives null, the method returns null without saving anything.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.model.AbTotalConfig;
import com.minovex.abtest.business.result.processor.BaseProcessor;
import com.minovex.abtest.model.AbInitParams;

/** The server's v5 result replaces the stored one; null when the server sent none. */
public class RemoteConfigMergeProcessorV5 extends BaseProcessor {
    public RemoteConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public AbFinalData calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        AbFullConfig config = AbFullConfig.getFromJson(abTotalConfig.getConfigJsonV5());
        // Stops before the save, so a v5 config that does not parse leaves the stored parameters
        // untouched.
        if (config == null) {
            return null;
        }
        // getFinalData is called twice, once for the save and once for the return, so both use
        // what it gives at each call.
        saveAbTestParams(config.getFinalData(), config, abUserTagData);
        return config.getFinalData();
    }
}

package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.business.result.processor.BaseProcessor;
import com.minovex.abtest.model.AbInitParams;

import org.json.JSONObject;

/** The v5 result from the bundled config (its "v5" part), or the one stored last. */
public class LocalResultProcessorV5 extends BaseProcessor {
    public LocalResultProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    protected AbFullConfig getAssetsFullConfig() {
        try {
            JSONObject v5 = new JSONObject(getAssetsConfigJson()).optJSONObject("v5");
            return v5 == null ? null : AbFullConfig.getFromJson(v5.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores and answers the bundled v5 result; null when the bundle has none. */
    @Override
    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        AbFullConfig config = getAssetsFullConfig();
        if (config == null) {
            return null;
        }
        saveAbTestParams(config.getFinalData(), config, abUserTagData);
        return config.getFinalData();
    }
}

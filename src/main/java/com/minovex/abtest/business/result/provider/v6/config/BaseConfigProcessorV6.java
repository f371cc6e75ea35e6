package com.minovex.abtest.business.result.provider.v6.config;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import org.json.JSONObject;

/**
 * A source of the v6 config (bundled, stored or remote) and the calculation over it. The bundled
 * asset is the v6 config itself; the stored copy is the last one applied.
 */
public abstract class BaseConfigProcessorV6 {
    private static final String LOCAL_CONFIG_FILE = "abtestV4DiskCacheConfig";
    private final AbInitParams abInitParams;
    private final AbCenterHelper abCenterHelper;
    protected AbConfigV6 mLastAbConfigV6;

    protected BaseConfigProcessorV6(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        this.abInitParams = abInitParams;
        this.abCenterHelper = abCenterHelper;
    }

    /** The config the last calculation used, or null. */
    public AbConfigV6 getLastAbConfigV6() {
        return mLastAbConfigV6;
    }

    public AbResult calculateAbResult(AbUserTagData abUserTagData) {
        return null;
    }

    public AbResult calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        return null;
    }

    protected Context getContext() {
        return abInitParams.getContext();
    }

    protected AbCenterHelper getAbCenterHelper() {
        return abCenterHelper;
    }

    protected String getAssetsConfigJson() {
        return IOUtil.loadAbTestFromAssets(getContext(), abInitParams.getDefaultConfigFileName());
    }

    protected String getLocalConfigJson() {
        return IOUtil.loadAbTestDataFromDisk(getContext(), LOCAL_CONFIG_FILE);
    }

    protected boolean saveLocalConfig(String configJson) {
        return IOUtil.saveAbTestDataToDisk(getContext(), LOCAL_CONFIG_FILE, configJson);
    }
}

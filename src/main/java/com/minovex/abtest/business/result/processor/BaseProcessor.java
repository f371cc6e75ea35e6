/*
 * Stores and reloads AB test state for a processor. The computed result and the raw config go to
 * disk caches, while the user-tag area map and the config version code go to shared preferences.
 * Both calculateAbResult overloads return null in this class, and the protected helpers read
 * asset, local and saved data. saveAbTestParams writes the result first and stores the tag map
 * only when that disk write succeeds, so a failed write leaves the earlier tag map in place.
 */
package com.minovex.abtest.business.result.processor;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.IOUtil;

import java.util.Map;

public class BaseProcessor {

    private final AbInitParams mAbInitParams;
    private final AbCenterHelper mAbCenterHelper;

    public BaseProcessor(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        mAbInitParams = abInitParams;
        mAbCenterHelper = abCenterHelper;
    }

    protected AbCenterHelper getAbCenterHelper() {
        return mAbCenterHelper;
    }

    protected Context getContext() {
        return mAbInitParams.getContext();
    }

    public AbFinalData calculateAbResult(AbUserTagData abUserTagData) {
        return null;
    }

    public AbFinalData calculateAbResult(String finalConfigStr, AbFullConfig abFullConfig, AbUserTagData abUserTagData) {
        return null;
    }

    /**
     * Reads back the map that saveConfigUserTagAreaData writes under the same preference key,
     * converting it from JSON through AbCenterUtil.
     */
    protected Map<String, String> getLastConfigUserTagAreaData() {
        return AbCenterUtil.getMapFromJson(AbCenterSharedUtil.getStringValue(getContext(), "abtest-user-tag"));
    }

    private void saveConfigUserTagAreaData(Map<String, String> data) {
        AbCenterSharedUtil.setStringValue(getContext(), "abtest-user-tag", AbCenterUtil.getGson().toJson(data));
    }

    private boolean saveLocalParamSet(AbFinalData abFinalData) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCache", abFinalData.toJson());
    }

    /**
     * Reads the same disk cache name that saveLocalParamSet writes, so it returns whatever the
     * last successful saveAbTestParams stored.
     */
    public AbFinalData getLocalAbResult() {
        String abDataCache = IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCache");
        return AbFinalData.getFromJson(abDataCache);
    }

    protected boolean saveAbTestParams(AbFinalData abFinalData, AbFullConfig localAbFullConfig, AbUserTagData abUserTagData) {
        if (saveLocalParamSet(abFinalData)) {
            // Runs only after the result was written, which keeps the saved tag map from getting
            // ahead of the saved result.
            saveConfigUserTagAreaData(AbUserTagData.getConfigUserTagAreaData(localAbFullConfig, abUserTagData));
            return true;
        }
        return false;
    }

    protected String getAssetsConfigJson() {
        return IOUtil.loadAbTestFromAssets(getContext(), mAbInitParams.getDefaultConfigFileName());
    }

    protected String getLocalConfigJson() {
        return IOUtil.loadAbTestDataFromDisk(getContext(), "abtestV4DiskCacheConfig");
    }

    protected boolean saveLocalConfig(String abTestConfig) {
        return IOUtil.saveAbTestDataToDisk(getContext(), "abtestV4DiskCacheConfig", abTestConfig);
    }

    /**
     * Returns 0 when saveLocalConfigVersionCode has never stored a value.
     */
    public long getLocalConfigVersionCode() {
        return AbCenterSharedUtil.getLongValue(getContext(), "abtest-v4_15-config-vcode", 0L);
    }

    protected void saveLocalConfigVersionCode(long versionCode) {
        AbCenterSharedUtil.setLongValue(getContext(), "abtest-v4_15-config-vcode", versionCode);
    }

}

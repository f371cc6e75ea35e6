/*
 * Compares the bundled v5 config's version code with the one stored by the last merge, and records
 * a merge by storing the bundled code.
 */
package com.minovex.abtest.business.result.provider.v5.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.model.AbFullConfig;
import com.minovex.abtest.model.AbInitParams;

/** After an app update, a bundled v5 config newer than the one merged last replaces the result. */
public class LocalConfigMergeProcessorV5 extends LocalResultProcessorV5 {
    public LocalConfigMergeProcessorV5(AbInitParams abInitParams, AbCenterHelper abCenterHelper) {
        super(abInitParams, abCenterHelper);
    }

    public boolean needMergeConfig() {
        AbFullConfig config = getAssetsFullConfig();
        // True only when the bundle has a v5 config with a strictly greater code, e.g. bundled 12
        // against stored 11; equal codes give false.
        return config != null && config.getFinalData().getVersionCode() > getLocalConfigVersionCode();
    }

    public void markConfigMerge() {
        // Storing the bundled code turns needMergeConfig false until a newer bundle; without a
        // bundled config, nothing is stored.
        AbFullConfig config = getAssetsFullConfig();
        if (config != null) {
            saveLocalConfigVersionCode(config.getFinalData().getVersionCode());
        }
    }
}

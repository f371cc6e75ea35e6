/*
 * At startup, chooses between the bundled assets config and the saved local config by version
 * code, and saves the assets JSON locally when it wins. It then records the chosen version as the
 * current one and computes the result from that config with the local dyeing tag.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

/**
 * 初始化时的处理流程
 * 比较assets目录中与本地保存的AB配置的versionCode，取较高者进行重算
 */
public class LocalConfigProcessorV6 extends BaseConfigProcessorV6 {

    private static final String TAG = "LocalConfigProcessor_V6";

    public LocalConfigProcessorV6(AbInitParams initParams, AbCenterHelper abCenterHelper) {
        super(initParams, abCenterHelper);
    }

    @Override
    public AbResult calculateAbResult(AbUserTagData abUserTagData) {
        String assetsConfigJson = getAssetsConfigJson();
        String localConfigJson = getLocalConfigJson();
        AbConfigV6 assetsConfigV6 = AbConfigV6.getFromJson(assetsConfigJson);
        AbConfigV6 localConfigV6 = AbConfigV6.getFromJson(localConfigJson);
        ConfigChecker configChecker = new ConfigChecker(AbCenterHelper.From.ABTEST_SDK);
        // A true result from checkConfig marks the assets config as bad, and no result is
        // computed, even if a local config exists.
        if (configChecker.checkConfig(assetsConfigV6)) {
            AbTestLog.log("v6 预埋资源配置异常");
            return null;
        }
        // Assets win only when there is no local config or its version is strictly lower. For
        // example, local 12 and assets 15 saves the assets JSON and uses 15, while equal versions
        // keep the local config.
        if (localConfigV6 == null || localConfigV6.getVersionCode() < assetsConfigV6.getVersionCode()) {
            AbTestLog.log("v6 assets配置versionCode升级，更新本地配置");
            saveLocalConfig(assetsConfigJson);
        } else {
            assetsConfigV6 = localConfigV6;
        }
        // This stored version code is what RemoteConfigProcessorV6 later compares a fetched config
        // against.
        AbConfigVersionUtil.setAbVersionCode(assetsConfigV6.getVersionCode());
        mLastAbConfigV6 = assetsConfigV6;
        return getAbCenterHelper().calculateAbResult(assetsConfigV6, abUserTagData, AbUtil.getLocalDyeingTag(getContext()));
    }
}

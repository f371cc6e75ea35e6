/*
 * Handles a config fetched from the server: parses the v6 JSON, rejects it when checkConfig flags
 * it, and compares its version code with the stored current one. Only a strictly newer config is
 * saved, made the current version and used to compute a new result. Otherwise null is returned and
 * nothing is stored.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbConfigVersionUtil;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

/**
 * 从服务器拉取到最新的配置之后的处理流程，主要是比较服务器最新配置对应的版本和客户端当前所使用的配置对应的版本。
 * 若服务器的版本较高，则对参数集进行更新。
 */
public class RemoteConfigProcessorV6 extends BaseConfigProcessorV6 {

    public RemoteConfigProcessorV6(AbInitParams initParams, AbCenterHelper abCenterHelper) {
        super(initParams, abCenterHelper);
    }

    @Override
    public AbResult calculateAbResult(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        String configJsonV6 = abTotalConfig.getConfigJsonV6();
        AbConfigV6 remoteConfigV6 = AbConfigV6.getFromJson(configJsonV6);
        ConfigChecker configChecker = new ConfigChecker(AbCenterHelper.From.ABTEST_SDK);
        // As in the local flow, a true result means the config is treated as invalid and null is
        // returned.
        if (configChecker.checkConfig(remoteConfigV6)) {
            return null;
        }
        long currentVersion = AbConfigVersionUtil.getAbVersionCode();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("v6 服务器配置versionCode：" + remoteConfigV6.getVersionCode() + " , 当前配置versionCode：" + currentVersion);
        }
        // Strictly greater is required: with current 20, a remote config of 20 returns null, while
        // 21 is saved and computed.
        if (remoteConfigV6.getVersionCode() > currentVersion) {
            AbTestLog.log("v6 服务器配置versionCode大于当前配置versionCode，更新本地配置，重算参数集");
            // Saving before the computation means a later init finds this config locally at the
            // same version. It is therefore kept over an assets config whose version is equal or
            // lower.
            saveLocalConfig(configJsonV6);
            AbConfigVersionUtil.setAbVersionCode(remoteConfigV6.getVersionCode());
            mLastAbConfigV6 = remoteConfigV6;
            return getAbCenterHelper().calculateAbResult(remoteConfigV6, abUserTagData, AbUtil.getLocalDyeingTag(getContext()));
        }
        return null;
    }
}

package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.LogUtil;

/** The ad SDK's global switches the networks read: test mode (test ads) and logging. */
public class BaseMinovexAd {
    private static volatile boolean testMode;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        BaseMinovexAd.testMode = testMode;
    }

    public static boolean isShowLog() {
        return LogUtil.isShowLog();
    }
}

/*
 * Keeps one process-wide ad mute flag, which muteAd sets and isMuteAd logs and returns.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.LogUtil;

public class AdMute {
    private static volatile boolean isMute;

    public static boolean isMuteAd() {
        LogUtil.i("ADSDKSETTING", "isMuteAd:" + isMute);
        return isMute;
    }

    public static void muteAd(boolean mute) {
        isMute = mute;
    }
}

package com.minovex.adsdk.common.util;

/** Whether banners keep their fixed height instead of adapting to the screen width. */
public class AdaptiveBannerUtil {
    private static volatile boolean disableAdaptiveBanner;

    public static boolean isDisableAdaptiveBanner() {
        return disableAdaptiveBanner;
    }

    public static void disableAdaptiveBanner() {
        disableAdaptiveBanner = true;
    }
}

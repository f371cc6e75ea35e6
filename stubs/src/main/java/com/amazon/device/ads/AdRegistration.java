// Stand-in for Amazon Publisher Services (APS), an ad service that cannot be had here. It starts
// with an app key and has no bids to give: every bid request fails with no fill. See README
// "Stand-ins".
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static boolean initialized;

    public static void getInstance(String appKey, Context context) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void enableTesting(boolean testing) {
    }

    public static void enableLogging(boolean logging) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void addCustomAttribute(String key, String value) {
    }
}

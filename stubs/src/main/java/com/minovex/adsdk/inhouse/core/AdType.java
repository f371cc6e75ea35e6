// Stand-in for the in-house ad engine's ad formats (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.core;

public enum AdType {
    BANNER("banner"), INTERSTITIAL("interstitial"), REWARDED("rewarded"), APP_OPEN("app_open"), NATIVE("native");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The format of a config's name for it; null for another name. */
    public static AdType fromValue(String value) {
        for (AdType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}

// Stand-in for the in-house ad engine's ad formats (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.core;

public enum AdType {
    BANNER("banner"), INTERSTITIAL("interstitial"), REWARDED("rewarded");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

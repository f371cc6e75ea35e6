package com.minovex.adsdk.common;

/**
 * The ad formats of a placement. Each carries the lowercase name used in config strings, and
 * fromStr maps it back (null for an unknown name).
 */
public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    SPLASH("splash"),
    NATIVE("native"),
    /** The type of no ad: what the game is told when a placement has no valid ad. */
    UNKNOWN("unknown");

    public final String name;

    AdType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AdType fromStr(String name) {
        for (AdType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}

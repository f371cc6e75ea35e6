// Stand-in for the in-house ad engine's network name (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.core;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    /** The network a config names. */
    public static Platform fromValue(String value) {
        return new Platform(value);
    }

    public String getName() {
        return name;
    }
}

package com.minovex.adsdk.common;

/**
 * The ad networks behind the mediations. Each carries the lowercase name used in config strings;
 * fromStr maps it back and gives null for an unknown name.
 */
public enum Platform {
    ADCOLONY("adcolony"),
    ADMOB("admob"),
    APPLOVIN("applovin"),
    APS("aps"),
    BIDMACHINE("bidmachine"),
    BIGO("bigo"),
    CHARTBOOST("chartboost"),
    FACEBOOK("facebook"),
    FYBER("fyber"),
    INMOBI("inmobi"),
    IRONSOURCE("ironsource"),
    MATICOO("maticoo"),
    MINTEGRAL("mintegral"),
    PANGLE("pangle"),
    PUBMATIC("pubmatic"),
    UNITY("unity"),
    VERVE("verve"),
    WEBEYE("webeye"),
    XIAOMI("xiaomi"),
    YANDEX("yandex");

    public final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Platform fromStr(String name) {
        for (Platform platform : values()) {
            if (platform.name.equalsIgnoreCase(name)) {
                return platform;
            }
        }
        return null;
    }
}

package com.minovex.abtest.util;

/** The version code of the v6 config in use, set each start from the stored or bundled config. */
public class AbConfigVersionUtil {
    private static volatile long versionCode;

    public static long getAbVersionCode() {
        return versionCode;
    }

    public static void setAbVersionCode(long versionCode) {
        AbConfigVersionUtil.versionCode = versionCode;
    }
}

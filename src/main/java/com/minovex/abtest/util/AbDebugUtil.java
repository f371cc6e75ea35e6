package com.minovex.abtest.util;

/** Debug switches: the remote stage server instead of the production one. */
public class AbDebugUtil {
    private static volatile boolean remoteStage;

    public static boolean isIsRemoteStage() {
        return remoteStage;
    }

    public static void setRemoteStage(boolean remoteStage) {
        AbDebugUtil.remoteStage = remoteStage;
    }
}

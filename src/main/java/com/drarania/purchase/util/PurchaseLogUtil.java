/*
 * Holds a static show-log flag and the tag-and-message log entry point that AppStatus calls.
 */
package com.drarania.purchase.util;

public class PurchaseLogUtil {
    private static volatile boolean isShowLog;

    public static void setShowLog(boolean isShowLog) {
        PurchaseLogUtil.isShowLog = isShowLog;
    }

    public static void log(String tag, String msg) {
    }


}

/*
 * Puts android.util.Log behind one process-wide switch that stays off until setShowLog(true). Each
 * level method checks the switch on every call.
 */
package com.minovex.adsdk.common.util;

import android.util.Log;

/** The ad SDK's log; lines show only with the log switch on. */
public class LogUtil {
    /**
     * Volatile, so a switch flipped on one thread takes effect for logging on any other without a
     * lock.
     */
    private static volatile boolean showLog;

    public static void setShowLog(boolean showLog) {
        LogUtil.showLog = showLog;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (showLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, msg);
        }
    }
}

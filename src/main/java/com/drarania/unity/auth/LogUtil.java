/*
 * Static logging helper under one tag: errors are always written, warnings only after
 * setShowLog(true), and info and debug calls write nothing.
 */
package com.drarania.unity.auth;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Auth_SDK_Unity";
    /**
     * Starts false, so warnings stay hidden until enabled.
     */
    private static boolean showLog;

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        if (showLog) {
            Log.w(TAG, msg);
        }
    }

    public static void i(String msg) {
    }

    public static void d(String msg) {
    }

    public static void setShowLog(boolean showLog) {
        LogUtil.showLog = showLog;
    }

    public static boolean isShowLog() {
        return LogUtil.showLog;
    }
}

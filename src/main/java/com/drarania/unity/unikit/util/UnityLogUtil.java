/*
 * Gates info logging behind a volatile flag, so a setShowLog call on one thread takes effect for
 * logging on other threads.
 */
package com.drarania.unity.unikit.util;

import android.util.Log;

/**
 * The bridges' log: info lines appear only after setShowLog(true).
 */
public class UnityLogUtil {
    private static volatile boolean showLog;

    public static void setShowLog(boolean showLog) {
        UnityLogUtil.showLog = showLog;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }
}

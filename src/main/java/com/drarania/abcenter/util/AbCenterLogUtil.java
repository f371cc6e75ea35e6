package com.drarania.abcenter.util;

import android.util.Log;

/** The A/B center's log; lines show only with the log switch on. */
public class AbCenterLogUtil {
    private static volatile boolean showLog;

    public static void setShowLog(boolean showLog) {
        AbCenterLogUtil.showLog = showLog;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void log(String msg) {
        if (showLog) {
            Log.i("AbCenter", msg);
        }
    }
}

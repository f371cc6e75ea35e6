package com.minovex.abtest.util;

import android.util.Log;

/** The A/B test SDK's log; lines show only with the log switch on. */
public class AbTestLog {
    private static volatile boolean showLog;

    public static void setShowLog(boolean showLog) {
        AbTestLog.showLog = showLog;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void log(String msg) {
        if (showLog) {
            Log.i("AbTest", msg);
        }
    }
}

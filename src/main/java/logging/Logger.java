package logging;

import android.util.Log;

/** The kit's log. Info and debug lines show only with the log switch on; errors always. */
public class Logger {
    private static final String TAG = "LearningsKit";
    private static volatile boolean showLog;

    public static void setShowLog(boolean showLog) {
        Logger.showLog = showLog;
    }

    public static void log(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}

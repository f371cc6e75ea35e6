package logging;

import android.util.Log;

/** The in-house ad SDK's log; its warnings and errors always show. */
public class AdLogger {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

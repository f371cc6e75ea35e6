package logging;

import android.util.Log;

/** The in-house ad SDK's log; its warnings and errors always show, as the kit's do. */
public class AdLogger extends Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

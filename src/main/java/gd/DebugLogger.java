package gd;

import android.util.Log;

/** The tag SDK's log, on for the app key given in debug mode. */
public class DebugLogger {
    private static volatile String debugKey;

    public static void setDebugMode(String key) {
        debugKey = key;
    }

    public static void log(String msg) {
        if (debugKey != null) {
            Log.d("UserTag", msg);
        }
    }
}

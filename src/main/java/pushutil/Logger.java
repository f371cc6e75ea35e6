/*
 * Push SDK logging under the tag "PushSdk". Info lines appear only while debug is on, as
 * PushSdk.init sets it; errors always log, with their stack trace.
 */
package pushutil;

import android.util.Log;

/** The push SDK's log. */
public class Logger {
    private static volatile boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void info(String msg) {
        if (debug) {
            Log.i("PushSdk", msg);
        }
    }

    public static void error(Throwable throwable) {
        Log.e("PushSdk", String.valueOf(throwable), throwable);
    }
}

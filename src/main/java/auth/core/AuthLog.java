/*
 * Static logging helpers over android.util.Log, all under one tag. Errors are always written,
 * warnings only while the debug flag is on, and the debug and verbose calls write nothing.
 */
package auth.core;

import android.util.Log;

public class AuthLog {
    /**
     * Process-wide switch, off by default; of the log calls, only logWarn reads it.
     */
    private static boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AuthLog.debugEnabled = debugEnabled;
    }

    public static void logError(String msg) {
        Log.e("Auth_SDK", msg);
    }

    public static void logWarn(String msg) {
        if (debugEnabled) {
            Log.w("Auth_SDK", msg);
        }
    }

    public static void logDebug(String msg) {
    }

    public static void logVerbose(String msg) {
    }
}

/*
 * Routes the core's messages to the Android log. Info lines pass only while the volatile flag set
 * through setEnabled is on; warnings and exceptions are written either way.
 */
package util;

/** The analytics core's log; info lines show while it is enabled. */
public class Log {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        Log.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void logException(Throwable throwable) {
        android.util.Log.e("Analytics", String.valueOf(throwable), throwable);
    }
}

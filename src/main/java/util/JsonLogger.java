package util;

/** Logs a JSON body under a label while the core's log is on. */
public class JsonLogger {
    public static void logJson(String tag, String json, String label) {
        Log.logInfo(tag, label + ": " + json);
    }
}

/*
 * Reads and writes strings in the private "learnings_prefs" file. Writes use apply, so a value is
 * visible at once in memory and reaches disk asynchronously.
 */
package prefs;

import android.content.Context;

/** The kit's own preferences file, "learnings_prefs". */
public class PrefUtils {
    private static final String FILE = "learnings_prefs";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

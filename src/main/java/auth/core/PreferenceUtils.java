/*
 * Reads and writes strings in one private SharedPreferences file, using the context held by
 * AuthManager. Without that context, reads return the caller's default and writes are dropped,
 * each with a warning.
 */
package auth.core;

import android.content.Context;

import auth.track.AuthManager;

public class PreferenceUtils {
    private static final String KEY_AUTH_PREFERENCES = "LxAuth_Preferences";

    public static String getString2(String key, String defaultValue) {
        Context context = AuthManager.getContext();
        if (context == null) {
            AuthLog.logWarn("context is null, can not read preferences. key = " + key);
            return defaultValue;
        }
        return context.getSharedPreferences(KEY_AUTH_PREFERENCES, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void putString2(String key, String value) {
        Context context = AuthManager.getContext();
        if (context == null) {
            AuthLog.logWarn("context is null, can not write preferences. key = " + key);
            return;
        }
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString2 call right after this one already sees the new value.
        context.getSharedPreferences(KEY_AUTH_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}

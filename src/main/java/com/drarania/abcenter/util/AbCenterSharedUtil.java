/*
 * Reads and writes the A/B center's string and long values in the private SharedPreferences file
 * "abcenter_shared". Each call fetches the preferences from the Context again.
 */
package com.drarania.abcenter.util;

import android.content.Context;

/** The A/B center's stored values, in one preferences file. */
public class AbCenterSharedUtil {
    private static final String FILE = "abcenter_shared";

    public static String getStringValue(Context context, String key) {
        // Returns "" for a missing key, which callers such as AbCenterUtil.getGroupId treat as
        // unset.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in the same process sees the new value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static long getLongValue(Context context, String key, long defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void setLongValue(Context context, String key, long value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}

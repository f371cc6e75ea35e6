/*
 * Supplies a device identifier and a normalized hardware model string. getDeviceId prefers the
 * system ANDROID_ID and falls back to getUUID when that ID is missing or appears in a reject list.
 * getUUID creates a random UUID on first use and keeps it in the private "native_util" preferences
 * under "device_uuid". Later calls therefore return the same value until the app's data is
 * cleared.
 */
package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_UUID_NAME = "device_uuid";
    private static final String SP_NAME = "native_util";

    /**
     * ANDROID_ID values that are not accepted as device IDs. A match sends getDeviceId to the
     * stored UUID.
     */
    private static final List<String> sInvalidAndroidId = new ArrayList<String>() {
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
        }
    };

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null as empty, so a null ANDROID_ID also falls through to the
        // UUID.
        if (!TextUtils.isEmpty(androidId) && !sInvalidAndroidId.contains(androidId)) {
            return androidId;
        } else {
            return getUUID(context);
        }
    }

    public static String getOsHardwareModel() {
        try {
            String sSystemModel = Build.MODEL;
            if (sSystemModel != null) {
                // Trimming and upper-casing use Locale.US so the result does not depend on the
                // device language. For example, " abc x1 " becomes "ABC X1".
                return String.format(Locale.US, "%s", sSystemModel.trim().toUpperCase(Locale.US));
            } else {
                return "";
            }
        } catch (Throwable e) {
            // Any failure yields an empty string, the same result as a null model.
            return "";
        }
    }

    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID_NAME, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk asynchronously, but it updates the in-memory preferences at
            // once, so later calls in this process read the same UUID.
            sp.edit().putString(KEY_UUID_NAME, uuid).apply();
        }
        return uuid;
    }
}

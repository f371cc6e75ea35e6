/*
 * Wraps one SharedPreferences file, picked by one of three factories, and reads or writes single
 * string and boolean values. Every setter and remove commits with apply, so the new value is
 * visible in memory at once and reaches disk in the background.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A preferences file: the app's default one (where consent strings live) or the ad SDK's. */
public class SharedProxy {
    private final SharedPreferences prefs;

    /**
     * Instances come only from the factories, so each proxy wraps a file that one of them opened.
     */
    private SharedProxy(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @SuppressWarnings("deprecation")
    public static SharedProxy getDefaultSharedProxy(Context context) {
        return new SharedProxy(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static SharedProxy getAdSdkSharedProxy(Context context) {
        // MODE_PRIVATE limits the file to this app. Android hands back the same SharedPreferences
        // object for the same name within a process, so proxies from separate calls see each
        // other's writes.
        return new SharedProxy(context.getSharedPreferences("adsdk_shared", Context.MODE_PRIVATE));
    }

    public static SharedProxy getSharedProxy(Context context, String name) {
        return new SharedProxy(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * The raw preferences serve what the wrappers lack, such as change listeners or several edits
     * in one commit. The proxy caches nothing, so writes made here show through it too.
     */
    public SharedPreferences getSp() {
        return prefs;
    }
}

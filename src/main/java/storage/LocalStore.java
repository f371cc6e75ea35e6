/*
 * Hands out thin wrappers over SharedPreferences, opened in private mode by name. Each put is
 * written with apply, so it returns before the disk write ends, while reads on the same
 * preferences see the new value at once.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Named stores of small values, kept across starts. */
public class LocalStore {
    private static final LocalStore instance = new LocalStore();

    public static LocalStore getInstance() {
        return instance;
    }

    /**
     * Each call makes a new wrapper; wrappers opened with the same name read and write the same
     * preferences.
     */
    public Store open(Context context, String name) {
        return new Store(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public void putString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public void putBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        /**
         * Tells an entry stored with the default value apart from an absent one, which the getters
         * cannot do.
         */
        public boolean contains(String key) {
            return prefs.contains(key);
        }
    }
}

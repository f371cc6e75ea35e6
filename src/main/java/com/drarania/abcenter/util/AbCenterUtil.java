/*
 * JSON and device helpers for the A/B center. One shared Gson instance serializes values, and
 * toPlain turns org.json trees into maps and lists that Gson writes back unchanged. The org.json
 * readers turn absent or null strings into "". The user's group id and country are kept through
 * AbCenterSharedUtil, so the set methods override what the get methods return.
 */
package com.drarania.abcenter.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbCenterUtil {
    private static final Gson gson = new Gson();
    private static final String KEY_GROUP_ID = "abcenter-group-id";
    private static final String KEY_COUNTRY = "abcenter-country";

    public static Gson getGson() {
        return gson;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** JSON of the value, "" for null. */
    public static String toString(Object value) {
        // Null gives "" rather than Gson's "null" text.
        return value == null ? "" : gson.toJson(value);
    }

    public static String toJsonString(Object value) {
        return gson.toJson(value);
    }

    /** A JSON value as plain maps, lists and values, which Gson writes back as the same JSON. */
    public static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Recursing on each value converts nested objects and arrays as well.
                map.put(key, toPlain(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toPlain(((JSONArray) value).opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null, so Gson writes it back as JSON null instead of
        // serializing the sentinel object.
        return value == JSONObject.NULL ? null : value;
    }

    /** The string at key, or "" when absent or null. */
    public static String optString(JSONObject jsonObject, String key) {
        // isNull is true both for an absent key and for a JSON null, so neither yields the text
        // "null".
        return jsonObject == null || jsonObject.isNull(key) ? "" : jsonObject.optString(key, "");
    }

    public static List<String> jsonArrayToStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** A JSON object of strings as a map; empty for empty or bad text. */
    public static Map<String, String> getMapFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            // Gson returns null for the text "null", which is replaced by an empty map here.
            return map == null ? new HashMap<>() : map;
        } catch (RuntimeException e) {
            return new HashMap<>();
        }
    }

    /** The keys whose values differ between the two maps, a key missing on one side included. */
    public static Set<String> getChangedMapKeys(Map<String, String> before, Map<String, String> after) {
        Set<String> keys = new HashSet<>(before.keySet());
        keys.addAll(after.keySet());
        // For example, before {a:1, b:2} and after {a:1, c:3} give the union {a, b, c}; a is equal
        // on both sides and is removed, which leaves {b, c}.
        keys.removeIf(key -> Objects.equals(before.get(key), after.get(key)));
        return keys;
    }

    public static boolean hasIntersection(Collection<String> a, Collection<String> b) {
        // An empty first collection returns false without consulting the second.
        for (String item : a) {
            if (b.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /** The user's A/B id: made once and kept, unless set from outside. */
    public static String getGroupId(Context context) {
        String groupId = AbCenterSharedUtil.getStringValue(context, KEY_GROUP_ID);
        // getStringValue returns "" for a missing key, so the first call on a device creates a
        // random UUID and stores it for later calls.
        if (TextUtils.isEmpty(groupId)) {
            groupId = UUID.randomUUID().toString();
            AbCenterSharedUtil.setStringValue(context, KEY_GROUP_ID, groupId);
        }
        return groupId;
    }

    public static void setGroupId(Context context, String groupId) {
        AbCenterSharedUtil.setStringValue(context, KEY_GROUP_ID, groupId);
    }

    /** The country set from outside, else the SIM's, else the locale's, upper-cased. */
    public static String getCountry(Context context) {
        String country = AbCenterSharedUtil.getStringValue(context, KEY_COUNTRY);
        if (TextUtils.isEmpty(country)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService may return null, in which case the SIM country is skipped.
            country = telephony == null ? null : telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            // The locale country may itself be "", so the result can be empty.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing independent of the device locale; under Turkish rules
        // "i" would become a dotted capital I.
        return country.toUpperCase(Locale.US);
    }

    public static void setCountry(Context context, String country) {
        AbCenterSharedUtil.setStringValue(context, KEY_COUNTRY, country);
    }
}

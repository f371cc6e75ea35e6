/*
 * Turns the JSON sections of an ad config into lists and maps of model objects, passing each entry
 * to its model's getFromJson or constructor. Maps keep the JSON key as their key but are HashMaps,
 * so the JSON's key order is lost. A null section gives null while an empty one gives an empty
 * collection, which lets callers tell an absent part from an empty one.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.JsonUtils;

/** Parsers for the parts of an ad config. Each gives null for a missing (null) part. */
public class AdConfigParser {
    public static List<Plan> getPlanListFromJson(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Plan> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object element reaches Plan.getFromJson as null, and whatever it returns is
            // added as is, so the list is always as long as the array.
            list.add(Plan.getFromJson(array.optJSONObject(i)));
        }
        return list;
    }

    public static Map<String, NetworkConfig> getNetworkConfigMapFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, NetworkConfig> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // A key whose value is not an object maps to NetworkConfig.getFromJson(null), which is
            // null, so the key stays in the map with a null value.
            map.put(key, NetworkConfig.getFromJson(object.optJSONObject(key)));
        }
        return map;
    }

    /** Plain string values, as for the network mapping and the config source. */
    public static Map<String, String> getNetworkConfigMappingFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, JsonUtils.getString(object, key));
        }
        return map;
    }

    public static Map<String, String> getConfigSourceInfoFromJson(JSONObject object) {
        return getNetworkConfigMappingFromJson(object);
    }

    public static Map<String, RetryConfig> getRetryConfigMapFromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, RetryConfig> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, RetryConfig.getFromJson(object.optJSONObject(key)));
        }
        return map;
    }

    /** Per placement, the number of ads to keep cached per mediation. */
    public static Map<String, Map<String, Integer>> getAdCacheReservationConfig(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, Map<String, Integer>> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject inner = object.optJSONObject(key);
            Map<String, Integer> counts = new HashMap<>();
            // The iterator is null when the value is not an object, so that placement gets an
            // empty count map instead of being skipped.
            for (Iterator<String> names = inner == null ? null : inner.keys(); names != null && names.hasNext(); ) {
                String name = names.next();
                // optInt gives 0 for a missing or non-numeric value. For example,
                // {"p1":{"admob":2,"x":"a"}} gives p1 -> {admob=2, x=0}.
                counts.put(name, inner.optInt(name));
            }
            map.put(key, counts);
        }
        return map;
    }

    public static Map<String, TimeOutConfig> getTimeOutConfigMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, TimeOutConfig> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, new TimeOutConfig(object.optJSONObject(key)));
        }
        return map;
    }
}

package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.JsonUtils;

/** One network's app credentials from the ad config, keyed by network name in the config. */
public class NetworkConfig {
    private String appId;
    private String appKey;
    private JSONObject json;

    /** Null for a null object. */
    public static NetworkConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        NetworkConfig config = new NetworkConfig();
        config.appId = JsonUtils.getString(jsonObject, "appId");
        config.appKey = JsonUtils.getString(jsonObject, "appKey");
        config.json = jsonObject;
        return config;
    }

    /** Each object of the array as a config (null for one that is not an object); null for no array. */
    public static List<NetworkConfig> getNetworkConfigListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<NetworkConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(getFromJson(jsonArray.optJSONObject(i)));
        }
        return list;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Every value the config gives the network, for its adapter's init. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    public JSONObject toJSON() {
        return json;
    }
}

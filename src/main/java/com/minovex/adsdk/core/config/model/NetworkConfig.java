package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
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

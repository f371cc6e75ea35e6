/*
 * Parses one retry rule from a JSON object: a type string plus an integer interval and maximum
 * retry count. Returns null for null input or on any failure.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

import util.JsonUtils;

public class RetryConfig {
    private int interval;
    private int maxRetryCount;
    private String type;

    public static RetryConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            RetryConfig config = new RetryConfig();
            config.setType(JsonUtils.getString(jsonObject, "type"));
            // optInt gives 0 for a missing or non-numeric value and converts numeric strings. For
            // example, {"interval":"5"} gives 5, and an absent maxRetryCount gives 0.
            config.setInterval(jsonObject.optInt("interval"));
            config.setMaxRetryCount(jsonObject.optInt("maxRetryCount"));
            return config;
        } catch (Throwable e) {
            return null;
        }
    }

    public int getInterval() {
        return this.interval;
    }

    public int getMaxRetryCount() {
        return this.maxRetryCount;
    }

    public String getType() {
        return this.type;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setType(String type) {
        this.type = type;
    }
}

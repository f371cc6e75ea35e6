package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

/** The load timeouts of one ad type, handed on to the mediations as the config gives them. */
public class TimeOutConfig {
    private final JSONObject json;

    public TimeOutConfig(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSON() {
        return json;
    }
}

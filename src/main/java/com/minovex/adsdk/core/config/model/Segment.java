package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The audience segment an ad unit serves: a segment key and its values, as MAX takes them. */
public class Segment {
    private final int key;
    private final List<String> values;

    public Segment(int key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    /** Null for a null object. */
    public static Segment getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        JSONArray array = json.optJSONArray("values");
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return new Segment(json.optInt("key"), values);
    }

    public int getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    public String getSegmentMsg() {
        return key + "=" + String.join(",", values);
    }
}

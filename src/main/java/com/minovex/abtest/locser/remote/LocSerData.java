/*
 * Turns the server-side split's JSON text into an ordered map of plain parameter values. It also
 * keeps the raw text, so toJson can hand it back unchanged for saving to disk, and a flag for
 * whether the text came from the server.
 */
package com.minovex.abtest.locser.remote;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** The server-side split's answer: {"params": {key: value}}, and whether it came from the server. */
public class LocSerData {
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean fromRemote;
    private String json;

    /** Null for empty or unreadable text. */
    public static LocSerData getFromJson(String json, boolean fromRemote) {
        // Null or empty text gives null rather than an empty object, so a cache read that found no
        // file yields no data.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject params = new JSONObject(json).optJSONObject("params");
            LocSerData data = new LocSerData();
            data.fromRemote = fromRemote;
            data.json = json;
            // A body without a "params" object still gives data, with an empty map; for example
            // {"x":1} yields an object with no parameters.
            if (params != null) {
                for (java.util.Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.params.put(key, AbCenterUtil.toPlain(params.opt(key)));
                }
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the field itself, so a caller's changes to the map change this object.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public boolean isFromRemote() {
        return fromRemote;
    }

    public String toJson() {
        return json;
    }
}

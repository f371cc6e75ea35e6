package com.drarania.abcenter.bridge;

import android.content.Context;

import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The user's tags at one moment, which strategies' conditions read. */
public class AbUserTagData {
    private final Map<String, String> tags;
    private final String firstAppVersion;

    public AbUserTagData(Map<String, String> tags, String firstAppVersion) {
        this.tags = new HashMap<>(tags);
        this.firstAppVersion = firstAppVersion;
    }

    /** The user's values of the tags a v5 config was computed for. */
    public static Map<String, String> getConfigUserTagAreaData(AbFullConfig config, AbUserTagData data) {
        Map<String, String> area = new HashMap<>();
        if (config != null && data != null) {
            for (String key : config.getUserTagArea()) {
                area.put(key, data.getAllTagData().get(key));
            }
        }
        return area;
    }

    public Map<String, String> getAllTagData() {
        return tags;
    }

    /** The install's media source (attribution), when the tags carry it. */
    public String getMediaSource() {
        return tags.get("media_source");
    }

    public String getFirstAppVersion() {
        return firstAppVersion;
    }

    /** The tags with the user's A/B id and country, as the A/B servers take them. */
    public JSONObject toJSONObject(Context context) {
        JSONObject json = new JSONObject(tags);
        try {
            json.put("group_id", AbCenterUtil.getGroupId(context));
            json.put("country", AbCenterUtil.getCountry(context));
            json.put("first_app_version", firstAppVersion);
        } catch (Exception ignore) {
        }
        return json;
    }

    @Override
    public String toString() {
        return tags + " first " + firstAppVersion;
    }
}

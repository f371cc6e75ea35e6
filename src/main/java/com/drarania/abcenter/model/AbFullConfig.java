package com.drarania.abcenter.model;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A v5 config: the final data the server computed, and the user tags it was computed for
 * ("user_tag_area"); a change in those tags asks for a new computation.
 */
public class AbFullConfig {
    private AbFinalData finalData;
    private List<String> userTagArea = new ArrayList<>();

    public static AbFullConfig getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            org.json.JSONObject root = new org.json.JSONObject(json);
            AbFullConfig config = new AbFullConfig();
            org.json.JSONObject finalData = root.optJSONObject("final_data");
            config.finalData = finalData == null ? null : AbFinalData.getFromJson(finalData.toString());
            List<String> area = AbCenterUtil.jsonArrayToStringList(root.optJSONArray("user_tag_area"));
            if (area != null) {
                config.userTagArea = area;
            }
            return config.finalData == null ? null : config;
        } catch (Exception e) {
            return null;
        }
    }

    public AbFinalData getFinalData() {
        return finalData;
    }

    public List<String> getUserTagArea() {
        return userTagArea;
    }
}

/*
 * Reads an experiment group from JSON and hands out its parameter data. A missing "tag" becomes ""
 * and a missing "index" becomes 0. "data" goes through AbExp.toMap, which leaves it null when
 * absent.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** One group of an experiment: its tag, its index and the parameter values it gives. */
public class AbExpGroup {
    private String groupTag;
    private int groupIndex;
    private Map<String, Object> groupData;

    public static AbExpGroup getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbExpGroup group = new AbExpGroup();
        group.groupTag = AbCenterUtil.optString(json, "tag");
        group.groupIndex = json.optInt("index");
        group.groupData = AbExp.toMap(json.optJSONObject("data"));
        return group;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public Map<String, Object> getGroupData() {
        // A non-empty map is returned as a copy, so callers can change it without touching the
        // group; a null or empty map is returned as it stands.
        return CheckUtil.isMapNullOrEmpty(groupData) ? groupData : new LinkedHashMap<>(groupData);
    }
}

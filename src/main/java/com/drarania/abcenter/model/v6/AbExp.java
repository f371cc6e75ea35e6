/*
 * Builds one experiment from its JSON record and finds its groups by index or tag. getFromJson
 * reads the scalar fields with AbCenterUtil.optString, so missing ids become "", and turns each
 * object in "groups" into an AbExpGroup. The static toMap helper is shared with AbExpGroup and
 * AbStrategy to turn their JSON objects into plain maps. Both lookups scan the groups in array
 * order and return the first match.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An experiment: the layer (or the layers, for a cross-layer one) it lives in, the parameter keys
 * it sets, its groups, and whether a user keeps the group once hit.
 */
public class AbExp {
    private String id;
    private String layerId;
    private boolean crossLayer;
    /**
     * Null, not empty, when "cross_layer_ids" is absent, because jsonArrayToStringList returns
     * null for a null array; keyList behaves the same way for "keys".
     */
    private List<String> crossLayerIdList;
    private List<String> keyList;
    private boolean retainExperimentHit;
    /**
     * Filled only by getFromJson, in the JSON array's order, so when two groups share an index or
     * tag the earlier one wins the lookups below.
     */
    private final List<AbExpGroup> groups = new ArrayList<>();

    public static AbExp getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbExp exp = new AbExp();
        exp.id = AbCenterUtil.optString(json, "id");
        exp.layerId = AbCenterUtil.optString(json, "layer_id");
        exp.crossLayer = json.optBoolean("cross_layer");
        exp.crossLayerIdList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray("cross_layer_ids"));
        exp.keyList = AbCenterUtil.jsonArrayToStringList(json.optJSONArray("keys"));
        exp.retainExperimentHit = json.optBoolean("retain_experiment_hit");
        JSONArray groups = json.optJSONArray("groups");
        // The null test sits in the loop condition, so a missing "groups" array gives an empty
        // list instead of a NullPointerException.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            // optJSONObject yields null for an entry that is not an object, and getFromJson then
            // returns null, so such entries are skipped.
            AbExpGroup group = AbExpGroup.getFromJson(groups.optJSONObject(i));
            if (group != null) {
                exp.groups.add(group);
            }
        }
        return exp;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(JSONObject json) {
        // The unchecked cast holds because toPlain returns a LinkedHashMap whenever it is given a
        // JSONObject; key order follows the JSON object's key iteration.
        return json == null ? null : (Map<String, Object>) AbCenterUtil.toPlain(json);
    }

    /** The group with that index, or null. */
    public AbExpGroup getAbExpGroup(int index) {
        for (AbExpGroup group : groups) {
            if (group.getGroupIndex() == index) {
                return group;
            }
        }
        return null;
    }

    /** The group with that tag, or null. */
    public AbExpGroup getAbExpGroup(String tag) {
        for (AbExpGroup group : groups) {
            // Calling equals on the argument means a null tag throws NullPointerException; stored
            // tags are never null because optString returns "" for them.
            if (tag.equals(group.getGroupTag())) {
                return group;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getLayerId() {
        return layerId;
    }

    public boolean isCrossLayer() {
        return crossLayer;
    }

    public List<String> getCrossLayerIdList() {
        return crossLayerIdList;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public boolean isRetainExperimentHit() {
        return retainExperimentHit;
    }
}

/*
 * Reads a strategy from JSON and decides whether it applies to a user. getFromJson collects the
 * "conditions" entries that parse, and turns "params" into a plain map through AbExp.toMap,
 * leaving it null when absent. matches then runs every condition through AbValue.matches against
 * the user's tag map and requires all of them to hold.
 */
package com.drarania.abcenter.model.v6;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A published strategy: parameter values for every user whose tags meet all its conditions (a
 * strategy without conditions applies to all).
 */
public class AbStrategy {
    private String id;
    /**
     * Final and filled only by getFromJson; an empty list makes matches return true for any tag
     * map.
     */
    private final List<AbParamExcludeRule.AbExcludeCondition> conditions = new ArrayList<>();
    private Map<String, Object> params;

    public static AbStrategy getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AbStrategy strategy = new AbStrategy();
        strategy.id = AbCenterUtil.optString(json, "id");
        JSONArray conditions = json.optJSONArray("conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            // optJSONObject yields null for an entry that is not an object; conditions that come
            // back null are skipped.
            AbParamExcludeRule.AbExcludeCondition condition = AbParamExcludeRule.AbExcludeCondition.getFromJson(conditions.optJSONObject(i));
            if (condition != null) {
                strategy.conditions.add(condition);
            }
        }
        strategy.params = AbExp.toMap(json.optJSONObject("params"));
        return strategy;
    }

    public String getId() {
        return id;
    }

    public List<AbParamExcludeRule.AbExcludeCondition> getConditions() {
        return conditions;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /** Whether the user's tags meet every condition. */
    public boolean matches(Map<String, String> tags) {
        for (AbParamExcludeRule.AbExcludeCondition condition : conditions) {
            // A tag the user lacks reaches AbValue.matches as null, which is never met, so even
            // "ne" and "not_in" fail for that user.
            if (!AbValue.matches(tags.get(condition.getParam()), condition.getFunc(), condition.getArgs())) {
                return false;
            }
        }
        return true;
    }
}

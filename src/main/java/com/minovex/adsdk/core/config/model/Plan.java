/*
 * Parses one plan from config JSON in getFromJson and then exposes it only through getters, since
 * nothing sets a field after parsing. Absent numbers fall back to defaults. Each mediation unit is
 * parsed by OptionMediationUnit.getFromJson. The refresh-interval map is always created, and it is
 * left empty when the key is absent or is not an object.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.JsonUtils;

/**
 * A plan: the placement it serves, its format, and the mediation units it loads from; the share of
 * users (per ten thousand) whose events it samples, and for banners the height and the refresh
 * seconds, by default and per size class.
 */
public class Plan {
    private String planId;
    private String placementName;
    private String placementType;
    private List<OptionMediationUnit> optionMediationUnits;
    private int sampleRate;
    private int refreshSeconds;
    private int bannerHeight;
    private Map<String, Integer> refreshIntervals;

    public static Plan getFromJson(JSONObject jsonObject) {
        // A null object gives a null plan, so callers must check for null before reading any
        // getter.
        if (jsonObject == null) {
            return null;
        }
        Plan plan = new Plan();
        plan.planId = JsonUtils.getString(jsonObject, "planId");
        plan.placementName = JsonUtils.getString(jsonObject, "placementName");
        plan.placementType = JsonUtils.getString(jsonObject, "placementType");
        // An absent sampleRate means 10000 of ten thousand, so every user is sampled. An absent
        // refreshSeconds means 30 seconds, and an absent bannerHeight means 0.
        plan.sampleRate = jsonObject.optInt("sampleRate", 10000);
        plan.refreshSeconds = jsonObject.optInt("refreshSeconds", 30);
        plan.bannerHeight = jsonObject.optInt("bannerHeight");
        plan.refreshIntervals = new HashMap<>();
        JSONObject intervals = jsonObject.optJSONObject("refreshIntervals");
        // A null iterator ends the loop at once, so a missing refreshIntervals object leaves the
        // map empty instead of throwing. For example, {"small":15,"large":"x"} gives small=15 and
        // large=0, because optInt turns a non-number into 0.
        for (Iterator<String> keys = intervals == null ? null : intervals.keys(); keys != null && keys.hasNext(); ) {
            String size = keys.next();
            plan.refreshIntervals.put(size, intervals.optInt(size));
        }
        JSONArray units = jsonObject.optJSONArray("optionMediationUnits");
        // Unlike the interval map, this list stays null when the key is absent, so
        // getOptionMediationUnits may return null.
        if (units != null) {
            plan.optionMediationUnits = new ArrayList<>();
            for (int i = 0; i < units.length(); i++) {
                // An element that is not a JSON object reaches OptionMediationUnit.getFromJson as
                // null.
                plan.optionMediationUnits.add(OptionMediationUnit.getFromJson(units.optJSONObject(i)));
            }
        }
        return plan;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacementType() {
        return placementType;
    }

    public List<OptionMediationUnit> getOptionMediationUnits() {
        return optionMediationUnits;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getRefreshSeconds() {
        return refreshSeconds;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public Map<String, Integer> getRefreshIntervals() {
        return refreshIntervals;
    }
}

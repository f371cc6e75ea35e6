/*
 * Reads one mediation unit from a JSON object in a single pass of getFromJson; afterwards only
 * subIds has a setter. Missing numbers fall back to zero. The subIds array is kept in two forms:
 * its JSON text, and the ordered set of distinct requestNetwork names in its objects. Both forms,
 * and attachNetwork, stay null when their arrays are absent, whereas an empty array gives empty
 * values.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.JsonUtils;

/**
 * One mediation unit of a plan: the mediation and its unit id, the format it serves, and for the
 * in-house mediation the sub units (subIds, a JSON array) whose request networks it calls.
 */
public class OptionMediationUnit {
    private String mediation;
    private String mediationId;
    private String adType;
    private String loadType;
    private int rmGoogle;
    private int priority;
    private double bidFloor;
    private Segment segment;
    private String subIds;
    private Set<String> requestNetWorkSet;
    private List<AttachNetwork> attachNetwork;

    public static OptionMediationUnit getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        OptionMediationUnit unit = new OptionMediationUnit();
        unit.mediation = JsonUtils.getString(jsonObject, "mediation");
        unit.mediationId = JsonUtils.getString(jsonObject, "mediationId");
        unit.adType = JsonUtils.getString(jsonObject, "adType");
        unit.loadType = JsonUtils.getString(jsonObject, "loadType");
        unit.rmGoogle = jsonObject.optInt("rmGoogle");
        unit.priority = jsonObject.optInt("priority");
        // Passing 0 makes a missing or non-numeric bidFloor 0 instead of the NaN that optDouble
        // would otherwise return.
        unit.bidFloor = jsonObject.optDouble("bidFloor", 0);
        unit.segment = Segment.getFromJson(jsonObject.optJSONObject("segment"));
        JSONArray subIds = jsonObject.optJSONArray("subIds");
        if (subIds != null) {
            // The compact JSON text of the array is what getSubIds hands on; the set below is
            // built from the same array.
            unit.subIds = subIds.toString();
            unit.requestNetWorkSet = new LinkedHashSet<>();
            for (int i = 0; i < subIds.length(); i++) {
                JSONObject sub = subIds.optJSONObject(i);
                // A non-object element becomes an empty name, which the check below drops.
                String network = sub == null ? "" : JsonUtils.getString(sub, "requestNetwork");
                if (!network.isEmpty()) {
                    // LinkedHashSet keeps first-seen order and drops repeats: requestNetwork
                    // values a, b, a give {a, b}.
                    unit.requestNetWorkSet.add(network);
                }
            }
        }
        JSONArray attach = jsonObject.optJSONArray("attachNetwork");
        if (attach != null) {
            unit.attachNetwork = new ArrayList<>();
            for (int i = 0; i < attach.length(); i++) {
                // Non-object elements add null entries, which keeps list positions aligned with
                // the array.
                unit.attachNetwork.add(AttachNetwork.getFromJson(attach.optJSONObject(i)));
            }
        }
        return unit;
    }

    public String getMediation() {
        return mediation;
    }

    public String getMediationId() {
        return mediationId;
    }

    public String getAdType() {
        return adType;
    }

    public String getLoadType() {
        return loadType;
    }

    public int getRmGoogle() {
        return rmGoogle;
    }

    public int getPriority() {
        return priority;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public Segment getSegment() {
        return segment;
    }

    public String getSubIds() {
        return subIds;
    }

    /**
     * Replaces only the text form; requestNetWorkSet keeps the networks parsed from the original
     * array.
     */
    public void setSubIds(String subIds) {
        this.subIds = subIds;
    }

    public Set<String> getRequestNetWorkSet() {
        return requestNetWorkSet;
    }

    public List<AttachNetwork> getAttachNetwork() {
        return attachNetwork;
    }
}

/*
 * Parses an algorithm ad configuration from JSON into a mediation name, an AB test tag, placement
 * plans and network configs. getFromJson also passes the whole object to the AlgorithmControl
 * singleton, so parsing updates its request and shield rules as a side effect. Any throwable
 * yields null.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlgorithmAdConfig {

    private String mediation;
    private String adAbTestTag;
    private List<Plan> placements;
    private List<NetworkConfig> networkConfig;

    public static AlgorithmAdConfig getFromJson(String json) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            AlgorithmAdConfig adConfig = new AlgorithmAdConfig();
            adConfig.setAdAbTestTag(AbCenterUtil.optString(obj, "adAbTestTag"));
            adConfig.setMediation(AbCenterUtil.optString(obj, "mediation"));
            adConfig.setNetworkConfig(NetworkConfig.getNetworkConfigListFromJson(obj.optJSONArray("networkConfig")));
            adConfig.setPlacements(getPlanListFromJson(obj.optJSONArray("placements")));

            // Reached only after every field above has parsed. A failure earlier returns null and
            // leaves the controller unchanged.
            AlgorithmControl.get().createByJson(obj);
            return adConfig;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A null array gives null, not an empty list. An element that is not an object reaches
     * Plan.getFromJson as null.
     */
    private static List<Plan> getPlanListFromJson(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        List<Plan> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            list.add(Plan.getFromJson(obj));
        }
        return list;
    }

    public String getAdAbTestTag() {
        return adAbTestTag;
    }

    public String getMediation() {
        return mediation;
    }

    public List<NetworkConfig> getNetworkConfig() {
        return networkConfig;
    }

    public List<Plan> getPlacements() {
        return placements;
    }

    public void setAdAbTestTag(String adAbTestTag) {
        this.adAbTestTag = adAbTestTag;
    }

    public void setMediation(String mediation) {
        this.mediation = mediation;
    }

    public void setNetworkConfig(List<NetworkConfig> networkConfig) {
        this.networkConfig = networkConfig;
    }

    public void setPlacements(List<Plan> placements) {
        this.placements = placements;
    }
}

package com.minovex.adsdk.core.config.model;

import com.drarania.abcenter.model.v6.AbConfigV6;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The ad config that ships with the app (the asset config/ad_config.json): the A/B parameters that
 * may move a placement to another plan, each placement's default plan, the plans and the networks.
 */
public class AssetAdConfig {
    private AbConfigV6 abTestParams;
    private Map<String, String> placementDefaultConf;
    private List<Plan> planList;
    private Map<String, NetworkConfig> networkConfigMap;

    /** Null for a null object. */
    public static AssetAdConfig getFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AssetAdConfig config = new AssetAdConfig();
        JSONObject abTestParams = jsonObject.optJSONObject("abTestParams");
        config.abTestParams = abTestParams == null ? null : AbConfigV6.getFromJson(abTestParams.toString());
        config.placementDefaultConf = AdConfigParser.getNetworkConfigMappingFromJson(jsonObject.optJSONObject("placementDefaultConf"));
        config.planList = AdConfigParser.getPlanListFromJson(jsonObject.optJSONArray("planList"));
        config.networkConfigMap = AdConfigParser.getNetworkConfigMapFromJson(jsonObject.optJSONObject("networkConfigMap"));
        return config;
    }

    public AbConfigV6 getAbTestParams() {
        return abTestParams;
    }

    public Map<String, String> getPlacementDefaultConf() {
        return placementDefaultConf;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }
}

/*
 * Turns a remote ad configuration JSON document into one object holding plans, per-placement
 * results, and the network, retry, timeout, cache-reservation and config-source maps. getFromJson
 * parses the text and hands the root object to getFromJsonObj. That method fills each field from
 * its own top-level key, mostly through AdConfigParser, and builds the placement results itself.
 * The same call also passes the controlConfig object to the AlgorithmControl singleton, so parsing
 * changes shared state as well as building the object. After parsing, the fields are read through
 * getters, and only two of them can be replaced through public setters.
 */
package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import adconfig.AdConfigLoader.AdConfigType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import util.JsonUtils;

/**
 * remote广告sdk配置
 */

public final class RemoteAdConfig {
    /**
     * The outer key maps to an inner name-to-integer map, exactly as
     * AdConfigParser.getAdCacheReservationConfig returns it, null included.
     */
    private Map<String, Map<String, Integer>> adCacheReservationConfig;
    private Map<String, String> configSourceMap;
    private Map<String, String> netWorkMapping;
    private Map<String, NetworkConfig> networkConfigMap;
    /**
     * Keyed by the keys of the placementCalcResult object. A key whose value is not a JSON object
     * is still present but maps to null, so containsKey and get can disagree.
     */
    private Map<String, PlacementCalcResult> placementCalcResultMap;
    private List<Plan> planList;
    private Map<String, RetryConfig> retryConfigMap;
    private Map<String, TimeOutConfig> timeoutConfig;

    /**
     * Any failure is swallowed and yields null: bad JSON syntax, a throwing field parser, or the
     * AlgorithmControl update. Example: "" and "{oops" both return null, while "{}" returns an
     * object whose fields hold whatever each parser gives for null input.
     */
    public static RemoteAdConfig getFromJson(String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            return getFromJsonObj(new JSONObject(jsonString), AdConfigType.CONFIG_TYPE_ALL);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Returns null only for a null object; a missing key passes null to its parser. This is not a
     * pure parse: the last step writes the control config into the AlgorithmControl singleton.
     * If an earlier parser throws, that step never runs, and the exception reaches the caller.
     */
    public static RemoteAdConfig getFromJsonObj(JSONObject jsonObject, AdConfigType type) {
        if (jsonObject == null) {
            return null;
        }
        RemoteAdConfig adConfig = new RemoteAdConfig();

        // optJSONObject and optJSONArray return null for a missing key and also for a value of the
        // wrong type, so "planList": {} reaches the plan parser as null, just like an absent key.
        adConfig.setPlacementCalcResultMap(
                getPlacementCalcResultMapFromJson(jsonObject
                        .optJSONObject("placementCalcResult")));
        adConfig.setPlanList((AdConfigParser.getPlanListFromJson(
                jsonObject.optJSONArray("planList"))));

        adConfig.setNetworkConfigMap(
                AdConfigParser.getNetworkConfigMapFromJson(
                        jsonObject.optJSONObject("networkConfigMap")));
        adConfig.setNetWorkMapping(
                AdConfigParser.getNetworkConfigMappingFromJson(
                        jsonObject.optJSONObject("networkMapping")));
        adConfig.setRetryConfigMap(
                AdConfigParser.getRetryConfigMapFromJson(
                        jsonObject.optJSONObject("retryConfig")));
        adConfig.setAdCacheReservationConfig(
                AdConfigParser.getAdCacheReservationConfig(
                        jsonObject.optJSONObject("adCacheReservationConfig")));

        adConfig.setTimeoutConfig(AdConfigParser.getTimeOutConfigMap(jsonObject.optJSONObject("timeoutConfig")));

        adConfig.setConfigSourceMap(AdConfigParser.getConfigSourceInfoFromJson(jsonObject.optJSONObject("configSource")));

        // 风控信息解析
        AlgorithmControl.get().createByJson(jsonObject.optJSONObject("controlConfig"));
        // AlgorithmControl has already been updated at this point, so a caller that drops the
        // returned object still leaves the new control config in place.
        return adConfig;
    }

    /**
     * Returns null for a null object and an empty map for {}. Example:
     * {"p1":{"planId":"a"},"p2":5} gives p1 mapped to a result whose planId is read from "a"
     * through JsonUtils.getString, and p2 mapped to null.
     */
    private static Map<String, PlacementCalcResult> getPlacementCalcResultMapFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A HashMap, so the key order of the JSON object is not kept.
        Map<String, PlacementCalcResult> map = new HashMap<>();
        Iterator<String> dimensionIter = jsonObject.keys();
        while (dimensionIter.hasNext()) {
            String dimensionId = dimensionIter.next();
            JSONObject obj = jsonObject.optJSONObject(dimensionId);
            if (obj == null) {
                map.put(dimensionId, null);
                continue;
            }

            PlacementCalcResult result = new PlacementCalcResult();
            // All five ids are read as strings through JsonUtils.getString, so how a missing field
            // shows up depends on that helper.
            result.setPlanId(JsonUtils.getString(obj, "planId"));
            result.setAdStrategyId(JsonUtils.getString(obj, "adStrategyId"));
            result.setDomainId((JsonUtils.getString(obj, "domainId")));
            result.setPlanGroupId(JsonUtils.getString(obj, "planGroupId"));
            result.setPlanGroupConditionId(JsonUtils.getString(obj, "planGroupConditionId"));
            map.put(dimensionId, result);
        }

        return map;
    }

    /**
     * The private setters are called only from getFromJsonObj. From outside, the two public
     * setters further down are the only way to change fields.
     */
    private void setAdCacheReservationConfig(Map<String, Map<String, Integer>> adCacheReservationConfig) {
        this.adCacheReservationConfig = adCacheReservationConfig;
    }

    private void setNetworkConfigMap(Map<String, NetworkConfig> networkConfigMap) {
        this.networkConfigMap = networkConfigMap;
    }

    private void setPlacementCalcResultMap(Map<String, PlacementCalcResult> placementCalcResultMap) {
        this.placementCalcResultMap = placementCalcResultMap;
    }

    private void setPlanList(List<Plan> planList) {
        this.planList = planList;
    }

    private void setRetryConfigMap(Map<String, RetryConfig> retryConfigMap) {
        this.retryConfigMap = retryConfigMap;
    }

    private void setTimeoutConfig(Map<String, TimeOutConfig> timeoutConfig) {
        this.timeoutConfig = timeoutConfig;
    }

    /**
     * Getters return the stored collection itself, not a copy. For the placement map, which is a
     * HashMap built in this class, a caller's edits change this config.
     */
    public Map<String, Map<String, Integer>> getAdCacheReservationConfig() {
        return adCacheReservationConfig;
    }

    public Map<String, String> getConfigSourceMap() {
        return configSourceMap;
    }

    public Map<String, String> getNetWorkMapping() {
        return netWorkMapping;
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    public Map<String, PlacementCalcResult> getPlacementCalcResultMap() {
        return placementCalcResultMap;
    }

    public List<Plan> getPlanList() {
        return planList;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    public Map<String, TimeOutConfig> getTimeoutConfig() {
        return timeoutConfig;
    }

    /**
     * Unlike the other fields, this one and the network mapping can be replaced by any caller
     * after parsing.
     */
    public void setConfigSourceMap(Map<String, String> configSourceMap) {
        this.configSourceMap = configSourceMap;
    }

    public void setNetWorkMapping(Map<String, String> netWorkMapping) {
        this.netWorkMapping = netWorkMapping;
    }

    /**
     * Mutable holder for the ids resolved for one placement key. Every field starts as null and is
     * set only through its setter.
     */
    public static class PlacementCalcResult {
        private String adStrategyId;
        private String domainId;
        private String planGroupConditionId;
        private String planGroupId;
        private String planId;

        public String getAdStrategyId() {
            return this.adStrategyId;
        }

        public String getDomainId() {
            return this.domainId;
        }

        public String getPlanGroupConditionId() {
            return this.planGroupConditionId;
        }

        public String getPlanGroupId() {
            return this.planGroupId;
        }

        public String getPlanId() {
            return this.planId;
        }

        public void setAdStrategyId(String adStrategyId) {
            this.adStrategyId = adStrategyId;
        }

        public void setDomainId(String domainId) {
            this.domainId = domainId;
        }

        public void setPlanGroupConditionId(String planGroupConditionId) {
            this.planGroupConditionId = planGroupConditionId;
        }

        public void setPlanGroupId(String planGroupId) {
            this.planGroupId = planGroupId;
        }

        public void setPlanId(String planId) {
            this.planId = planId;
        }
    }
}

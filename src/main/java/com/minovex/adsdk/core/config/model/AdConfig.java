/*
 * Holds an ad configuration parsed from JSON: a version code, full AB parameters, strategies,
 * network configs and placement names. getFromJson builds it field by field with optional lookups.
 * It returns null for empty input or for anything thrown while parsing, and toJson writes the
 * object back through Gson. getStrategyById builds a map from strategy id to strategy on its first
 * call and answers later lookups from that cache.
 */
package com.minovex.adsdk.core.config.model;

import a6.f_2;

import android.text.TextUtils;

import com.drarania.abcenter.model.AbFullConfig;
import com.drarania.abcenter.util.AbCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {
    private long versionCode;

    private AbFullConfig abTestParams;  // ab 全量参数
    private List<Strategy> strategyList;
    /**
     * Transient, so Gson leaves this cache out of toJson. It is built on the first getStrategyById
     * call, and setStrategyList does not reset it, so later list changes are not seen by lookups.
     */
    private transient Map<String, Strategy> idStrategyMap;

    private List<NetworkConfig> networkConfig;
    private List<String> placementList;

    public static AdConfig getFromJson(String json){
        try {
            if (TextUtils.isEmpty(json)){
                return null;
            }
            JSONObject obj=new JSONObject(json);
            AdConfig adConfig=new AdConfig();
            // optLong gives 0 for a missing versionCode, and a missing array comes back from
            // optJSONArray as null, so absent keys do not fail the parse.
            adConfig.setVersionCode(obj.optLong("versionCode"));
            adConfig.setAbTestParams(AbFullConfig.getFromJson(obj.optJSONObject("abTestParams")));
            adConfig.setStrategyList(getStrategyListFromJson(obj.optJSONArray("strategyList")));
            adConfig.setNetworkConfig(getNetworkConfigListFromJson(obj.optJSONArray("networkConfig")));
            adConfig.setPlacementList(AbCenterUtil.jsonArrayToStringList(obj.optJSONArray("placementList")));
            return adConfig;
        }catch (Throwable e){
            return null;
        }
    }

    /**
     * 序列化为json字符串
     */
    public String toJson(){
        return AbCenterUtil.getGson().toJson(this);
    }

    /**
     * Returns null for a null array, otherwise one entry per element. An element that is not an
     * object reaches NetworkConfig.getFromJson as null.
     */
    public static List<NetworkConfig> getNetworkConfigListFromJson(JSONArray jsonArray){
        if (jsonArray==null){
            return null;
        }
        List<NetworkConfig> list=new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj=jsonArray.optJSONObject(i);
            list.add(NetworkConfig.getFromJson(obj));
        }
        return list;
    }

    /**
     * Same shape as the network list: null in gives null out, and a non-object element is passed
     * to Strategy.getFromJson as null.
     */
    private static List<Strategy> getStrategyListFromJson(JSONArray jsonArray){
        if (jsonArray==null){
            return null;
        }
        List<Strategy> list=new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj=jsonArray.optJSONObject(i);
            list.add(Strategy.getFromJson(obj));
        }
        return list;
    }

    public AbFullConfig getAbTestParams() {
        return abTestParams;
    }

    public List<NetworkConfig> getNetworkConfigList() {
        return networkConfig;
    }

    public List<String> getPlacementList() {
        return placementList;
    }

    public Strategy getStrategyById(String strategyId) {
        if (idStrategyMap == null) {
            idStrategyMap = new HashMap<>();
            if (f_2.l(strategyList)) {
                for (Strategy strategy : strategyList) {
                    if (f_2.l(strategy.getStrategyIdList())) {
                        for (String id : strategy.getStrategyIdList()) {
                            // Empty ids are skipped. If two strategies list the same id, the later
                            // one in the list wins because put overwrites.
                            if (TextUtils.isEmpty(id)) {
                                continue;
                            }
                            idStrategyMap.put(id, strategy);
                        }
                    }
                }
            }
        }
        // Returns null for an id that no strategy lists.
        return idStrategyMap.get(strategyId);
    }

    public List<Strategy> getStrategyList() {
        return strategyList;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setAbTestParams(AbFullConfig abTestParams) {
        this.abTestParams = abTestParams;
    }

    public void setNetworkConfig(List<NetworkConfig> networkConfig) {
        this.networkConfig = networkConfig;
    }

    public void setPlacementList(List<String> placementList) {
        this.placementList = placementList;
    }

    public void setStrategyList(List<Strategy> strategyList) {
        this.strategyList = strategyList;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
}

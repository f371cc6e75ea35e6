/*
 * Parses the v6 config JSON into strategies, flow domain trees, layers, combined layers and
 * exclusion rules, plus experiments keyed by id. A missing array leaves its list empty, and
 * strategies, trees, experiments and rules that parse to null are left out. Any exception makes
 * the whole result null. Only the strategy list stays null when "v6_strategy" is absent, which
 * ConfigChecker.checkConfig treats as unusable. getConditionTagKeys reads that list to name the
 * user tags the strategies depend on.
 */
package com.drarania.abcenter.model.v6;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A v6 A/B config: {"version_code", "v6_strategy": [strategy], "flow_domain": [tree],
 * "layer": [layer], "combined_layer": [combined layer], "exp": [experiment],
 * "param_exclude_rule": [rule]}.
 */
public class AbConfigV6 {
    /**
     * Zero when "version_code" is missing or can't be read as a number, and checkConfig rejects
     * zero.
     */
    private long versionCode;
    /**
     * Null, not empty, when the JSON has no "v6_strategy" array; an empty array gives an empty
     * list instead, and callers tell the two apart.
     */
    private List<AbStrategy> strategyList;
    private final List<AbFlowDomainTree> flowDomainList = new ArrayList<>();
    private final List<AbFlowDomainLayer> layerList = new ArrayList<>();
    private final List<AbCombinedLayer> combinedLayerList = new ArrayList<>();
    /**
     * Holds experiments in parse order keyed by id. A later experiment with the same id replaces
     * the earlier value, but its key stays at the first position.
     */
    private final Map<String, AbExp> expMap = new LinkedHashMap<>();
    private final List<AbParamExcludeRule> paramExcludeRuleList = new ArrayList<>();

    /** Null for empty or unreadable text. */
    public static AbConfigV6 getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            AbConfigV6 config = new AbConfigV6();
            config.versionCode = root.optLong("version_code");
            JSONArray strategies = root.optJSONArray("v6_strategy");
            if (strategies != null) {
                config.strategyList = new ArrayList<>();
                // Elements that AbStrategy.getFromJson turns into null are left out, as are null
                // results for the trees, experiments and rules below.
                for (int i = 0; i < strategies.length(); i++) {
                    AbStrategy strategy = AbStrategy.getFromJson(strategies.optJSONObject(i));
                    if (strategy != null) {
                        config.strategyList.add(strategy);
                    }
                }
            }
            JSONArray array = root.optJSONArray("flow_domain");
            // Checking for null in the loop condition makes a missing array run zero times.
            for (int i = 0; array != null && i < array.length(); i++) {
                AbFlowDomainTree tree = AbFlowDomainTree.getFromJson(array.optJSONObject(i));
                if (tree != null) {
                    config.flowDomainList.add(tree);
                }
            }
            array = root.optJSONArray("layer");
            for (int i = 0; array != null && i < array.length(); i++) {
                config.layerList.add(AbFlowDomainLayer.getFromJson(array.optJSONObject(i)));
            }
            array = root.optJSONArray("combined_layer");
            for (int i = 0; array != null && i < array.length(); i++) {
                config.combinedLayerList.add(AbCombinedLayer.getFromJson(array.optJSONObject(i)));
            }
            array = root.optJSONArray("exp");
            for (int i = 0; array != null && i < array.length(); i++) {
                AbExp exp = AbExp.getFromJson(array.optJSONObject(i));
                // Experiments without an id are dropped, since getExp could not find them.
                if (exp != null && !TextUtils.isEmpty(exp.getId())) {
                    config.expMap.put(exp.getId(), exp);
                }
            }
            array = root.optJSONArray("param_exclude_rule");
            for (int i = 0; array != null && i < array.length(); i++) {
                AbParamExcludeRule rule = AbParamExcludeRule.getFromJson(array.optJSONObject(i));
                if (rule != null) {
                    config.paramExcludeRuleList.add(rule);
                }
            }
            return config;
        } catch (Exception e) {
            // Any exception while parsing discards the whole config rather than returning a
            // partial one.
            return null;
        }
    }

    public long getVersionCode() {
        return versionCode;
    }

    public List<AbStrategy> getStrategyList() {
        return strategyList;
    }

    public List<AbFlowDomainTree> getFlowDomainList() {
        return flowDomainList;
    }

    public List<AbFlowDomainLayer> getLayerList() {
        return layerList;
    }

    public List<AbCombinedLayer> getCombinedLayerList() {
        return combinedLayerList;
    }

    public AbExp getExp(String id) {
        // A null id returns null without a map lookup.
        return id == null ? null : expMap.get(id);
    }

    public Map<String, AbExp> getExpMap() {
        return expMap;
    }

    public List<AbParamExcludeRule> getParamExcludeRuleList() {
        return paramExcludeRuleList;
    }

    /** The user tags that the strategies' conditions read: a change in others changes nothing. */
    public Set<String> getConditionTagKeys() {
        // The LinkedHashSet keeps the order in which tag names are first seen and drops names
        // repeated across strategies. When strategyList is null, the set stays empty.
        Set<String> keys = new LinkedHashSet<>();
        if (strategyList != null) {
            for (AbStrategy strategy : strategyList) {
                for (AbParamExcludeRule.AbExcludeCondition condition : strategy.getConditions()) {
                    keys.add(condition.getParam());
                }
            }
        }
        return keys;
    }
}

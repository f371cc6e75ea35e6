package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;

import com.drarania.abcenter.model.v6.AbResult;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A config as one source gave it, ready for the ad manager: for each placement the plan it runs
 * (with the strategy and flow domain that chose it), and the networks, retry and timeout settings.
 * The content string identifies the config, so that a refresh can tell whether it changed.
 */
public class AdConfigResult {
    private final String source;
    private final String content;
    private final Map<String, StrategyResult> strategyResultMap = new LinkedHashMap<>();
    private Map<String, NetworkConfig> networkConfigMap;
    private Map<String, RetryConfig> retryConfigMap;
    private Map<String, TimeOutConfig> timeoutConfig;
    private Map<String, String> configSourceMap;
    private Map<String, String> bannerSizeMap;
    private Map<String, Map<String, Integer>> adCacheReservationConfig;
    private String responseTraceId;

    private AdConfigResult(String source, String content) {
        this.source = source;
        this.content = content;
    }

    /** A remote (or backed up remote) config: the server chose each placement's plan. */
    public static AdConfigResult fromRemote(RemoteAdConfig config, String source, String content, String responseTraceId) {
        AdConfigResult result = new AdConfigResult(source, content);
        result.networkConfigMap = config.getNetworkConfigMap();
        result.retryConfigMap = config.getRetryConfigMap();
        result.timeoutConfig = config.getTimeoutConfig();
        result.configSourceMap = config.getConfigSourceMap();
        result.bannerSizeMap = config.getNetWorkMapping();
        result.adCacheReservationConfig = config.getAdCacheReservationConfig();
        result.responseTraceId = responseTraceId;
        for (RemoteAdConfig.PlacementCalcResult calc : config.getPlacementCalcResultMap().values()) {
            Plan plan = findPlan(config.getPlanList(), calc.getPlanId());
            result.strategyResultMap.put(plan.getPlacementName(), new StrategyResult(plan, calc.getAdStrategyId(),
                    calc.getDomainId(), calc.getPlanGroupId(), calc.getPlanGroupConditionId()));
        }
        return result;
    }

    /**
     * The shipped config: each placement runs its default plan, unless the A/B result holds a
     * parameter named after the placement whose value is another plan's id. The strategy is then
     * the tag of the experiment group that gave it, and the domain the first flow domain hit.
     */
    public static AdConfigResult fromAsset(AssetAdConfig config, AbResult abResult, String source, String content) {
        AdConfigResult result = new AdConfigResult(source, content);
        result.networkConfigMap = config.getNetworkConfigMap();
        String domainId = abResult.getFlowDomainResultList().isEmpty() ? null
                : abResult.getFlowDomainResultList().get(0).getFlowDomainId();
        for (Map.Entry<String, String> entry : config.getPlacementDefaultConf().entrySet()) {
            AbResult.AbResultData data = abResult.getAllDataMap().get(entry.getKey());
            Plan abPlan = data == null ? null : findPlan(config.getPlanList(), String.valueOf(data.getValue()));
            Plan plan = abPlan != null ? abPlan : findPlan(config.getPlanList(), entry.getValue());
            String strategyId = abPlan != null ? data.getTag() : "default";
            result.strategyResultMap.put(entry.getKey(), new StrategyResult(plan, strategyId, domainId, null, null));
        }
        return result;
    }

    private static Plan findPlan(List<Plan> plans, String planId) {
        for (Plan plan : plans) {
            if (TextUtils.equals(planId, plan.getPlanId())) {
                return plan;
            }
        }
        return null;
    }

    public String getSource() {
        return source;
    }

    public String getContent() {
        return content;
    }

    public Map<String, StrategyResult> getStrategyResultMap() {
        return Collections.unmodifiableMap(strategyResultMap);
    }

    public Map<String, NetworkConfig> getNetworkConfigMap() {
        return networkConfigMap;
    }

    public Map<String, RetryConfig> getRetryConfigMap() {
        return retryConfigMap;
    }

    public Map<String, TimeOutConfig> getTimeoutConfig() {
        return timeoutConfig;
    }

    public Map<String, String> getConfigSourceMap() {
        return configSourceMap;
    }

    /** Network name to banner size class, from the config's network mapping. */
    public Map<String, String> getBannerSizeMap() {
        return bannerSizeMap;
    }

    public Map<String, Map<String, Integer>> getAdCacheReservationConfig() {
        return adCacheReservationConfig;
    }

    public String getResponseTraceId() {
        return responseTraceId;
    }

    /** One placement's computed result: its plan, and the strategy and domain that chose it. */
    public static class StrategyResult {
        private final Plan plan;
        private final String strategyId;
        private final String domainId;
        private final String planGroupId;
        private final String planGroupConditionId;

        StrategyResult(Plan plan, String strategyId, String domainId, String planGroupId, String planGroupConditionId) {
            this.plan = plan;
            this.strategyId = strategyId;
            this.domainId = domainId;
            this.planGroupId = planGroupId;
            this.planGroupConditionId = planGroupConditionId;
        }

        public Plan getPlan() {
            return plan;
        }

        public String getStrategyId() {
            return strategyId;
        }

        public String getDomainId() {
            return domainId;
        }

        public String getPlanGroupId() {
            return planGroupId;
        }

        public String getPlanGroupConditionId() {
            return planGroupConditionId;
        }
    }
}

package ads.core;

import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.RetryConfig;
import com.minovex.adsdk.core.config.model.TimeOutConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the ad config in use: one group per placement, the networks, and the retry, timeout, banner
 * and cache settings. A refresh for some ad types replaces only the placements it carries; groups
 * are updated in place.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    private final Map<String, AdGroup> groups = new LinkedHashMap<>();
    private final Map<String, NetworkConfig> networkConfigs = new HashMap<>();
    private final Map<String, RetryConfig> retryConfigs = new HashMap<>();
    private final Map<String, TimeOutConfig> timeoutConfigs = new HashMap<>();
    private final Map<String, String> configSourceMap = new HashMap<>();
    private final Map<String, String> bannerSizeMap = new HashMap<>();
    private final Map<String, Map<String, Integer>> cacheReservation = new HashMap<>();
    private String configSource;
    private String domainId;
    private String lastResponseTraceId;
    private String content;
    private String previousContent;

    public static AdManager getInstance() {
        return instance;
    }

    /** The first config: what was held before is dropped. */
    public synchronized void updateConfig(AdConfigResult result) {
        groups.clear();
        networkConfigs.clear();
        retryConfigs.clear();
        timeoutConfigs.clear();
        configSourceMap.clear();
        bannerSizeMap.clear();
        cacheReservation.clear();
        applyConfig(result);
    }

    /**
     * Takes a refreshed config. Returns whether the in-house network's settings changed, which the
     * in-house SDK must then be given.
     */
    public synchronized boolean applyConfig(AdConfigResult result) {
        NetworkConfig oldInHouse = networkConfigs.get(Mediation.IN_HOUSE.name);
        for (Map.Entry<String, AdConfigResult.StrategyResult> entry : result.getStrategyResultMap().entrySet()) {
            AdGroup group = groups.get(entry.getKey());
            if (group == null) {
                groups.put(entry.getKey(), new AdGroup(entry.getKey(), entry.getValue()));
            } else {
                group.update(entry.getValue());
            }
            if (!TextUtils.isEmpty(entry.getValue().getDomainId())) {
                domainId = entry.getValue().getDomainId();
            }
        }
        putAll(networkConfigs, result.getNetworkConfigMap());
        putAll(retryConfigs, result.getRetryConfigMap());
        putAll(timeoutConfigs, result.getTimeoutConfig());
        putAll(configSourceMap, result.getConfigSourceMap());
        putAll(bannerSizeMap, result.getBannerSizeMap());
        putAll(cacheReservation, result.getAdCacheReservationConfig());
        configSource = result.getSource();
        if (result.getResponseTraceId() != null) {
            lastResponseTraceId = result.getResponseTraceId();
        }
        previousContent = content;
        content = result.getContent();
        NetworkConfig newInHouse = networkConfigs.get(Mediation.IN_HOUSE.name);
        return newInHouse != null && (oldInHouse == null
                || !Objects.equals(String.valueOf(oldInHouse.toJSON()), String.valueOf(newInHouse.toJSON())));
    }

    private static <V> void putAll(Map<String, V> target, Map<String, V> source) {
        if (source != null) {
            target.putAll(source);
        }
    }

    /** Whether the config last applied differs from the one before it. */
    public synchronized boolean isConfigChanged(AdConfigResult result) {
        return !TextUtils.equals(previousContent, result.getContent());
    }

    public synchronized AdGroup findGroup(String placementId) {
        return groups.get(placementId);
    }

    public synchronized List<AdGroup> getAdGroups(AdType adType) {
        List<AdGroup> list = new ArrayList<>();
        for (AdGroup group : groups.values()) {
            if (group.getAdType() == adType) {
                list.add(group);
            }
        }
        return list;
    }

    /** A unit of any placement by its mediation id; null when no placement has it. */
    public synchronized AdUnitInfo getAdUnitInfo(String mediationId) {
        for (AdGroup group : groups.values()) {
            for (AdUnitInfo unit : group.getAllAdUnits()) {
                if (TextUtils.equals(mediationId, unit.getMediationId())) {
                    return unit;
                }
            }
        }
        return null;
    }

    public synchronized List<AdUnitInfo> getAllAdUnits() {
        List<AdUnitInfo> list = new ArrayList<>();
        for (AdGroup group : groups.values()) {
            list.addAll(group.getAdUnits());
        }
        return list;
    }

    /** The unit ids of a mediation, and the MAX segments (key, values) those units serve. */
    public synchronized Pair<List<String>, List<Pair<Integer, List<String>>>> getAdUnitIdsAndSegments(Mediation mediation) {
        List<String> ids = new ArrayList<>();
        List<Pair<Integer, List<String>>> segments = new ArrayList<>();
        for (AdUnitInfo unit : getAllAdUnits()) {
            if (unit.getMediation() == mediation) {
                ids.add(unit.getMediationId());
                if (unit.getSegment() != null) {
                    segments.add(new Pair<>(unit.getSegment().getKey(), unit.getSegment().getValues()));
                }
            }
        }
        return new Pair<>(ids, segments);
    }

    public synchronized NetworkConfig getNetworkConfig(String platform) {
        return networkConfigs.get(platform);
    }

    public synchronized Map<String, NetworkConfig> getNetworkConfigs() {
        return new HashMap<>(networkConfigs);
    }

    public synchronized Map<String, TimeOutConfig> getTimeoutConfigs() {
        return new HashMap<>(timeoutConfigs);
    }

    /** The app id of a network that sits beside the mediations (such as APS); null when none. */
    public synchronized String getPlatformKey(Platform platform) {
        NetworkConfig config = networkConfigs.get(platform.getName());
        return config == null ? null : config.getAppId();
    }

    public synchronized RetryConfig getRetryConfig(Mediation mediation) {
        return retryConfigs.get(mediation.name);
    }

    /** The in-house SDK keeps its own preloads when its network config says so. */
    public synchronized boolean isPreloadEnabled() {
        NetworkConfig config = networkConfigs.get(Mediation.IN_HOUSE.name);
        return config != null && config.toJSON() != null && config.toJSON().optBoolean("preload");
    }

    public synchronized BannerSize getBannerSize(String placement) {
        AdGroup group = groups.get(placement);
        return group == null ? null : group.getBannerSize();
    }

    public synchronized Map<String, String> getBannerSizeMap() {
        return new HashMap<>(bannerSizeMap);
    }

    /** How many valid ads of the type to keep cached after a show; 1 unless the config says. */
    public synchronized int getAdConfigs(AdType adType) {
        Map<String, Integer> reservation = cacheReservation.get(adType.getName());
        Integer keep = reservation == null ? null : reservation.get("keepTopN");
        return keep == null ? 1 : keep;
    }

    /** Each placement's plan, strategy and domain, as JSON for the events. */
    public synchronized String getStrategyInfoList() {
        JSONArray array = new JSONArray();
        for (AdGroup group : groups.values()) {
            try {
                array.put(new JSONObject().put("placement", group.getId()).put("planId", group.getPlanId())
                        .put("strategyId", group.getStrategyId()).put("domainId", group.getDomainId()));
            } catch (Exception ignored) {
            }
        }
        return array.toString();
    }

    public String getConfigSource() {
        return configSource;
    }

    /** Where each part of the remote config came from, as the server tells it. */
    public synchronized Map<String, String> getConfigSourceMap() {
        return new HashMap<>(configSourceMap);
    }

    public String getDomainId() {
        return domainId;
    }

    public String getLastResponseTraceId() {
        return lastResponseTraceId;
    }
}

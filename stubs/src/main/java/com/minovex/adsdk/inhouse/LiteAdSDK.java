// Stand-in for the in-house ad engine (LiteAdSDK), which would outgrow all its callers: a plain
// waterfall over the config it is given, read into the engine's own config model (AdConfig). For
// each placement (the mediation unit id) it tries the sub units by price, highest first, and fills
// with the first one whose network has demand (given to addDemand); none gives no fill. See README
// "Stand-ins".
package com.minovex.adsdk.inhouse;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.minovex.adsdk.inhouse.core.config.model.AdConfig;
import com.minovex.adsdk.inhouse.core.config.model.AdPlacementAdUnit;
import com.minovex.adsdk.inhouse.core.config.model.AdUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LiteAdSDK {
    private static final Set<String> demand = ConcurrentHashMap.newKeySet();
    private static final Map<String, AdPlacementAdUnit> placements = new ConcurrentHashMap<>();
    private static AdOptions options;
    private static boolean adaptiveBannerDisabled;

    public static void setOptions(AdOptions adOptions) {
        options = adOptions;
    }

    public static AdOptions getOptions() {
        return options;
    }

    public static void disableAdaptiveBanner() {
        adaptiveBannerDisabled = true;
    }

    /** Takes the units of the config (its "adInfo"), keyed by mediation unit id. */
    public static void updateConfig(String config) {
        try {
            for (AdPlacementAdUnit unit : new Gson().fromJson(config, AdConfig.class).getAdInfo()) {
                if (unit.getSubIds() != null) {
                    placements.put(unit.getMediationId(), unit);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void init(String sessionId, OnInitListener listener) {
        post(() -> {
            if (options == null || placements.isEmpty()) {
                listener.onInitFailed(new SDKError(10001, "no options or config"));
            } else {
                listener.onInitSuccess();
            }
        });
    }

    /** The stand-in's demand: a sub unit whose network will fill. */
    public static void addDemand(String subAdUnitId) {
        demand.add(subAdUnitId);
    }

    /** The placement's config entry, and its sub units by price, highest first. */
    public static AdPlacementAdUnit placement(String placementId) {
        return placements.get(placementId);
    }

    public static List<AdUnit> waterfall(String placementId) {
        AdPlacementAdUnit unit = placements.get(placementId);
        List<AdUnit> list = unit == null ? new ArrayList<>() : new ArrayList<>(unit.getSubIds());
        list.sort((a, b) -> Double.compare(b.getPrice(), a.getPrice()));
        return list;
    }

    public static boolean hasDemand(String subAdUnitId) {
        return demand.contains(subAdUnitId);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

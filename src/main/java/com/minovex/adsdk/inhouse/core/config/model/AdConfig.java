/*
 * Holds one ad configuration: a list of placements, timeout and network settings kept as Gson JSON
 * objects, and extra info. The static copy method is the only way shown to build an instance, and
 * it always passes deepCopy as true. That deep copy clones each placement down through its ad
 * units and attached networks, copies both JSON objects with deepCopy, and clones the extra info.
 * Changes made to the lists or JSON trees of the copy therefore do not reach the source.
 */
package com.minovex.adsdk.inhouse.core.config.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告内部的配置版本
 */
public class AdConfig {

    //ad info
    private List<AdPlacementAdUnit> adInfo;

    //time out 配置
    private JsonObject timeoutConfig;

    //网络配置
    private JsonObject networkConfigMap;

    //extra info
    private ExtraInfo extra;

    /**
     * A null source gives null instead of throwing, so callers must check the result.
     */
    public static AdConfig copy(AdConfig adConfig) {
        if (adConfig == null) {
            return null;
        }

        return new AdConfig(adConfig, true);
    }

    /**
     * The false branch would share every list and JSON object with the source, but copy only ever
     * passes true.
     */
    private AdConfig(AdConfig adConfig, boolean deepCopy) {
        if (deepCopy) {
            // A null placement list stays null in the copy instead of becoming empty, so getAdInfo
            // can still return null.
            if (adConfig.adInfo != null) {
                adInfo = new ArrayList<>();
                for (AdPlacementAdUnit ad : adConfig.adInfo) {
                    adInfo.add(new AdPlacementAdUnit(ad, true));
                }
            }
            JsonObject timeoutConfig = adConfig.timeoutConfig;
            this.timeoutConfig = timeoutConfig != null ? timeoutConfig.deepCopy() : null;
            JsonObject networkConfigMap = adConfig.networkConfigMap;
            this.networkConfigMap = networkConfigMap != null ? networkConfigMap.deepCopy() : null;
            ExtraInfo extra = adConfig.extra;
            this.extra = extra != null ? new ExtraInfo(extra, true) : null;
        } else {
            adInfo = adConfig.adInfo;
            this.timeoutConfig = adConfig.timeoutConfig;
            this.networkConfigMap = adConfig.networkConfigMap;
            this.extra = adConfig.extra;
        }

    }

    public List<AdPlacementAdUnit> getAdInfo() {
        return adInfo;
    }

    public ExtraInfo getExtra() {
        return extra;
    }

    public JsonObject getNetworkConfigMap() {
        return networkConfigMap;
    }

    public JsonObject getTimeoutConfig() {
        return timeoutConfig;
    }
}

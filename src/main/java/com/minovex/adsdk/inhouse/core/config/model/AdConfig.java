package com.minovex.adsdk.inhouse.core.config.model;

import com.google.gson.k_2;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtils;

/**
 * 广告内部的配置版本
 */
public class AdConfig {

    //ad info
    private List<AdPlacementAdUnit> adInfo;

    //time out 配置
    private k_2 timeoutConfig;

    //网络配置
    private k_2 networkConfigMap;

    //extra info
    private ExtraInfo extra;

    /**
     * Null input gives null; any other config goes through the copy constructor in deep mode.
     */
    public static AdConfig copy(AdConfig adConfig) {
        if (adConfig == null) {
            return null;
        }

        return new AdConfig(adConfig, true);
    }

    /**
     * In shallow mode the new config shares every list and object with the source, so edits show
     * in both. In deep mode adInfo becomes a new list of deep-copied units. Fields that are null
     * in the source stay null in both modes.
     */
    private AdConfig(AdConfig adConfig, boolean deepCopy) {
        if (deepCopy) {
            if (adConfig.adInfo != null) {
                adInfo = new ArrayList<>();
                for (AdPlacementAdUnit ad : adConfig.adInfo) {
                    adInfo.add(new AdPlacementAdUnit(ad, true));
                }
            }
            k_2 timeoutConfig = adConfig.timeoutConfig;
            this.timeoutConfig = timeoutConfig != null ? JsonUtils.deepCopy(timeoutConfig) : null;
            k_2 networkConfigMap = adConfig.networkConfigMap;
            this.networkConfigMap = networkConfigMap != null ? JsonUtils.deepCopy(networkConfigMap) : null;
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

    public k_2 getNetworkConfigMap() {
        return networkConfigMap;
    }

    public k_2 getTimeoutConfig() {
        return timeoutConfig;
    }
}

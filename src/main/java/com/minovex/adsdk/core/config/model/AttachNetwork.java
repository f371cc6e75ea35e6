/*
 * Builds one attached network from a JSON object by reading three string fields through JsonUtils.
 * The fields are set only here, so an instance never changes after getFromJson returns.
 */
package com.minovex.adsdk.core.config.model;

import org.json.JSONObject;

import util.JsonUtils;

/** A network attached to a mediation unit (a bidder next to the mediation): its app and unit. */
public class AttachNetwork {
    private String adUnitId;
    private String appId;
    private String networkName;

    public static AttachNetwork getFromJson(JSONObject jsonObject) {
        // A null object gives no instance, so a list of attached networks may hold null entries.
        if (jsonObject == null) {
            return null;
        }
        AttachNetwork network = new AttachNetwork();
        network.adUnitId = JsonUtils.getString(jsonObject, "adUnitId");
        network.appId = JsonUtils.getString(jsonObject, "appId");
        network.networkName = JsonUtils.getString(jsonObject, "networkName");
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public String getNetworkName() {
        return networkName;
    }
}

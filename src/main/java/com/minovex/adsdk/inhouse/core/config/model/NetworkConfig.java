/*
 * Pairs an app id with an app key, both set once in the constructor, and can export them as a map
 * under the keys appId and appKey.
 */
package com.minovex.adsdk.inhouse.core.config.model;

import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {
    private String appId;
    private String appKey;

    public NetworkConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String,Object> toMap(){
        // A capacity of 4 holds both entries without a resize at HashMap's default load factor.
        // Null ids or keys are stored as null values.
        Map<String,Object>params=new HashMap<>(4);
        params.put("appId",this.getAppId());
        params.put("appKey",this.getAppKey());
        return params;
    }
}

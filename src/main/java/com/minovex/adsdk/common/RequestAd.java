package com.minovex.adsdk.common;

import java.util.HashMap;
import java.util.Map;

/** One load request to an adapter: the unit, the request id, the format and the loader's extras. */
public class RequestAd {
    private final String unitId;
    private final String adRequestId;
    private final AdType adType;
    private final Map<String, Object> extras = new HashMap<>();

    public RequestAd(String unitId, String adRequestId, AdType adType) {
        this.unitId = unitId;
        this.adRequestId = adRequestId;
        this.adType = adType;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAdRequestId() {
        return adRequestId;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}

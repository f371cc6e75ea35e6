/*
 * Carries the identifiers of one ad request through its life and copies them into Bundles for
 * tracking. A context is built once, from explicit ids or from a request's extras, and keeps only
 * the values present, in a map that cannot change afterwards. The show id and position are set
 * later, once. Only applyAfterShow adds them, whereas applyTo writes the request ids alone.
 */
package com.minovex.adsdk.common;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告追踪上下文
 *
 */
public final class TrackingContext {
    /**
     * The keys fromExtras reads from a request's extras; the request id is read separately.
     */
    private final static String[] TRACKING_KEYS = new String[]{"strategy_id",
            "domain_id", "plan_id",
            "plan_group_id", "plan_group_condition_id"};
    public static final String KEY_AD_REQUEST_ID = "ad_request_id";
    public static final String KEY_AD_SHOW_ID = "ad_show_id";
    public static final String KEY_STRATEGY_ID = "strategy_id";
    public static final String KEY_DOMAIN_ID = "domain_id";
    public static final String KEY_PLAN_ID = "plan_id";
    public static final String KEY_PLAN_GROUP_ID = "plan_group_id";
    public static final String KEY_PLAN_GROUP_CONDITION_ID = "plan_group_condition_id";
    public static final String KEY_POSITION = "position";
    /**
     * Wrapped read-only around a map that each factory builds locally, so no other code holds a
     * writable reference to it.
     */
    private final Map<String, String> data;
    /**
     * Volatile, so a value set on one thread is seen by readers on another.
     */
    private volatile String adShowId;
    private volatile String showPosition;

    private TrackingContext(Map<String, String> map) {
        this.data = Collections.unmodifiableMap(map);
    }

    @NonNull
    public static TrackingContext from(@NonNull String adRequestId,
            @Nullable String strategyId, @Nullable String domainId, @Nullable String planId,
            @Nullable String planGroupId, @Nullable String planGroupConditionId) {
        Map<String, String> map = new HashMap<>();
        // The request id is put even if null, while each optional id is left out entirely when
        // null, so getStringValue returns an empty string for it.
        map.put(KEY_AD_REQUEST_ID, adRequestId);
        if (strategyId != null) {
            map.put(KEY_STRATEGY_ID, strategyId);
        }
        if (domainId != null) {
            map.put(KEY_DOMAIN_ID, domainId);
        }
        if (planId != null) {
            map.put(KEY_PLAN_ID, planId);
        }
        if (planGroupId != null) {
            map.put(KEY_PLAN_GROUP_ID, planGroupId);
        }
        if (planGroupConditionId != null) {
            map.put(KEY_PLAN_GROUP_CONDITION_ID, planGroupConditionId);
        }
        return new TrackingContext(map);
    }

    @NonNull
    public static TrackingContext fromExtras(@NonNull RequestAd ins) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_AD_REQUEST_ID, ins.getAdRequestId());
        for (String key : TRACKING_KEYS) {
            Object value = ins.getExtra(key);
            // Extras that are missing or not strings are skipped, so a numeric plan id would not
            // be tracked.
            if (value instanceof String) {
                map.put(key, (String) value);
            }
        }
        return new TrackingContext(map);
    }

    @NonNull
    public static TrackingContext getOrDefault(@Nullable TrackingContext trackingContext) {
        if (trackingContext == null) {
            // An empty context has no request id, so getAdRequestId on it returns null despite its
            // annotation.
            return new TrackingContext(new HashMap<>());
        } else {
            return trackingContext;
        }
    }

    @MainThread
    public void applyAfterShow(@NonNull Bundle bundle) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // Empty or unset values are written as "void", so both keys are always present after a
        // show.
        bundle.putString(KEY_AD_SHOW_ID, !TextUtils.isEmpty(adShowId)?adShowId:"void");
        bundle.putString(KEY_POSITION, !TextUtils.isEmpty(showPosition)?showPosition:"void");
    }

    public void applyTo(@NonNull Bundle bundle) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    @NonNull
    public String getAdRequestId() {
        return data.get(KEY_AD_REQUEST_ID);
    }

    public String getAdShowId() {
        return adShowId;
    }

    public String getShowPosition() {
        return showPosition;
    }

    /**
     * Missing keys and null values both come back as an empty string, never as null.
     */
    public String getStringValue(String key) {
        if (data.containsKey(key)) {
            String tempVal = data.get(key);
            return tempVal == null ? "" : tempVal;
        }
        return "";
    }

    public void setShowContext(String adShowId, String showPosition) {
        // Only the first call with a non-null show id takes effect: for example, ("s1", "top")
        // followed by ("s2", "feed") leaves s1 and top. A first call with a null id sets the
        // position but lets a later call overwrite both values.
        if (this.adShowId == null) {
            this.adShowId = adShowId;
            this.showPosition = showPosition;
        }
    }
}

// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): an ad its network filled.
package com.applovin.impl;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

/**
 * Fill reads the unit's demand and posts to the main thread either this ad at that revenue or a
 * no-fill error.
 */
public class FilledAd implements MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue;

    /** Fills the unit on the main thread when the network has demand for it, else answers no fill. */
    public static void fill(String adUnitId, MaxAdFormat format, Consumer<MaxAd> filled, Consumer<MaxError> failed) {
        Double revenue = AppLovinSdk.demandFor(adUnitId);
        AppLovinSdk.post(() -> {
            if (revenue == null) {
                failed.accept(new MaxError(MaxError.NO_FILL, "No fill"));
            } else {
                filled.accept(new FilledAd(adUnitId, format, revenue));
            }
        });
    }

    public FilledAd(String adUnitId, MaxAdFormat format, double revenue) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.revenue = revenue;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    /**
     * Fixed at "exact" in this stub, while the SDK's ads can report other precisions such as
     * "estimated".
     */
    @Override
    public String getRevenuePrecision() {
        return "exact";
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return adUnitId + "-creative";
    }
}

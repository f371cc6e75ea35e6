// Stand-in for the AppLovin MAX SDK's banner view (see com.applovin.sdk.AppLovinSdk): a plain view
// that fills like the full-screen ads and pays its revenue once loaded.
package com.applovin.mediation.ads;

import android.widget.RelativeLayout;

import com.applovin.impl.FilledAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> extras = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    /**
     * Ignores the configuration, so an adaptive type set there has no effect, unlike in the SDK.
     */
    public MaxAdView(String adUnitId, MaxAdViewConfiguration configuration) {
        this(adUnitId, MaxAdFormat.BANNER);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format) {
        super(AppLovinSdk.context());
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Does nothing, since this view never refreshes on its own; the SDK's banner reloads on a
     * timer until stopped.
     */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        FilledAd.fill(adUnitId, format, ad -> {
            listener.onAdLoaded(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }, error -> listener.onAdLoadFailed(adUnitId, error));
    }
}

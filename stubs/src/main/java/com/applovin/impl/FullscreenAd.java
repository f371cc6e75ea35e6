// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): the load and show cycle
// its full-screen ads share. A load fills when the network has demand for the unit, else answers
// no fill; a show displays the ad, pays its revenue, rewards when it is a rewarded ad, and closes.
package com.applovin.impl;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> extras = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    public FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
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

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        FilledAd.fill(adUnitId, format, ad -> {
            loaded = ad;
            listener.onAdLoaded(ad);
        }, error -> listener.onAdLoadFailed(adUnitId, error));
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(Activity activity) {
        MaxAd ad = loaded;
        loaded = null;
        AppLovinSdk.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(new FilledAd(adUnitId, format, 0), new MaxError(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
            }
            listener.onAdHidden(ad);
        });
    }
}

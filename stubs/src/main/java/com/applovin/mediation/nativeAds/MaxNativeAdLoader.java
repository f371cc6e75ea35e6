// Stand-in for the AppLovin MAX SDK's native loader (see com.applovin.sdk.AppLovinSdk): fills like
// the other formats; rendering writes the ad's title into the bound title view, and pays revenue.
package com.applovin.mediation.nativeAds;

import android.widget.TextView;

import com.applovin.impl.FilledAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Drops the parameter, which the SDK's loader keeps for its requests.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        FilledAd.fill(adUnitId, MaxAdFormat.NATIVE, ad -> listener.onNativeAdLoaded(null, ad),
                error -> listener.onNativeAdLoadFailed(adUnitId, error));
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        TextView title = view.findViewById(view.binder.titleTextViewId);
        if (title != null) {
            // Writes the network name and unit id, where the SDK writes the ad's own title.
            title.setText(ad.getNetworkName() + " " + ad.getAdUnitId());
        }
        if (revenueListener != null) {
            AppLovinSdk.post(() -> revenueListener.onAdRevenuePaid(ad));
        }
        return true;
    }

    public void destroy(MaxAd ad) {
    }
}

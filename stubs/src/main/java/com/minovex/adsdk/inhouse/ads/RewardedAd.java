// Stand-in for the in-house ad engine's rewarded ad (see com.minovex.adsdk.inhouse.LiteAdSDK),
// shaped as its interstitial sibling.
package com.minovex.adsdk.inhouse.ads;

import android.app.Activity;

import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnPaidRevenueListener;
import com.minovex.adsdk.inhouse.ads.listener.OnRewardedAdShowListener;

import impl.AdImpl;

public class RewardedAd {
    private final AdImpl impl;

    public RewardedAd(String pid) {
        impl = new AdImpl(pid, com.minovex.adsdk.inhouse.core.AdType.REWARDED);
    }

    public LiteAd getLiteAd() {
        return impl.getLiteAd();
    }

    public void loadAd(String ruleId) {
        impl.loadAd(ruleId);
    }

    public void setAdLoadListener(OnAdLoadListener listener) {
        impl.setAdLoadListener(listener);
    }

    public void setAdRevenueListener(OnPaidRevenueListener listener) {
        impl.setAdRevenueListener(listener);
    }

    public void setAdExpiredListener(OnAdExpiredListener listener) {
        impl.setAdExpiredListener(listener);
    }

    public void setRewardedAdShowListener(OnRewardedAdShowListener listener) {
        impl.setAdShowListener(listener);
    }

    public void showAd(Activity activity) {
        impl.showAd(activity);
    }
}

// Stand-in for the AppLovin MAX SDK's interstitial ad (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation.ads;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}

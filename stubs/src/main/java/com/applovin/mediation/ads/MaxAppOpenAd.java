// Stand-in for the AppLovin MAX SDK's appopen ad (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation.ads;

import com.applovin.impl.FullscreenAd;
import com.applovin.mediation.MaxAdFormat;

public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }
}

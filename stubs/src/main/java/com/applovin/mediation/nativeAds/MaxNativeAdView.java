// Stand-in for the AppLovin MAX SDK's native ad view (see com.applovin.sdk.AppLovinSdk): the
// binder's layout, inflated.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }
}

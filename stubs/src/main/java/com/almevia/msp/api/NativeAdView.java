// Stand-in for the MSP ad SDK's native ad view (see com.almevia.prebidadapter.MSP): the binder's
// layout with the ad's title; building it counts as the ad's impression.
package com.almevia.msp.api;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {
    public NativeAdView(NativeAd ad, NativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        TextView title = findViewById(binder.titleTextViewId);
        if (title != null) {
            title.setText(ad.getNetworkName() + " " + ad.getAdUnitId());
        }
        ad.impression();
    }
}

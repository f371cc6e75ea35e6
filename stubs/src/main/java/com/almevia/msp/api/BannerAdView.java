// Stand-in for the MSP ad SDK's banner (see com.almevia.prebidadapter.MSP): a plain text view;
// handing out its view counts as its impression.
package com.almevia.msp.api;

import android.content.Context;
import android.widget.TextView;

public class BannerAdView extends MSPAd {
    private final Context context;

    BannerAdView(String adUnitId, double price, AdListener listener, Context context) {
        super(adUnitId, price, listener);
        this.context = context;
    }

    public Object getAdView() {
        TextView view = new TextView(context);
        view.setText(getNetworkName() + " " + getAdUnitId());
        impression();
        return view;
    }
}

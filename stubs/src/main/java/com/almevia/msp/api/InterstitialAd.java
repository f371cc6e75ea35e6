// Stand-in for the MSP ad SDK's interstitial (see com.almevia.prebidadapter.MSP): a show makes
// one impression and is dismissed.
package com.almevia.msp.api;

import android.app.Activity;

public class InterstitialAd extends MSPAd {
    InterstitialAd(String adUnitId, double price, AdListener listener) {
        super(adUnitId, price, listener);
    }

    public void show(Activity activity) {
        impression();
        MSP_post(() -> listener.onAdDismissed(this));
    }
}

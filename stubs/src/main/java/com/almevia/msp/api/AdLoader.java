// Stand-in for the MSP ad SDK's loader (see com.almevia.prebidadapter.MSP): one auction per load;
// an interstitial request gets an interstitial, a multi-format one a banner at 320x50 and a native
// ad otherwise.
package com.almevia.msp.api;

import com.almevia.prebidadapter.MSP;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdLoader {
    private final Map<String, MSPAd> ads = new HashMap<>();

    public void loadAd(String placement, AdListener listener, AdRequest request) {
        Double price = MSP.INSTANCE.demandFor(placement);
        MSP.post(() -> {
            if (price == null) {
                listener.onError("no fill", Collections.emptyMap());
                return;
            }
            MSPAd ad;
            if (request.format == AdFormat.INTERSTITIAL) {
                ad = new InterstitialAd(placement, price, listener);
            } else if (request.adSize != null && request.adSize.height == 50) {
                ad = new BannerAdView(placement, price, listener, request.context);
            } else {
                ad = new NativeAd(placement, price, listener);
            }
            ads.put(placement, ad);
            Map<String, Object> properties = new HashMap<>();
            properties.put("request_id", UUID.randomUUID().toString());
            listener.onAdLoaded(placement, properties);
        });
    }

    public MSPAd getAd(String adUnit) {
        return ads.remove(adUnit);
    }
}

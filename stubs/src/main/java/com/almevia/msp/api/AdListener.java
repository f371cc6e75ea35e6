// Stand-in for the MSP ad SDK's ad listener (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

import java.util.Map;

public interface AdListener {
    void onAdLoaded(String adUnit);

    void onAdLoaded(String adUnit, Map<String, ?> properties);

    void onError(String message);

    void onError(String message, Map<String, ?> properties);

    void onAdImpression(MSPAd ad);

    void onAdDismissed(MSPAd ad);

    void onAdClicked(MSPAd ad);
}

// Stand-in for the MSP ad SDK's native ad (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

public class NativeAd extends MSPAd {
    NativeAd(String adUnitId, double price, AdListener listener) {
        super(adUnitId, price, listener);
    }
}

// Stand-in for the MSP ad SDK's ad (see com.almevia.prebidadapter.MSP): what the auction filled,
// and the listener its events go to.
package com.almevia.msp.api;

public abstract class MSPAd {
    private final String adUnitId;
    private final double price;
    final AdListener listener;

    MSPAd(String adUnitId, double price, AdListener listener) {
        this.adUnitId = adUnitId;
        this.price = price;
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** The winning bid's eCPM in USD. */
    public double getPrice() {
        return price;
    }

    public String getNetworkName() {
        return "msp";
    }

    public String getCreativeId() {
        return adUnitId + "-creative";
    }

    void impression() {
        MSP_post(() -> listener.onAdImpression(this));
    }

    static void MSP_post(Runnable runnable) {
        com.almevia.prebidadapter.MSP.post(runnable);
    }
}

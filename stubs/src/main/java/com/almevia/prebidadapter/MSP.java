// Stand-in for the MSP ad SDK (prebid mediation), an ad service that cannot be had here. Its
// auction fills a placement when it has demand for it (given to addDemand, with the eCPM the ad
// pays), else answers no fill; it keeps the loss notices it is sent. Callbacks come on the main
// thread. See README "Stand-ins".
package com.almevia.prebidadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.almevia.msp.api.MSPAd;
import com.almevia.msp.api.MSPInitStatus;
import com.almevia.msp.api.MSPInitializationParameters;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MSP {
    public static final MSP INSTANCE = new MSP();

    private final Map<String, Double> demand = new ConcurrentHashMap<>();
    private final List<String> losses = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;

    public interface InitCallback {
        void onInit(MSPInitStatus status, String error);
    }

    public void init(Context context, MSPInitializationParameters parameters, InitCallback callback, boolean lazy) {
        initialized = true;
        post(() -> callback.onInit(MSPInitStatus.SUCCESS, null));
    }

    /** The stand-in auction's demand: a placement and the eCPM (USD) its ad pays. */
    public static void addDemand(String placement, double ecpm) {
        INSTANCE.demand.put(placement, ecpm);
    }

    public Double demandFor(String placement) {
        return initialized ? demand.get(placement) : null;
    }

    public void notifyLoss(String winnerBidder, float winnerPrice, String requestId, MSPAd ad) {
        losses.add(winnerBidder + ":" + winnerPrice + ":" + requestId);
    }

    /** The loss notices sent so far: winner, price and request id. */
    public List<String> getLosses() {
        return losses;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

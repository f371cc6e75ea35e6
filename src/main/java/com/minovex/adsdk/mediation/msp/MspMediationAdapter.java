/*
 * Runs the CosmosMediationAdapter load and show cycle for MSP, while subclasses do the MSP calls
 * through the doLoad and doShow hooks. A load first sets up its tracking context, then waits on
 * cacheLoad, whose callback either starts the subclass load or reports the error. A subclass
 * reports a fill through onMspAdLoaded, which caches one wrapper per unit id. A show removes that
 * wrapper before handing the typed ad to the subclass, so each loaded ad is shown at most once.
 * adWrappers, requestIds, the expiry timer and the base class's running set and listener map all
 * share the unit id as key.
 */
package com.minovex.adsdk.mediation.msp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.almevia.msp.api.InterstitialAd;
import com.almevia.msp.api.MSPAd;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;

import java.util.HashMap;
import java.util.Map;

import mspsupport.MspAdWrapper;

/**
 * Per-unit state for MSP ads, on the model of the MAX and in-house bases: adWrappers holds a loaded
 * ad until it is shown, requestIds the MSP auction id of its load (for loss notices), and
 * cacheExpiryTimer the expiry of each cached ad. Loads before init wait for it.
 */
public abstract class MspMediationAdapter extends CosmosMediationAdapter {
    /** Runs one callback per unit after a delay, unless cancelled first. */
    public static class ExpiryTimer {
        public interface Callback {
            void onExpired(String extra);
        }

        /**
         * The handler is bound to the main looper, so every expiry callback runs on the main
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, Runnable> tasks = new HashMap<>();

        /**
         * Any pending task for the unit is cancelled first, so at most one expiry per unit is
         * pending and rescheduling restarts the delay.
         */
        public void schedule(String unitId, long delayMillis, Callback callback) {
            cancel(unitId);
            Runnable task = () -> {
                // The task removes itself before the callback runs. If the callback schedules the
                // same unit again, that new task is therefore not taken out of the map afterwards.
                tasks.remove(unitId);
                callback.onExpired(unitId);
            };
            tasks.put(unitId, task);
            handler.postDelayed(task, delayMillis);
        }

        /**
         * Cancelling a unit with nothing pending does nothing.
         */
        public void cancel(String unitId) {
            Runnable task = tasks.remove(unitId);
            if (task != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    protected final Map<String, CosmoAdWrapper> adWrappers = new HashMap<>();
    protected final Map<String, String> requestIds = new HashMap<>();
    protected final ExpiryTimer cacheExpiryTimer = new ExpiryTimer();

    public abstract void doLoadInterstitialAd(String placement, TrackingContext trackingContext);

    public abstract void doLoadNativeAd(String placement, TrackingContext trackingContext, Map<String, Object> setting);

    public abstract void doShowInterstitialAd(String placement, TrackingContext trackingContext, InterstitialAd ad);

    public abstract void doShowNativeAd(String placement, TrackingContext trackingContext, MSPAd ad, ViewGroup container, int layoutId);

    /**
     * A later load of the same unit overwrites the earlier id.
     */
    protected void putRequestId(String unitId, String requestId) {
        requestIds.put(unitId, requestId);
    }

    /** Keeps the loaded ad for its unit and reports the fill. */
    protected void onMspAdLoaded(MSPAd ad, String unitId, TrackingContext trackingContext, Bundle adInfo) {
        // This replaces any wrapper already cached under the unit before the fill is reported.
        adWrappers.put(unitId, new MspAdWrapper(trackingContext, ad, adInfo));
        notifyLoadSuccess(unitId, trackingContext, adInfo, false);
    }

    @Override
    public boolean isValid(String unitId) {
        CosmoAdWrapper wrapper = adWrappers.get(unitId);
        // The result is false both when nothing is cached and when the cached wrapper reports
        // itself invalid.
        return wrapper != null && wrapper.isValid();
    }

    @Override
    public boolean canLoad(String unitId) {
        // A unit can load again only after its cached ad has been shown or destroyed and no load
        // for it is running.
        return !adWrappers.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    @Override
    public void destroyCacheAd(String unitId) {
        // The timer is cancelled first so that a pending expiry does not fire for an ad that is
        // already gone.
        cacheExpiryTimer.cancel(unitId);
        CosmoAdWrapper wrapper = adWrappers.remove(unitId);
        if (wrapper != null) {
            wrapper.destroy();
        }
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        // The tracking context is set up before cacheLoad, so it exists for both the success and
        // the error branch.
        TrackingContext trackingContext = setupLoadParameters(requestAd, listener);
        String unitId = requestAd.getUnitId();
        cacheLoad(unitId, (success, error) -> {
            if (success) {
                doLoadInterstitialAd(unitId, trackingContext);
            } else {
                notifyLoadError(unitId, trackingContext, error);
            }
        });
    }

    /** A banner is a multi-format load at the banner's size. */
    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, CosmosAdapter.IAdLoadListener listener) {
        // The size travels in the request's extras, which loadNativeAd passes unchanged to
        // doLoadNativeAd as its setting.
        requestAd.putExtra("bannerSize", bannerSize);
        loadNativeAd(requestAd, listener);
    }

    @Override
    public void loadNativeAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext trackingContext = setupLoadParameters(requestAd, listener);
        String unitId = requestAd.getUnitId();
        cacheLoad(unitId, (success, error) -> {
            if (success) {
                doLoadNativeAd(unitId, trackingContext, requestAd.getExtras());
            } else {
                notifyLoadError(unitId, trackingContext, error);
            }
        });
    }

    @Override
    public void showInterstitialAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        // The listener is stored before the lookup, so it is in place on both the error path and
        // the show path.
        mAdShowListenerMap.put(unitId, listener);
        // The wrapper is removed even when it holds the wrong type, so a second show of the unit
        // fails with "ad is null" until a new load.
        CosmoAdWrapper wrapper = adWrappers.remove(unitId);
        if (wrapper == null || !(wrapper.getAd() instanceof InterstitialAd)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        doShowInterstitialAd(unitId, wrapper.getTrackingContext(), (InterstitialAd) wrapper.getAd());
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup container, CosmosAdapter.IAdShowListener listener) {
        // A banner shows through the native path with layoutId -100, which doShowNativeAd receives
        // as is.
        showNativeAd(unitId, container, -100, listener);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup container, int layoutId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper wrapper = adWrappers.remove(unitId);
        // A cached ad that is not an MSPAd is reported the same way as a missing one.
        if (wrapper == null || !(wrapper.getAd() instanceof MSPAd)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        doShowNativeAd(unitId, wrapper.getTrackingContext(), (MSPAd) wrapper.getAd(), container, layoutId);
    }
}

/*
 * Caches in-house ads per unit id and routes load and show requests between the mediation base
 * class and subclass-implemented loaders. Each public load entry first builds a tracking context
 * through setupLoadParameters. When isInit is set it then calls the subclass load at once;
 * otherwise it defers the load behind cacheLoad and sends a callback error to notifyLoadError.
 * Subclasses hand a loaded wrapper back through handleAdLoaded, which caches it in loadedAds and
 * signals load success. Show calls take the wrapper out of loadedAds, check its ad type and pass
 * it to the subclass show; banner shows also keep the wrapper in shownAds until a different one
 * replaces it.
 */
package com.minovex.adsdk.mediation.inhouse;

import android.os.Bundle;
import android.view.ViewGroup;


import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.inhouse.ads.BannerAd;
import com.minovex.adsdk.inhouse.ads.InterstitialAd;
import com.minovex.adsdk.inhouse.ads.RewardedAd;

import java.util.HashMap;
import java.util.Map;

import ads.tracking.AdBundles;
import ads.tracking.TrackedAdWrapper;

/**
 * Keeps at most one cached (loaded) and one shown wrapper per unit id. Subclasses do the actual
 * in-house loads and hand results back through handleAdLoaded.
 */
public abstract class InHouseMediationAdapter extends CosmosMediationAdapter {

    /**
     * Holds one loaded, not yet shown wrapper per unit id. A second put for the same unit replaces
     * the first, and every show call removes the entry, so a cached ad is handed out once.
     */
    public final Map<String, TrackedAdWrapper> loadedAds = new HashMap<>();
    /**
     * Only showBannerAd writes here; the entry stays until a different banner wrapper replaces it
     * or destroyLastShowAd removes and destroys it.
     */
    public final Map<String, TrackedAdWrapper> shownAds = new HashMap<>();

    public abstract void loadBannerAd(String unitId, TrackingContext trackingContext, BannerSize size, Map<String, Object> extras);

    public abstract void loadInterstitialAd(String unitId, TrackingContext trackingContext, String requestId);

    public abstract void loadRewardedAd(String unitId, TrackingContext trackingContext, String requestId);

    public abstract void showBannerAd(String unitId, TrackingContext trackingContext, ViewGroup bannerContainer, BannerAd bannerAd);

    public abstract void showInterstitialAd(String unitId, TrackingContext trackingContext, InterstitialAd interstitialAd);

    public abstract void showRewardedAd(String unitId, TrackingContext trackingContext, RewardedAd rewardedAd);

    @Override
    public boolean canLoad(String unitId) {
        // A new load is refused while the unit has a cached wrapper or an entry in mRunningSet, so
        // a load never starts on top of a cached ad.
        return !loadedAds.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    @Override
    public void destroyCacheAd(String unitId) {
        // The wrapper is unmapped before destroy, so the map never keeps a destroyed wrapper; an
        // absent unit is a no-op.
        CosmoAdWrapper cacheAd = loadedAds.remove(unitId);
        if (null != cacheAd) {
            cacheAd.destroy();
        }
    }

    @Override
    public void destroyLastShowAd(String unitId) {
        CosmoAdWrapper lastShowAd = shownAds.remove(unitId);
        if (null != lastShowAd) {
            lastShowAd.destroy();
        }
    }

    @Override
    public boolean isValid(String unitId) {
        TrackedAdWrapper cacheAd = loadedAds.get(unitId);
        if (null == cacheAd) {
            return false;
        }
        if (!cacheAd.isValid()) {
            // An expired wrapper is unmapped and destroyed here, so the next canLoad can succeed.
            destroyCacheAd(unitId);
            return false;
        }
        return true;
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize size, CosmosAdapter.IAdLoadListener listener) {
        // The tracking context is built before the init check, so the direct load and the deferred
        // cacheLoad path carry the same context.
        TrackingContext trackingContext = setupLoadParameters(requestAd, listener);

        final String unitId = requestAd.getUnitId();
        Map<String, Object> extras = requestAd.getExtras();

        if (isInit) {
            loadBannerAd(unitId, trackingContext, size, extras);
        } else {
            // The lambda captures the request data, so the load can run later with the original
            // unit id, size and extras once cacheLoad reports back.
            cacheLoad(unitId, (success, error) -> handleBannerCache(unitId, trackingContext, size, extras, success, error));
        }
    }

    private void handleBannerCache(String unitId, TrackingContext trackingContext, BannerSize size,
                                   Map<String, Object> extras, boolean success, AdError error) {
        if (success) {
            loadBannerAd(unitId, trackingContext, size, extras);
        } else {
            notifyLoadError(unitId, trackingContext, error);
        }
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext trackingContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();

        if (isInit) {
            loadInterstitialAd(unitId, trackingContext, requestAd.getAdRequestId());
        } else {
            cacheLoad(unitId, (success, error) -> handleInterstitialCache(unitId, trackingContext, requestAd, success, error));
        }
    }

    private void handleInterstitialCache(String unitId, TrackingContext trackingContext,
                                         RequestAd requestAd, boolean success, AdError error) {
        if (success) {
            loadInterstitialAd(unitId, trackingContext, requestAd.getAdRequestId());
        } else {
            notifyLoadError(unitId, trackingContext, error);
        }
    }

    @Override
    public void loadRewardedAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext trackingContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        if (isInit) {
            loadRewardedAd(unitId, trackingContext, requestAd.getAdRequestId());
        } else {
            cacheLoad(unitId, (success, error) -> handleRewardedCache(unitId, trackingContext, requestAd, success, error));
        }
    }

    private void handleRewardedCache(String unitId, TrackingContext trackingContext,
                                     RequestAd requestAd, boolean success, AdError error) {
        if (success) {
            loadRewardedAd(unitId, trackingContext, requestAd.getAdRequestId());
        } else {
            notifyLoadError(unitId, trackingContext, error);
        }
    }

    /**
     * Called by subclasses when a load finishes. A result for a unit no longer in mRunningSet is
     * dropped without being cached or reported, and doubleRequest is forwarded unchanged.
     */
    public void handleAdLoaded(TrackedAdWrapper cosmoAdWrapper, String unitId, String requestId, Bundle extra, boolean doubleRequest){
        if (!mRunningSet.contains(unitId)) {
            return;
        }
        loadedAds.put(unitId, cosmoAdWrapper);
        // The wrapper is cached before success is signalled, so a listener that calls isValid or a
        // show method from its callback already finds it.
        super.notifyLoadSuccess(unitId, cosmoAdWrapper.getTrackingContext(), extra, doubleRequest);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup bannerContainer, CosmosAdapter.IAdShowListener listener) {
        // The listener is stored under the unit id before the lookup, for both the show outcome
        // and the error outcome.
        mAdShowListenerMap.put(unitId, listener);

        // The wrapper leaves the cache even when its ad is not a BannerAd; that case reports the
        // same "ad is null" show error as an empty cache.
        TrackedAdWrapper cosmoAdWrapper = loadedAds.remove(unitId);
        if (null != cosmoAdWrapper && cosmoAdWrapper.getAd() instanceof BannerAd) {
            showBannerAd(unitId, cosmoAdWrapper.getTrackingContext(), bannerContainer, (BannerAd) cosmoAdWrapper.getAd());
            // The previous shown banner is destroyed only when AdBundles.isDifferentCache reports
            // that it differs from the new wrapper, so showing the same wrapper again does not
            // destroy the ad being displayed.
            if (AdBundles.isDifferentCache(shownAds.get(unitId), cosmoAdWrapper)) {
                destroyLastShowAd(unitId);
            }
            shownAds.put(unitId, cosmoAdWrapper);
        } else {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void showInterstitialAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        // Interstitial and rewarded wrappers are not recorded in shownAds, so destroyLastShowAd
        // has nothing to release for them.
        CosmoAdWrapper cosmoAdWrapper = loadedAds.remove(unitId);
        if (null != cosmoAdWrapper && cosmoAdWrapper.getAd() instanceof InterstitialAd) {
            showInterstitialAd(unitId, cosmoAdWrapper.getTrackingContext(), (InterstitialAd) cosmoAdWrapper.getAd());
        } else {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void showRewardedAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper cosmoAdWrapper = loadedAds.remove(unitId);
        if (null != cosmoAdWrapper && cosmoAdWrapper.getAd() instanceof RewardedAd) {
            showRewardedAd(unitId, cosmoAdWrapper.getTrackingContext(), (RewardedAd) cosmoAdWrapper.getAd());
        } else {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

}

/*
 * Keeps at most one loaded ad object per unit id and routes load and show requests for the
 * Columbus adapter. Each load method records the request with setupLoadParameters. When isInit is
 * set, it calls the subclass loader at once. Otherwise it defers through cacheLoad and either
 * loads or reports the error when that callback answers. Subclass listeners return successful ads
 * through storeLoadedAd, which fills loadedAds. The show methods take the ad out of loadedAds
 * before passing it on, so each cached ad is shown at most once.
 */
package com.minovex.adsdk.mediation.xiaomi;

import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;

import java.util.HashMap;
import java.util.Map;

public abstract class XiaoMiMediationAdapter extends MediationAdapter {

    /**
     * Unit id to SDK ad object; entries leave only through destroyCacheAd or one of the show
     * methods.
     */
    protected final Map<String, Object> loadedAds = new HashMap<>();

    @Override
    public boolean canLoad(String unitId) {
        // A unit may load only when it is neither in mRunningSet nor holding a cached ad.
        return !mRunningSet.contains(unitId) && !loadedAds.containsKey(unitId);
    }

    @Override
    public void destroyCacheAd(final String unitId) {
        // Removing before destroying means a second call for the same unit finds nothing and does
        // nothing.
        final Object ad = loadedAds.remove(unitId);
        if (ad != null) {
            destroyAd(ad);
        }
    }

    @Override
    public boolean isValid(String unitId) {
        // A unit with no entry is invalid; for a present entry the answer comes from the SDK
        // object through isAdObjectLoaded.
        if (loadedAds.containsKey(unitId))
            return isAdObjectLoaded(loadedAds.get(unitId));
        return false;
    }

    @Override
    public void loadBannerAd(final RequestAd requestAd, final BannerSize size, Adapter.IAdLoadListener adLoadListener) {
        final String unitId = requestAd.getUnitId();
        // reqId is read before setupLoadParameters runs and is used only if the deferred load
        // fails.
        final String reqId = getAdRequestId(unitId);
        setupLoadParameters(requestAd, adLoadListener);
        // Until init is done the load is deferred: a true result re-runs the subclass loader, and
        // false reports the supplied error.
        if (isInit) {
            loadBanner(requestAd, size);
        } else {
            cacheLoad(unitId, (result, adError) -> onBannerCacheResult(requestAd, size, unitId, reqId, result, adError));
        }
    }

    private void onBannerCacheResult(RequestAd requestAd, BannerSize size, String unitId, String reqId, boolean result, AdError adError) {
        if (result) {
            loadBanner(requestAd, size);
        } else {
            notifyLoadError(unitId, reqId, adError);
        }
    }

    @Override
    public void loadInterstitialAd(final RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        final String unitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, adLoadListener);
        if (isInit) {
            loadInterstitial(unitId);
        } else {
            cacheLoad(unitId, (result, adError) -> onInterstitialCacheResult(unitId, result, adError));
        }
    }

    private void onInterstitialCacheResult(String unitId, boolean result, AdError adError) {
        if (result) {
            loadInterstitial(unitId);
        } else {
            // Here the request id is looked up when the callback fires, unlike the banner path,
            // which uses the id read at request time.
            notifyLoadError(unitId, getAdRequestId(unitId), adError);
        }
    }

    @Override
    public void loadRewardedVideoAd(final RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        final String unitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, adLoadListener);
        if (isInit) {
            loadRewardedVideo(unitId);
        } else {
            cacheLoad(unitId, (result, adError) -> onRewardedVideoCacheResult(unitId, result, adError));
        }
    }

    private void onRewardedVideoCacheResult(String unitId, boolean result, AdError adError) {
        if (result) {
            loadRewardedVideo(unitId);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), adError);
        }
    }

    public abstract void destroyAd(Object ad);

    public abstract void loadBanner(RequestAd requestAd, BannerSize size);

    public abstract void loadInterstitial(String unitId);

    public abstract void loadRewardedVideo(String unitId);

    public void storeLoadedAd(Object ad, String unitId, String reqId, Bundle info) {
        // An ad arriving for a unit not in mRunningSet is dropped: it is neither cached nor
        // reported as loaded.
        if (!mRunningSet.contains(unitId)) {
            return;
        }
        loadedAds.put(unitId, ad);
        // The ad is cached before the success notice, so isValid already returns its state while
        // that notice is handled.
        super.notifyLoadSuccess(unitId, reqId, info);
    }

    @Override
    public void showBannerAd(final String unitId, final ViewGroup viewGroup, Adapter.IAdShowListener adShowListener) {
        // The listener is stored before the presence check, so it is in place for both the error
        // and the show path.
        mAdShowListenerMap.put(unitId, adShowListener);
        if (!loadedAds.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        } else {
            // remove rather than get takes the ad out of the cache on show, so it cannot be shown
            // twice and canLoad can permit a fresh load. The cast throws ClassCastException if
            // this unit cached a different ad type.
            BannerAdView bannerAdView = (BannerAdView) loadedAds.remove(unitId);
            showBanner(unitId, bannerAdView, viewGroup);
        }
    }

    @Override
    public void showInterstitialAd(final String unitId, Adapter.IAdShowListener adShowListener) {
        mAdShowListenerMap.put(unitId, adShowListener);
        if (loadedAds.containsKey(unitId)) {
            showInterstitial(unitId, (InterstitialAd) loadedAds.remove(unitId));
        } else {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void showRewardedVideoAd(final String unitId, Adapter.IAdShowListener adShowListener) {
        // Same order as the other show methods: register the listener, then take the ad out of the
        // cache or report "ad is null".
        mAdShowListenerMap.put(unitId, adShowListener);
        if (loadedAds.containsKey(unitId)) {
            showRewardedVideo(unitId, (RewardedVideoAd) loadedAds.remove(unitId));
        } else {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void showBanner(String unitId, BannerAdView bannerAdView, ViewGroup viewGroup);

    public abstract void showInterstitial(String unitId, InterstitialAd interstitialAd);

    public abstract void showRewardedVideo(String unitId, RewardedVideoAd rewardedVideoAd);

    public abstract boolean isAdObjectLoaded(Object ad);
}

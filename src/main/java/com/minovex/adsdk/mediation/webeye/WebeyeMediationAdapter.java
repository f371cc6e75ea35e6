/*
 * Holds the per-unit ad state for a TaurusX-backed adapter and routes the mediation layer's load,
 * bidding and show calls into abstract hooks that a subclass supplies. Three maps keyed by unit id
 * track an ad: pendingAds while its SDK load runs, biddingAds after a bidding load succeeds, and
 * loadedAds once it can be shown. The load*BiddingAd methods move a bidding ad out of biddingAds
 * toward loadedAds. Showing removes the ad from loadedAds, so a cached entry is handed out at most
 * once. A load requested before SDK init goes through cacheLoad and resumes in the handle*Callback
 * methods.
 */
package com.minovex.adsdk.mediation.webeye;

import android.app.Application;
import android.os.Bundle;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.taurusx.tax.api.TaurusXAds;
import com.taurusx.tax.api.TaurusXInterstitialAds;
import com.taurusx.tax.api.TaurusXRewardedAds;

import java.util.HashMap;
import java.util.Map;

public abstract class WebeyeMediationAdapter extends MediationAdapter {

    /**
     * 条件一：正常加载并缓存的广告
     * 条件二：条件一为false，从bidding返回的广告调用
     */
    protected final Map<String, Object> loadedAds = new HashMap<>();
    /**
     * Ads from successful bidding loads, held until loadInterBiddingAd or loadRewardBiddingAd
     * removes them.
     */
    protected final Map<String, Object> biddingAds = new HashMap<>();
    /**
     * SDK ad objects whose load has started, one per unit. This class only removes entries; the
     * subclass adds them.
     */
    protected final Map<String, Object> pendingAds = new HashMap<>();

    /**
     * A unit can load only when no request is running for it and loadedAds has no entry for it. An
     * ad waiting in biddingAds does not block a new load.
     */
    @Override
    public boolean canLoad(String adUnitId) {
        LogUtil.i("ADSDK_BigoAdapter", "canLoad: " + adUnitId);
        return !mRunningSet.contains(adUnitId)
                && loadedAds.containsKey(adUnitId) == false;
    }

    /**
     * Clears the running mark and all three maps for the unit. The loaded ad, or null, is then
     * handed to destroyLoadedAd.
     */
    @Override
    public void destroyCacheAd(String adUnitId) {
        super.destroyCacheAd(adUnitId);
        mRunningSet.remove(adUnitId);
        biddingAds.remove(adUnitId);
        pendingAds.remove(adUnitId);
        destroyLoadedAd(loadedAds.remove(adUnitId));
    }

    /**
     * Sets the four privacy flags to 0 before TaurusXAds.init, then reports success at once
     * without waiting on any SDK result.
     */
    @Override
    public void initSdk(Application application, String unitId, Map<String, Object> extraMap, IInitListener listener) {
        TaurusXAds.setCCPADoNotSell(0);
        TaurusXAds.setCOPPAIsAgeRestrictedUser(0);
        TaurusXAds.setGDPRDataCollection(0);
        TaurusXAds.setLGPDConsent(0);
        TaurusXAds.init(application, unitId);
        listener.onSuccess();
    }

    /**
     * Readiness is delegated to the subclass's isAdReady, and only for an entry present in
     * loadedAds.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (loadedAds.containsKey(adUnitId)) {
            return isAdReady(loadedAds.get(adUnitId));
        }
        return false;
    }

    /**
     * The listener is registered before the replay, so it is in place when
     * loadInterstitialFromCache notifies. Because the bidding ad is removed here, a second call
     * for the same unit finds null and reports a load error.
     */
    @Override
    public void loadInterBiddingAd(String s, Adapter.IAdLoadListener iAdLoadListener) {
        mAdLoadListenerMap.put(s, iAdLoadListener);
        Object ad = biddingAds.remove(s);
        loadInterstitialFromCache(s, ad);
    }

    /**
     * If the SDK is not initialised yet, the request is deferred through cacheLoad and continues
     * in handleInterBiddingCallback.
     */
    @Override
    public void loadInterBiddingRequest(RequestAd requestAd, Adapter.IBiddingListener iBiddingListener) {
        String adUnitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, iBiddingListener);
        if (isInit) {
            requestInterstitialBidding(adUnitId);
        } else {
            cacheLoad(requestAd.getUnitId(), (isSuccess, adError) -> {
                handleInterBiddingCallback(adUnitId, isSuccess, adError);
            });
        }
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, Adapter.IAdLoadListener iAdLoadListener) {
        String adUnitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, iAdLoadListener);
        if (isInit) {
            requestInterstitial(adUnitId);
        } else {
            cacheLoad(adUnitId, (isSuccess, adError) -> {
                handleInterstitialCallback(adUnitId, isSuccess, adError);
            });
        }
    }

    @Override
    public void loadRewardBiddingAd(String s, Adapter.IAdLoadListener iAdLoadListener) {
        mAdLoadListenerMap.put(s, iAdLoadListener);
        loadRewardedFromCache(s, biddingAds.remove(s));
    }

    @Override
    public void loadRewardBiddingRequest(RequestAd requestAd, Adapter.IBiddingListener iBiddingListener) {
        String id = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, iBiddingListener);
        if (isInit) {
            requestRewardBidding(requestAd.getUnitId());
        } else {
            cacheLoad(id, (isSuccess, adError) -> {
                handleRewardBiddingCallback(id, isSuccess, adError);
            });
        }
    }

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, Adapter.IAdLoadListener iAdLoadListener) {
        String adUnitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, iAdLoadListener);
        if (isInit) {
            requestRewardedVideo(adUnitId);
        } else {
            cacheLoad(adUnitId, (isSuccess, adError) -> {
                handleRewardedCallback(adUnitId, isSuccess, adError);
            });
        }
    }

    /**
     * Results for a unit that is no longer in mRunningSet are dropped. For example, after
     * destroyCacheAd clears the unit, a late SDK callback cannot refill biddingAds.
     */
    public void onBiddingAdLoaded(Object ad, final String adUnitId, String requestId, Bundle reserve) {
        if (!mRunningSet.contains(adUnitId)) {
            return;
        }
        biddingAds.put(adUnitId, ad);
        super.notifyBiddingSuccess(adUnitId, requestId, reserve);
    }

    /**
     * The ad is removed from loadedAds before it is shown, so isValid becomes false and canLoad
     * allows a new load. The cast assumes the entry is a TaurusXInterstitialAds.
     */
    @Override
    public void showInterstitialAd(String adUnitId, Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(adUnitId, iAdShowListener);
        if (loadedAds.containsKey(adUnitId)) {
            showInterstitial(adUnitId, (TaurusXInterstitialAds) loadedAds.remove(adUnitId));
        } else {
            notifyShowError(adUnitId,
                    AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void showInterstitialBiddingAd(String s, Adapter.IAdShowListener iAdShowListener) {
        showInterstitialAd(s, iAdShowListener);
    }

    @Override
    public void showRewardedVideoAd(String adUnitId, Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(adUnitId, iAdShowListener);
        if (loadedAds.containsKey(adUnitId)) {
            showRewardedVideo(adUnitId, (TaurusXRewardedAds) loadedAds.remove(adUnitId));
        } else {
            notifyShowError(adUnitId,
                    AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    /**
     * showRewardedVideoAd registers the same listener again, so the first put only overwrites it
     * with the same value.
     */
    @Override
    public void showRewardedVideoBiddingAd(String s, Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(s, iAdShowListener);
        showRewardedVideoAd(s, iAdShowListener);
    }

    /**
     * Uses the same running-set guard as onBiddingAdLoaded, so a load that finishes after
     * destroyCacheAd never reaches loadedAds.
     */
    public void onAdLoaded2(Object ad, final String adUnitId, String requestId, Bundle reserve) {
        if (!mRunningSet.contains(adUnitId)) {
            return;
        }
        loadedAds.put(adUnitId, ad);
        super.notifyLoadSuccess(adUnitId, requestId, reserve);
    }

    /**
     * After a deferred init, success retries the bidding request, while failure reports the init
     * error as a bidding failure.
     */
    private void handleInterBiddingCallback(String adUnitId, boolean isSuccess,
                                            AdError adError) {
        if (isSuccess) {
            requestInterstitialBidding(adUnitId);
        } else {
            notifyBiddingFail(adUnitId,
                    getAdRequestId(adUnitId),
                    adError);
        }
    }

    /**
     * After a deferred init, success retries the plain interstitial request, while failure reports
     * the init error as a load error.
     */
    private void handleInterstitialCallback(String adUnitId, boolean isSuccess,
                                            AdError adError) {
        if (isSuccess) {
            requestInterstitial(adUnitId);
        } else {
            notifyLoadError(adUnitId,
                    getAdRequestId(adUnitId),
                    adError);
        }
    }

    private void handleRewardBiddingCallback(String adUnitId, boolean isSuccess,
                                             AdError adError) {
        if (isSuccess) {
            requestRewardBidding(adUnitId);
        } else {
            notifyBiddingFail(adUnitId,
                    getAdRequestId(adUnitId),
                    adError);
        }
    }

    /**
     * The rewarded counterpart of handleInterstitialCallback.
     */
    private void handleRewardedCallback(String adUnitId, boolean isSuccess, AdError adError) {
        if (isSuccess) {
            requestRewardedVideo(adUnitId);
        } else {
            notifyLoadError(adUnitId,
                    getAdRequestId(adUnitId),
                    adError);
        }
    }


    /**
     * 当 {@link #loadedAds} 被清除缓存时调用，由子类实现
     *
     * @param ad 等待destroy的广告，可能为null
     */
    public abstract void destroyLoadedAd(Object ad);

    /**
     * The request hooks start SDK loads, the load*FromCache hooks replay a bidding ad, and the
     * show hooks receive an ad already removed from loadedAds.
     */
    public abstract void requestInterstitial(String adUnitId);

    public abstract void loadInterstitialFromCache(String adUnitId, Object ad);

    public abstract void requestInterstitialBidding(String adUnitId);

    public abstract void requestRewardedVideo(String adUnitId);

    public abstract void loadRewardedFromCache(String adUnitId, Object ad);

    public abstract void requestRewardBidding(String adUnitId);

    public abstract void showInterstitial(String adUnitId, TaurusXInterstitialAds ad);

    public abstract void showRewardedVideo(String adUnitId, TaurusXRewardedAds ad);

    public abstract boolean isAdReady(Object ad);

}

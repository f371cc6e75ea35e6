/*
 * Adapts Pangle ads for interstitial, rewarded, app-open and banner units to a two-step bidding
 * flow. A bidding request runs the subclass's doLoad…BiddingRequest hook, right away when isInit
 * is set or otherwise after cacheLoad succeeds. notifyBiddingSuccess parks the ad in
 * mBiddingCacheMaps, and the matching load…BiddingAd call passes that object, or null, to
 * doLoad…BiddingAd. notifyLoadSuccess then stores the ad in mCacheMaps and mExtraCacheMaps. Show
 * calls take it out of mCacheMaps and mBiddingCacheMaps before the subclass's doShow hook;
 * clearData and destroyCacheAd release what is left.
 */
package com.minovex.adsdk.inhouse.mediation.pangle;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.core.RequestAd;
import com.minovex.adsdk.inhouse.core.tasks.TaskDispatcher;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.adapter.MediationAdapter;
import com.minovex.adsdk.inhouse.mediation.listener.IAdLoadListener;
import com.minovex.adsdk.inhouse.mediation.listener.IAdShowListener;
import com.minovex.adsdk.inhouse.mediation.listener.IBiddingListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class PangleMediationAdapter extends MediationAdapter {


    /**
     * Loaded ads ready to show, one per ad unit id; a later notifyLoadSuccess for the same unit
     * replaces the entry. Its presence makes canLoad return false and is what isValid and the show
     * methods check.
     */
    protected final Map<String, Object> mCacheMaps = new HashMap<>();
    /**
     * Holds the same ad objects under the random cacheId from notifyLoadSuccess, so destroyCacheAd
     * can still reach an ad after a show has removed it from mCacheMaps.
     */
    protected final Map<String, Object> mExtraCacheMaps = new HashMap<>();
    /**
     * Ads passed to notifyBiddingSuccess that wait for the load step, keyed by ad unit id.
     */
    protected final Map<String, Object> mBiddingCacheMaps = new HashMap<>();


    @Override
    public boolean canLoad(String placement) {

        LogUtil.i("ADSDK_PangleAdapter", "canLoad: " + placement + "  isRunning:" + mRunningSet
                .contains(placement) + ",isCache: " + mCacheMaps.containsKey(placement));
        // Both conditions must hold: a unit that is not in mRunningSet but still has a cached ad
        // returns false.
        return !mRunningSet.contains(placement) && !mCacheMaps.containsKey(placement);
    }

    @Override
    public void loadInterBiddingAd(String adUnitId, IAdLoadListener listener) {
        mAdLoadListenerMap.put(adUnitId, listener);
        // Null when no bid was stored or it has been cleared; the hook receives it unchanged.
        Object ad = mBiddingCacheMaps.get(adUnitId);
        doLoadInterstitialBiddingAd(adUnitId,ad);
    }

    @Override
    public void showInterstitialBiddingAd(Activity activity, String adUnitId, IAdShowListener listener) {
        mAdShowListenerMap.put(adUnitId, listener);
        if (mCacheMaps.containsKey(adUnitId)) {
            // Removing before showing means each cached ad can be shown once. The cast is
            // unchecked, so the entry must be a PAGInterstitialAd.
            doShowInterstitialBiddingAd(activity, adUnitId, (PAGInterstitialAd) mCacheMaps.remove(adUnitId));
            mBiddingCacheMaps.remove(adUnitId);
        } else {
            // The listener stored just above receives this error, so it is in place for the
            // failure path too.
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void loadRewardBiddingAd(String adUnitId, IAdLoadListener listener) {
        mAdLoadListenerMap.put(adUnitId, listener);
        Object ad = mBiddingCacheMaps.get(adUnitId);
        doLoadRewardBiddingAd(adUnitId,ad);
    }

    @Override
    public void showRewardedVideoBiddingAd(Activity activity, String adUnitId, IAdShowListener listener) {
        mAdShowListenerMap.put(adUnitId, listener);
        if (!mCacheMaps.containsKey(adUnitId)) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        // As with interstitials, the unchecked cast requires the entry to be a PAGRewardedAd.
        doShowRewardBiddingAd(activity, adUnitId, (PAGRewardedAd) mCacheMaps.remove(adUnitId));
        mBiddingCacheMaps.remove(adUnitId);
    }

    @Override
    public void loadAppOpenBiddingAd(String adUnitId, IAdLoadListener listener) {
        mAdLoadListenerMap.put(adUnitId, listener);
        Object ad = mBiddingCacheMaps.get(adUnitId);
        doLoadAppOpenAdBiddingAd(adUnitId,ad);
    }

    @Override
    public void showAppOpenBiddingAd(Activity activity, String adUnitId, IAdShowListener listener) {
        super.showAppOpenAd(activity, adUnitId, listener);
        mAdShowListenerMap.put(adUnitId, listener);
        // Removed whatever its type, so an entry that is not a PAGAppOpenAd is dropped and
        // reported as a show error; instanceof is also false for null.
        Object ad = mCacheMaps.remove(adUnitId);
        if (ad instanceof PAGAppOpenAd) {
            doShowAppOpenBiddingAd(activity, adUnitId, (PAGAppOpenAd) ad);
            mBiddingCacheMaps.remove(adUnitId);
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }


    public abstract void doLoadInterstitialBiddingAd(String adUnitId,Object cacheAd);

    public abstract void doShowInterstitialBiddingAd(Activity activity, String adUnitId, PAGInterstitialAd ad);


    public abstract void doLoadRewardBiddingAd(String adUnitId,Object cacheAd);

    public abstract void doShowRewardBiddingAd(Activity activity, String adUnitId, PAGRewardedAd ad);

    public abstract void doLoadAppOpenAdBiddingAd(String adUnitId,Object cacheAd);

    public abstract void doShowAppOpenBiddingAd(Activity activity, String adUnitId, PAGAppOpenAd ad);

    public abstract void doLoadBannerBiddingAd(RequestAd requestAd, Object cacheAd);

    public abstract void doShowBannerBiddingAd(String adUnitId, PAGBannerAd ad, ViewGroup parent);

    public abstract void doLoadInterstitialBiddingRequest(String adUnitId);

    public abstract void doLoadRewardBiddingRequest(String adUnitId);

    public abstract void doLoadBannerBiddingRequest(RequestAd requestAd, BannerSize bannerSize);

    public abstract void doLoadAppOpenAdBiddingRequest(String adUnitId);

    /**
     * With isInit true the request hook runs immediately; otherwise cacheLoad must report success
     * first, and on failure the bidding listener gets the error instead.
     */
    private void doCacheLoadAd(String adUnitId, AdType adType, boolean isInit) {
        if (isInit) {
            doAdLoad(adUnitId, adType);
            return;
        }
        cacheLoad(adUnitId, (isSuccess, error) -> {
           if(isSuccess)
           {
               doAdLoad(adUnitId, adType);
           }else{

               // Uses the request id stored for the unit, whereas the banner path reads it from
               // the RequestAd.
               notifyBiddingFail(adUnitId, getAdRequestId(adUnitId), error);
           }
        });
    }

    private void doAdLoad(String adUnitId, AdType adType) {
        switch (adType) {
            case APP_OPEN:
                doLoadAppOpenAdBiddingRequest(adUnitId);
                break;
            case INTERSTITIAL:
                doLoadInterstitialBiddingRequest(adUnitId);
                break;
            case REWARDED:
                doLoadRewardBiddingRequest(adUnitId);
                break;
            // Banners never reach here; they go through loadBannerBiddingRequest, which also needs
            // the BannerSize.
            default:
                break;
        }
    }

    @Override
    public void loadInterBiddingRequest(RequestAd requestAd, IBiddingListener listener) {
        String adUnitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, listener);
        doCacheLoadAd(adUnitId, AdType.INTERSTITIAL, isInit);

    }

    @Override
    public void loadRewardBiddingRequest(RequestAd requestAd, IBiddingListener listener) {
        String adUnitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, listener);
        doCacheLoadAd(adUnitId, AdType.REWARDED, isInit);
    }

    @Override
    public void loadAppOpenBiddingRequest(RequestAd requestAd, IBiddingListener listener) {
        String adUnitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, listener);
        doCacheLoadAd(adUnitId, AdType.APP_OPEN, isInit);
    }

    @Override
    public void loadBannerBiddingRequest(RequestAd requestAd, BannerSize bannerSize,
                                         IBiddingListener listener) {
        String adUnitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, listener);
        // Same gate as doCacheLoadAd, written inline so the RequestAd and bannerSize reach the
        // banner hook.
        if (isInit) {
            doLoadBannerBiddingRequest(requestAd, bannerSize);
        } else {
            cacheLoad(adUnitId, (isSuccess, error) -> {
                if(isSuccess)
                {
                    doLoadBannerBiddingRequest(requestAd, bannerSize);

                }else{

                    notifyBiddingFail(adUnitId, requestAd.getAdRequestId(), error);
                }
            });
        }
    }

    @Override
    public void loadBannerBiddingAd(RequestAd requestAd, IAdLoadListener listener) {
        String adUnitId = requestAd.getUnitId();
        mAdLoadListenerMap.put(adUnitId, listener);
        // Only the banner load path records the request's id here before loading.
        updateAdRequestId(adUnitId, requestAd.getAdRequestId());
        Object ad = mBiddingCacheMaps.get(adUnitId);
        doLoadBannerBiddingAd(requestAd, ad);

    }

    @Override
    public void showBannerBiddingAd(String adUnitId, ViewGroup parent, IAdShowListener listener) {
        mAdShowListenerMap.put(adUnitId, listener);
        if (mCacheMaps.containsKey(adUnitId)) {
            LogUtil.i("PangleMediationAdapter", "showBannerBiddingAd: " + adUnitId);
            // Removed on the calling thread, so a second show call for the same unit finds no ad
            // even before the main-thread task has run.
            PAGBannerAd ad = (PAGBannerAd) mCacheMaps.remove(adUnitId);
            // Attaching the banner to parent is done on the main thread, because it works with
            // views.
            TaskDispatcher.get().runTaskOnMainThread(() -> {
                doShowBannerBiddingAd(adUnitId, ad, parent);
            });
            mBiddingCacheMaps.remove(adUnitId);
            return;
        }
        notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
    }

    @Override
    public void clearData(String adUnitId, String cacheId, boolean isCacheAd) {
        LogUtil.i("clearData", "adUnitId:" + adUnitId + " cacheId:" + cacheId + " hasShown:" + isCacheAd);
        // Once the unit leaves mRunningSet, later notifyBiddingSuccess or notifyLoadSuccess calls
        // for it return without storing anything.
        mRunningSet.remove(adUnitId);
        mBiddingCacheMaps.remove(adUnitId);
        // When isCacheAd is true the loaded ad stays in mCacheMaps and can still be shown.
        if (!isCacheAd) {
            mCacheMaps.remove(adUnitId);
        }
    }

    @Override
    public void destroyCacheAd(String adUnitId, String cacheId, boolean isCacheAd) {
        if (!isCacheAd) {
            // destroyAd may be given null when a map has no entry for the key.
            destroyAd(mCacheMaps.remove(adUnitId));
        }
        destroyAd(mExtraCacheMaps.remove(cacheId));
    }

    public abstract void destroyAd(Object o);

    @Override
    public boolean isValid(String adUnitId) {
        Object ad = mCacheMaps.get(adUnitId);
        // Missing entries and objects that are not PangleAd count as invalid.
        if (ad instanceof PangleAd) {
            return ((PangleAd) ad).isReady();
        }
        return false;
    }

    public void notifyBiddingSuccess(Object ad, String adUnitId, String adRequestId, Bundle bundle) {
        // Drops bids that arrive after clearData has removed the unit from mRunningSet.
        if (!mRunningSet.contains(adUnitId))
            return;
        mBiddingCacheMaps.put(adUnitId, ad);
        super.notifyBiddingSuccess(adUnitId, adRequestId, bundle);
    }

    public void notifyLoadSuccess(Object ad, String adUnitId, String adRequestId, Bundle bundle) {
        if (!mRunningSet.contains(adUnitId))
            return;
        mCacheMaps.put(adUnitId, ad);
        // Each load gets a new UUID. Two loads of one unit leave two mExtraCacheMaps entries but
        // only the newer ad in mCacheMaps.
        String cacheId = UUID.randomUUID().toString();
        mExtraCacheMaps.put(cacheId, ad);
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A bundle passed in by the caller is changed in place to carry the cacheId.
        bundle.putString("cacheId", cacheId);
        super.notifyLoadSuccess(adUnitId, adRequestId, bundle);
    }

    public void notifyAdClick(String adUnitId, String adRequest) {
        // Clicks are reported with an empty Bundle.
        super.notifyAdClick(adUnitId, adRequest, new Bundle());
    }
}

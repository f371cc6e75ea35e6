/*
 * Holds shared banner state for the PubMatic adapter and routes the mediation layer's banner calls
 * to the subclass's abstract hooks. Two maps keyed by ad unit id track each view's stage:
 * biddingBanners holds views with a bid awaiting the auction, and loadedBanners holds views ready
 * to show. Results are stored only while the unit is in mRunningSet, and showing or destroying
 * takes the view out of its map, so a stored view is shown at most once. Load and bid requests
 * made before initialization wait on cacheLoad and run from its callback.
 */
package com.minovex.adsdk.mediation.pubmatic;

import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

import java.util.HashMap;
import java.util.Map;

public abstract class PubmaticMediationAdapter extends MediationAdapter {

    protected final Map<String,Object> loadedBanners = new HashMap<>();
    protected final Map<String,Object> biddingBanners = new HashMap<>();

    public abstract void destroyBanner(Object banner);

    public abstract void loadBanner(RequestAd requestAd, BannerSize size);

    public abstract void loadBidBanner(RequestAd requestAd, Object bid);

    public abstract void requestBannerBid(RequestAd requestAd, BannerSize size);

    public abstract void showBannerBid(String adUnitId, POBBannerView view, ViewGroup group);

    public abstract void showBanner(String adUnitId,POBBannerView view, ViewGroup group);

    /**
     * Removes the unit from the running set first, so late load or bid callbacks are dropped by
     * storeLoadedBanner and storeBid. It then destroys whatever view either map held; remove
     * returns null for an absent unit, which destroyBanner ignores.
     */
    @Override
    public void destroyCacheAd(String adUnitId) {
        super.destroyCacheAd(adUnitId);
        mRunningSet.remove(adUnitId);
        destroyBanner(biddingBanners.remove(adUnitId));
        BannerShowHelper.clear(adUnitId);
        destroyBanner(loadedBanners.remove(adUnitId));
    }

    @Override
    public boolean canLoad(String adUnitId) {
        LogUtil.i("ADSDK_PubmaticAdapter","canLoad: "+adUnitId+"  :"+(!mRunningSet.contains(adUnitId))+"  " +
                ""+!loadedBanners.containsKey(adUnitId));
        // A unit can load again only when no request is running for it and no loaded banner is
        // waiting to be shown.
        return !mRunningSet.contains(adUnitId) && !loadedBanners.containsKey(adUnitId);
    }

    @Override
    public boolean isValid(String adUnitId) {
        // True only between a stored load success and the show that removes the view.
        return loadedBanners.containsKey(adUnitId);
    }


    public void onBannerClicked(String adUnitId,String adRequestId) {
        super.notifyAdClick(adUnitId, adRequestId, new Bundle());
    }


    @Override
    public void loadBannerBiddingAd(RequestAd requestAd, Adapter.IAdLoadListener adLoadListener) {
        String unitId = requestAd.getUnitId();
        // The listener and request id are registered directly. The stored bid is consumed by
        // removal, so a second call for the same unit passes null to loadBidBanner.
        mAdLoadListenerMap.put(unitId,adLoadListener);
        updateAdRequestId(requestAd.getUnitId(),requestAd.getAdRequestId());
        Object bid = biddingBanners.remove(unitId);
        loadBidBanner(requestAd,bid);
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize size, Adapter.IAdLoadListener adLoadListener) {
        String unitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, adLoadListener);
        // Before initialization the request waits on cacheLoad, and its callback then either loads
        // or reports the init error as a load error.
        if (isInit) {
            loadBanner(requestAd, size);
        } else {
            cacheLoad(unitId, (success, adError) -> onBannerCacheLoaded(requestAd, size, unitId, success, adError));
        }
    }

    private void onBannerCacheLoaded(RequestAd requestAd, BannerSize size, String unitId, boolean success, AdError adError) {
        if (success) {
            loadBanner(requestAd, size);
        } else {
            notifyLoadError(unitId, requestAd.getAdRequestId(), adError);
        }
    }

    @Override
    public void loadBannerBiddingRequest(RequestAd requestAd, BannerSize size, Adapter.IBiddingListener iBiddingListener) {
        String unitId = requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd, iBiddingListener);
        if (isInit) {
            requestBannerBid(requestAd, size);
        } else {
            cacheLoad(unitId, (success, adError) -> onBiddingCacheLoaded(requestAd, size, unitId, success, adError));
        }
    }
    private void onBiddingCacheLoaded(RequestAd requestAd, BannerSize size, String unitId, boolean success, AdError adError) {
        if (success) {
            requestBannerBid(requestAd, size);
        } else {
            notifyBiddingFail(unitId, getAdRequestId(unitId), adError);
        }
    }
    @Override
    public void showBannerAd(String adUnitId, ViewGroup viewGroup, Adapter.IAdShowListener adShowListener) {
        mAdShowListenerMap.put(adUnitId, adShowListener);
        if (!loadedBanners.containsKey(adUnitId)) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        } else {
            // remove hands over the view and clears the entry, so isValid turns false and canLoad
            // may allow a new load.
            showBanner(adUnitId, (POBBannerView) loadedBanners.remove(adUnitId), viewGroup);
        }
    }

    @Override
    public void showBannerBiddingAd(String adUnitId, ViewGroup viewGroup, Adapter.IAdShowListener adShowListener) {
        mAdShowListenerMap.put(adUnitId, adShowListener);
        if (!loadedBanners.containsKey(adUnitId)) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        } else {
            showBannerBid(adUnitId, (POBBannerView) loadedBanners.remove(adUnitId), viewGroup);
        }
    }


    /**
     * Drops results for units no longer running, for example after destroyCacheAd has removed
     * them.
     */
    public void  storeLoadedBanner(Object bannerView,String adUnitId, String adRequestId, Bundle bundle) {
        if (!mRunningSet.contains(adUnitId)) {
            return;
        }
        loadedBanners.put(adUnitId, bannerView);
        super.notifyLoadSuccess(adUnitId, adRequestId, bundle);
    }
    /**
     * Uses the same running-set gate as storeLoadedBanner. The kept view is later taken by
     * loadBannerBiddingAd.
     */
    public void storeBid(Object bannerView, String adUnitId, String adRequestId, Bundle bundle) {
        if (!mRunningSet.contains(adUnitId)) {
            return;
        }
        biddingBanners.put(adUnitId, bannerView);
        super.notifyBiddingSuccess(adUnitId, adRequestId, bundle);
    }

}

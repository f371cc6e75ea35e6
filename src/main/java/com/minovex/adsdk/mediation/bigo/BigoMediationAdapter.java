/*
 * Bridges the mediation layer's load and show calls to per-format hooks that subclasses implement
 * over the Bigo ads SDK. A load or bidding request made before isInit is true waits in cacheLoad;
 * if init then fails, the matching load or bidding failure is reported instead. Finished ads come
 * back through onLoadAdReady and onBiddingAdReady, which store them in static maps keyed by unit
 * id, so every instance of every subclass shares them. Each show call removes the ad from
 * loadedAds before handing it on, so a loaded ad is shown once; native ads are then kept in
 * nativeAds until replaced.
 */
package com.minovex.adsdk.mediation.bigo;

import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.ads.ad.banner.BigoAdView;
import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.RewardVideoAd;

public abstract class BigoMediationAdapter extends MediationAdapter {
    /**
     * Ads that finished a normal load, keyed by unit id. Within this class only onLoadAdReady adds
     * entries, while the show methods and destroyCacheAd remove them.
     */
    public static Map<String,Ad> loadedAds=new HashMap<>();
    /**
     * Bid responses keyed by unit id. onBiddingAdReady fills it, and the three load*BiddingAd
     * methods and destroyCacheAd take entries out.
     */
    public static Map<String,Ad> biddingAds=new HashMap<>();
    /**
     * Native ads currently shown, one per unit id, kept per instance so the previous ad for a unit
     * can be passed to releaseAd when a new one is shown.
     */
    public final Map<String,NativeAd> nativeAds=new HashMap<>();

    /**
     * Callback for subclasses when the SDK delivers an ad. If the unit is no longer in
     * mRunningSet, for example after destroyCacheAd removed it, the ad is released at once instead
     * of stored, so no ad is cached for a unit nobody is loading.
     */
    public void onLoadAdReady(Ad ad,String unitId,String adRequestId,Bundle extra){
        if (!mRunningSet.contains(unitId)){
            releaseAd(ad);
            return;
        }
        loadedAds.put(unitId,ad);
        super.notifyLoadSuccess(unitId,adRequestId,extra);
    }

    /**
     * Stores a bid response for a running unit and reports bidding success. For a unit not in
     * mRunningSet the ad is neither stored nor reported.
     */
    public void onBiddingAdReady(Ad ad,String unitId,String adRequestId,Bundle extra){
        if (!mRunningSet.contains(unitId)){
            return;
        }
        biddingAds.put(unitId,ad);
        super.notifyBiddingSuccess(unitId,adRequestId,extra);
    }

    public void reportAdClick(String unitId,String adRequestId){
        super.notifyAdClick(unitId,adRequestId,new Bundle());
    }

    @Override
    public boolean canLoad(String unitId) {
        LogUtil.i("ADSDK_BigoAdapter", "canLoad: " + unitId);
        // A unit can load only when no request for it is running and no finished ad waits in
        // loadedAds, so loadedAds holds at most one ad per unit id.
        return !mRunningSet.contains(unitId)&&!loadedAds.containsKey(unitId);
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize size, Adapter.IAdLoadListener listener) {
        String unitId=requestAd.getUnitId();
        setupLoadParameters(requestAd,listener);
        // Before the SDK is initialised the request is queued with cacheLoad. Its callback either
        // runs the same banner load or reports the init error under this request's id.
        if (isInit){
            doLoadBanner(requestAd,size,requestAd.getExtras());
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    doLoadBanner(requestAd,size,requestAd.getExtras());
                }else {
                    notifyLoadError(unitId,requestAd.getAdRequestId(),error);
                }
            });
        }
    }

    public abstract void doLoadBanner(RequestAd requestAd,BannerSize size,Map<String, Object> extras);

    @Override
    public void loadBannerBiddingRequest(RequestAd requestAd, BannerSize size, Adapter.IBiddingListener l) {
        String unitId=requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd,l);
        if (isInit){
            requestBannerBidding(requestAd,size);
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    requestBannerBidding(requestAd,size);
                }else {
                    // The failure is reported under the request id that setupBiddingLoadParameters
                    // recorded for this unit.
                    notifyBiddingFail(unitId,getAdRequestId(unitId),error);
                }
            });
        }
    }

    public abstract void requestBannerBidding(RequestAd requestAd,BannerSize size);

    @Override
    public void loadBannerBiddingAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        String unitId=requestAd.getUnitId();
        // Only the listener is registered here, without setupLoadParameters. The bid response is
        // removed from biddingAds so it is used once, and the subclass receives null if no bid was
        // stored for the unit.
        mAdLoadListenerMap.put(unitId,listener);
        Ad ad=biddingAds.remove(requestAd.getUnitId());
        doLoadBannerBidding(requestAd,ad);
    }

    public abstract void doLoadBannerBidding(RequestAd requestAd,Ad ad);

    @Override
    public void loadNativeAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        setupLoadParameters(requestAd,listener);
        // Native loading accepts only requests whose placementAdType extra is AdType.BANNER, and
        // the extra must be an AdType for the cast below. A missing extra fails with
        // "placementAdType is null"; any other type fails with native_ followed by the type's
        // name.
        Object object=requestAd.getExtra("placementAdType");
        if (object==null){
            notifyLoadError(requestAd.getUnitId(),getAdRequestId(requestAd),AdError.AdLoadFail.createExtraMsgError("placementAdType is null"));
            return;
        }
        AdType type=(AdType) object;
        if (type!=AdType.BANNER){
            notifyLoadError(requestAd.getUnitId(),getAdRequestId(requestAd),AdError.AdLoadFail.createExtraMsgError("native_"+type.name));
            return;
        }

        String unitId=requestAd.getUnitId();
        // The type check runs before the init check, so a rejected request is never queued in
        // cacheLoad.
        if (isInit){
            doLoadNative(requestAd);
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    doLoadNative(requestAd);
                }else {
                    notifyLoadError(unitId,requestAd.getAdRequestId(),error);
                }
            });
        }
    }

    public abstract void doLoadNative(RequestAd requestAd);

    @Override
    public void loadInterstitialAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        String unitId=requestAd.getUnitId();
        setupLoadParameters(requestAd,listener);
        if (isInit){
            doLoadInterstitial(unitId);
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    doLoadInterstitial(unitId);
                }else {
                    notifyLoadError(unitId,getAdRequestId(unitId),error);
                }
            });
        }
    }

    public abstract void doLoadInterstitial(String unitId);

    @Override
    public void loadInterBiddingRequest(RequestAd requestAd, Adapter.IBiddingListener l) {
        String unitId=requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd,l);
        if (isInit){
            requestInterBidding(unitId);
        }else {
            cacheLoad(requestAd.getUnitId(),(init,error)->{
                if (init){
                    requestInterBidding(unitId);
                }else {
                    notifyBiddingFail(unitId,getAdRequestId(unitId),error);
                }
            });
        }
    }

    public abstract void requestInterBidding(String unitId);

    @Override
    public void loadInterBiddingAd(String unitId, Adapter.IAdLoadListener listener) {
        mAdLoadListenerMap.put(unitId,listener);
        // As with banners, the stored bid is removed so it is consumed once, and null reaches the
        // subclass when none exists.
        Ad ad=biddingAds.remove(unitId);
        doLoadInterBidding(unitId,ad);
    }

    public abstract void doLoadInterBidding(String unitId,Ad ad);

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, Adapter.IAdLoadListener listener) {
        String unitId=requestAd.getUnitId();
        setupLoadParameters(requestAd,listener);
        if (isInit){
            doLoadRewardedVideo(unitId);
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    doLoadRewardedVideo(unitId);
                }else {
                    notifyLoadError(unitId,getAdRequestId(unitId),error);
                }
            });
        }
    }

    public abstract void doLoadRewardedVideo(String unitId);

    @Override
    public void loadRewardBiddingRequest(RequestAd requestAd, Adapter.IBiddingListener l) {
        String unitId=requestAd.getUnitId();
        setupBiddingLoadParameters(requestAd,l);
        if (isInit){
            requestRewardBidding(requestAd.getUnitId());
        }else {
            cacheLoad(unitId,(init,error)->{
                if (init){
                    requestRewardBidding(unitId);
                }else {
                    notifyBiddingFail(unitId,getAdRequestId(unitId),error);
                }
            });
        }
    }

    public abstract void requestRewardBidding(String unitId);

    @Override
    public void loadRewardBiddingAd(String unitId,Adapter.IAdLoadListener listener) {
        mAdLoadListenerMap.put(unitId,listener);
        Ad ad=biddingAds.remove(unitId);
        doLoadRewardBidding(unitId,ad);
    }

    public abstract void doLoadRewardBidding(String unitId,Ad ad);

    @Override
    public void showBannerAd(String unitId, ViewGroup container , Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        // The ad is removed from loadedAds before it is shown, so a second show for the same unit
        // fails with "ad is null" until a new load completes. The cast expects the unit to have
        // loaded a BigoAdView.
        if (loadedAds.containsKey(unitId)){
            BigoAdView adView=(BigoAdView) loadedAds.remove(unitId);
            doShowBanner(unitId,adView,container);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void doShowBanner(String unitId,BigoAdView adView,ViewGroup container);

    @Override
    public void showBannerBiddingAd(String unitId,ViewGroup container, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        // Bidding banners are read from loadedAds, not from biddingAds, so the ad must have
        // reached loadedAds, which in this class happens through onLoadAdReady.
        if (loadedAds.containsKey(unitId)){
            BigoAdView adView=(BigoAdView) loadedAds.remove(unitId);
            doShowBannerBidding(unitId,adView,container);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void doShowBannerBidding(String unitId,BigoAdView adView,ViewGroup container);

    @Override
    public void showInterstitialAd(String unitId, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        if (loadedAds.containsKey(unitId)){
            InterstitialAd interstitialAd=(InterstitialAd) loadedAds.remove(unitId);
            doShowInterstitial(unitId,interstitialAd);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void doShowInterstitial(String unitId,InterstitialAd ad);

    @Override
    public void showInterstitialBiddingAd(String unitId, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        if (loadedAds.containsKey(unitId)){
            InterstitialAd interstitialAd=(InterstitialAd) loadedAds.remove(unitId);
            doShowInterstitialBidding(unitId,interstitialAd);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }


    public abstract void doShowInterstitialBidding(String unitId,InterstitialAd ad);

    @Override
    public void showNativeAd(String unitId, ViewGroup container,int layoutId, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        // remove returns null when no ad is cached, and that leads to the error branch below.
        NativeAd ad=(NativeAd) loadedAds.remove(unitId);
        if (ad!=null) {
            doShowNative(unitId,ad, container,layoutId);
            // Once the new ad is shown it replaces this unit's previous native ad in nativeAds.
            // The previous one, which is null if none was shown before, is then passed to
            // releaseAd.
            NativeAd prev=nativeAds.remove(unitId);
            nativeAds.put(unitId,ad);
            releaseAd(prev);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    /**
     * Subclass hook that frees an SDK ad. destroyCacheAd and showNativeAd can pass null when they
     * have nothing to free.
     */
    public abstract void releaseAd(Object object);

    public abstract void doShowNative(String unitId,NativeAd nativeAd,ViewGroup container,int layoutId);

    @Override
    public void showRewardedVideoAd(String unitId, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        if (loadedAds.containsKey(unitId)) {
            RewardVideoAd rewardVideoAd = (RewardVideoAd) loadedAds.remove(unitId);
            doShowRewardedVideo(unitId,rewardVideoAd);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void doShowRewardedVideo(String unitId,RewardVideoAd rewardVideoAd);

    @Override
    public void showRewardedVideoBiddingAd(String unitId,Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        if (loadedAds.containsKey(unitId)) {
            RewardVideoAd rewardVideoAd = (RewardVideoAd) loadedAds.remove(unitId);
            doShowRewardedVideoBidding(unitId,rewardVideoAd);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    public abstract void doShowRewardedVideoBidding(String unitId,RewardVideoAd rewardVideoAd);

    @Override
    public void destroyCacheAd(String unitId) {
        // Removing the unit from mRunningSet first means a later onLoadAdReady for it releases the
        // ad and a later onBiddingAdReady ignores it. Any stored bid is dropped, and any cached
        // loaded ad is released.
        mRunningSet.remove(unitId);
        biddingAds.remove(unitId);
        releaseAd(loadedAds.remove(unitId));
    }

    @Override
    public boolean isValid(String unitId) {
        // An unknown unit is invalid. A cached ad is valid only if the subclass's isAdReady
        // accepts it.
        if (loadedAds.containsKey(unitId)){
            return isAdReady(loadedAds.get(unitId));
        }
        return false;
    }

    public abstract boolean isAdReady(Object object);
}

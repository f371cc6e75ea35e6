/*
 * Keeps Fyber ad spots per unit id for one adapter instance and drives the shared banner load and
 * show flow. loadBannerAd waits for SDK init through cacheLoad and then calls the subclass's
 * requestBannerAd. The subclass reports back through onSpotLoaded, which caches the spot, and
 * showBannerAd removes it and passes it to showBannerSpot.
 */
package com.minovex.adsdk.mediation.fyber;

import android.os.Bundle;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class FyberMediationAdapter extends MediationAdapter {
    /**
     * Loaded spots by unit id, held as Object. The show path checks them with instanceof before
     * use.
     */
    protected final Map<String,Object> loadedAds=new HashMap<>();

    public void onSpotLoaded(Object spot,String unitId,String requestId,Bundle extra){
        // A result for a unit no longer in mRunningSet is neither cached nor reported as a
        // success.
        if (!mRunningSet.contains(unitId)){
            return;
        }
        loadedAds.put(unitId,spot);
        super.notifyLoadSuccess(unitId,requestId,extra);
    }

    @Override
    public boolean canLoad(String unitId) {
        LogUtil.i("ADSDK_FyberAdapter", "canLoad: " + unitId);
        // Loading is allowed only when no request for the unit is running and no spot is cached
        // for it.
        return !mRunningSet.contains(unitId)&&!loadedAds.containsKey(unitId);
    }



    public abstract void requestBannerAd(String unitId,String adRequestId,BannerSize size,Map<String,Object> extraMap);

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize size, Adapter.IAdLoadListener listener) {
        String unitId=requestAd.getUnitId();
        // The request id is read before any waiting, so both the request and an init failure are
        // reported under this request.
        String requestId=requestAd.getAdRequestId();
        setupLoadParameters(requestAd,listener);
        if (isInit){
            requestBannerAd(unitId,requestId,size,requestAd.getExtras());
        }else{
            cacheLoad(unitId,(init,error)->{
                if (init){
                    requestBannerAd(unitId,requestId,size,requestAd.getExtras());
                }else {
                    notifyLoadError(unitId,requestId,error);
                }
            });
        }
    }

    public abstract boolean isSpotReady(Object object);

    @Override
    public boolean isValid(String unitId) {
        if (loadedAds.containsKey(unitId)){
            return isSpotReady(loadedAds.get(unitId));
        }
        return false;
    }

    public abstract void showBannerSpot(String unitId, InneractiveAdSpot spot, ViewGroup container);

    @Override
    public void showBannerAd(String unitId, ViewGroup container, Adapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId,listener);
        // instanceof is false for a missing entry, so an absent spot gives the "ad is null" error.
        // A spot is removed before it is shown, so it is shown once.
        if (loadedAds.get(unitId) instanceof InneractiveAdSpot) {
            InneractiveAdSpot spot=(InneractiveAdSpot) loadedAds.remove(unitId);
            showBannerSpot(unitId,spot,container);
        }else {
            notifyShowError(unitId,AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }
}

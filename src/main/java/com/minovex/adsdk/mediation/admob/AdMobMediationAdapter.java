/*
 * Runs the shared load and show flow for the AdMob formats and leaves the actual SDK calls to
 * subclasses through the abstract do* methods. Each load* method calls setupLoadParameters. If
 * isInit is set, it then calls the matching do* method at once. Otherwise it hands cacheLoad a
 * callback that calls that method on success and reports notifyLoadError on failure. Subclasses
 * pass loaded SDK objects to onAdObjectLoaded, which stores them in adObjects by unit id. Each
 * show* method takes the stored object out of adObjects, checks its type and passes it to the
 * matching do* method, so one loaded ad is shown at most once.
 */
package com.minovex.adsdk.mediation.admob;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AdMobMediationAdapter extends MediationAdapter {

    /**
     * Loaded ads waiting to be shown, keyed by unit id. The value's runtime type depends on the
     * format: AdManagerAdView, InterstitialAd, NativeAd or RewardedAd. Only onAdObjectLoaded adds
     * entries, and the show methods remove them. A present key is what makes isValid return true
     * and canLoad return false.
     */
    public final Map<String, Object> adObjects = new HashMap<>();
    /**
     * The native ad last shown for each unit id. It is held here after it leaves adObjects so it
     * can be destroyed once the next native ad for that unit has been shown.
     */
    public final Map<String, NativeAd> nativeAds = new HashMap<>();

    /**
     * Accepts null so showNativeAd can pass the result of nativeAds.remove directly, which is null
     * the first time a unit shows a native ad.
     */
    private void destroyNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        nativeAd.destroy();
    }

    @Override
    public boolean canLoad(String facebookAdId) {
        LogUtil.i("ADSDK_AdMobAdapter", "canLoad: " + facebookAdId);
        // A unit can load only when it is not in mRunningSet and has no stored ad. A unit holding
        // a loaded but unshown ad is therefore refused until that ad is shown.
        return !mRunningSet.contains(facebookAdId) && !adObjects.containsKey(facebookAdId);
    }

    @Override
    public boolean isValid(String mediationId) {
        return adObjects.containsKey(mediationId);
    }

    @Override
    public void loadBannerAd(final RequestAd requestAd, BannerSize bannerSize,
                             final Adapter.IAdLoadListener iAdLoadListener) {
        final String unitId = requestAd.getUnitId();
        final String adRequestId = requestAd.getAdRequestId();
        final Map<String, Object> extras = requestAd.getExtras();
        // Called before the isInit check, so it runs on both the direct and the deferred path. The
        // locals captured above are what the deferred callback passes on later.
        setupLoadParameters(requestAd, iAdLoadListener);
        if (isInit) {
            doLoadBanner(unitId, adRequestId, bannerSize, extras);
        } else {
            // Before init the load is deferred: cacheLoad gets a callback that goes through
            // onBannerCacheResult. That method loads on success or reports the given error under
            // this request's unit and request ids.
            cacheLoad(unitId,
                    (isSuccess, error) -> onBannerCacheResult(unitId, adRequestId, bannerSize, extras,
                            isSuccess, error));

        }

    }


    private void onBannerCacheResult(String unitId, String adRequestId, BannerSize bannerSize,
                                     Map<String, Object> extras, boolean isSuccess, AdError error) {
        if (isSuccess) {
            doLoadBanner(unitId, adRequestId, bannerSize, extras);
        } else {
            notifyLoadError(unitId, adRequestId, error);
        }
    }


    public abstract void doLoadBanner(String unitId, String adRequestId, BannerSize bannerSize,
                                      Map<String, Object> extras);

    @Override
    public void loadInterstitialAd(final RequestAd requestAd,
                                   final Adapter.IAdLoadListener iAdLoadListener) {
        final String unitId = requestAd.getUnitId();

        setupLoadParameters(requestAd, iAdLoadListener);
        if (isInit) {
            doLoadInterstitial(unitId);
        } else {
            cacheLoad(unitId,
                    (isSuccess, error) -> onInterstitialCacheResult(unitId, isSuccess, error));
        }
    }

    private void onInterstitialCacheResult(String unitId, boolean isSuccess, AdError error) {
        if (isSuccess) {
            doLoadInterstitial(unitId);
        } else {
            // The banner and native paths capture adRequestId when load is called. The
            // interstitial path instead looks it up with getAdRequestId(unitId) when this callback
            // runs.
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }

    public abstract void doLoadInterstitial(String unitId);


    @Override
    public void loadNativeAd(final RequestAd requestAd, final Adapter.IAdLoadListener iAdLoadListener) {

        Object placementType = requestAd.getExtra("placementAdType");

        final String unitId = requestAd.getUnitId();
        final String adRequestId = requestAd.getAdRequestId();
        final Map<String, Object> extras = requestAd.getExtras();
        setupLoadParameters(requestAd, iAdLoadListener);


        // Native loading needs the request extra placementAdType. A missing value fails the load
        // right away with a load error, without going through isInit or cacheLoad.
        if (placementType == null) {
            notifyLoadError(unitId, adRequestId, AdError.AdLoadFail.createExtraMsgError("placementAdType is null"));
            return;
        }

        AdType adType = (AdType) placementType;

        // Only the BANNER placement is loaded as a native ad here. Any other type fails with a
        // message built as native_ plus the type's name field, e.g. a name of x gives native_x.
        if (adType != AdType.BANNER) {
            notifyLoadError(unitId, adRequestId, AdError.AdLoadFail.createExtraMsgError("native_" + adType.name));
            return;
        }


        if (isInit) {
            doLoadNative(unitId, adRequestId, extras);
        } else {
            cacheLoad(unitId, (isSuccess, error) -> onNativeCacheResult(unitId, adRequestId, extras, isSuccess, error));
        }
    }


    private void onNativeCacheResult(String unitId, String adRequestId, Map<String, Object> extras,
                                     boolean isSuccess, AdError error) {
        if (isSuccess) {
            doLoadNative(unitId, adRequestId, extras);
        } else {
            notifyLoadError(unitId, adRequestId, error);
        }
    }


    public abstract void doLoadNative(String unitId, String adRequestId, Map<String, Object> extras);

    @Override
    public void loadRewardedVideoAd(RequestAd requestAd, Adapter.IAdLoadListener iAdLoadListener) {
        final String unitId = requestAd.getUnitId();
        setupLoadParameters(requestAd, iAdLoadListener);

        if (isInit) {
            doLoadReward(unitId);
        } else {
            cacheLoad(unitId, (isSuccess, error) -> onRewardedCacheResult(unitId, isSuccess, error));
        }

    }


    private void onRewardedCacheResult(String unitId, boolean isSuccess, AdError error) {
        if (isSuccess) {
            doLoadReward(unitId);
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), error);
        }
    }


    public abstract void doLoadReward(String unitId);


    public void onAdObjectLoaded(Object object, String mediationId, String adRequestId, Bundle extra) {
        // Results for a unit no longer in mRunningSet are dropped without storing or notifying. A
        // late callback therefore cannot fill adObjects for a request that is no longer running.
        if (!mRunningSet.contains(mediationId)) {
            return;
        }

        adObjects.put(mediationId, object);
        notifyLoadSuccess(mediationId, adRequestId, extra);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup viewGroup, Adapter.IAdShowListener iAdShowListener) {
        // The listener is recorded before the availability check, so it is stored even when the
        // show fails below.
        mAdShowListenerMap.put(unitId, iAdShowListener);
        Object object = adObjects.get(unitId);
        // instanceof also rejects null, so a missing ad and an ad of another format both end in
        // the same ad is null error. The entry is removed from adObjects only on success.
        if (!(object instanceof AdManagerAdView)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        doShowBanner(unitId, (AdManagerAdView) adObjects.remove(unitId), viewGroup);

    }

    public abstract void doShowBanner(String unitId, AdManagerAdView ad, ViewGroup viewGroup);


    @Override
    public void showInterstitialAd(String unitId, Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(unitId, iAdShowListener);

        Object object = adObjects.get(unitId);
        if (!(object instanceof InterstitialAd)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        doShowInterstitial(unitId, (InterstitialAd) adObjects.remove(unitId));
    }


    public abstract void doShowInterstitial(String unitId, InterstitialAd interstitialAd);


    @Override
    public void showNativeAd(String unitId, ViewGroup viewGroup, int i,
                             Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(unitId, iAdShowListener);

        // Unlike the other show methods, the entry is removed before the null check, so a failed
        // show still leaves the unit's slot empty.
        NativeAd nativeAd = (NativeAd) adObjects.remove(unitId);
        if (nativeAd == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }

        // The new ad is shown first. Only after doShowNative returns is the previously shown ad
        // for this unit swapped out of nativeAds and destroyed.
        doShowNative(unitId, nativeAd, viewGroup, i);
        NativeAd oldAd = nativeAds.remove(unitId);
        nativeAds.put(unitId, nativeAd);
        destroyNativeAd(oldAd);
    }


    public abstract void doShowNative(String unitId, NativeAd nativeAd, ViewGroup viewGroup, int layoutId);

    @Override
    public void showRewardedVideoAd(String unitId, Adapter.IAdShowListener iAdShowListener) {
        mAdShowListenerMap.put(unitId, iAdShowListener);

        Object object = adObjects.get(unitId);
        if (!(object instanceof RewardedAd)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
            return;
        }
        doShowReward(unitId, (RewardedAd) adObjects.remove(unitId));
    }


    public abstract void doShowReward(String unitId, RewardedAd rewardedAd);

}

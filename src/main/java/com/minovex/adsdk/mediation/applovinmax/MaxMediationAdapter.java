/*
 * Keeps per-unit state for AppLovin MAX ads and leaves creating, loading and showing each format
 * to subclasses through abstract methods. A load stores its TrackingContext and then takes one of
 * three paths. It reloads an ad object already kept in loadedAds, or creates one through the
 * abstract load methods when isInit is true, or defers through cacheLoad until initialization
 * reports a result. handleAdLoaded puts a wrapper in readyAds and reports success. Every show
 * removes that wrapper, so each loaded result is shown at most once. The banner view or native ad
 * on screen is tracked in shownAds, so the next show can park or destroy the previous one.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.CosmosMediationAdapter;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import ads.mediation.MaxAdUtil;
import re.MaxAdWrapper;

public abstract class MaxMediationAdapter extends CosmosMediationAdapter {
    /**
     * key:unitId,value:max广告或加载器
     */
    protected final Map<String, Object> loadedAds = new HashMap<>();
    /**
     * key:unitId,value:maxAdWrapper
     */
    protected final Map<String, CosmoAdWrapper> readyAds = new HashMap<>();
    /**
     * key:unitId,value:maxBidInfoWrapper
     */
    protected final Map<String, Pair<MaxAd, String>> bidPairs = new HashMap<>();
    /**
     * Holds the MaxAdView or MaxAd currently shown for each unit. showBannerAd moves the previous
     * view into loadedAds; showNativeAd destroys the previous MaxAd through the loader.
     */
    protected final Map<String, Object> shownAds = new HashMap<>();

    // 加载追踪上下文
    protected final Map<String, TrackingContext> loadContexts = new HashMap<>();
    // 展示追踪上下文
    protected final Map<String, TrackingContext> showContexts = new HashMap<>();


    @Override
    public boolean canLoad(String unitId) {
        // A unit is busy while a loaded wrapper waits in readyAds or while the unit is in
        // mRunningSet. An entry in loadedAds alone does not block a new load, so the reuse path
        // stays reachable.
        return !readyAds.containsKey(unitId) && !mRunningSet.contains(unitId);
    }

    @Override
    public void destroyCacheAd(String unitId) {
        // Drops the ready wrapper and its bid pair but keeps the ad object in loadedAds, so the
        // next load of this unit takes the reuse path instead of creating a new object.
        readyAds.remove(unitId);
        // 释放 bidInfo
        bidPairs.remove(unitId);
    }

    @Override
    public void loadAppOpenAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        // The context is stored per unit and replaces any earlier one, so loadContexts only holds
        // the context of the latest load.
        TrackingContext loadContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        loadContexts.put(unitId, loadContext);

        // 只需要加载即可
        if (loadedAds.containsKey(unitId)) {
            // Reuse path: the kept object is configured again and reloaded rather than recreated.
            // The value is cast to MaxAppOpenAd, so a unit id must stay with one ad format or the
            // cast throws ClassCastException.
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxAppOpenAd is not null, only need to load");
            MaxAppOpenAd maxAppOpenAd = (MaxAppOpenAd) loadedAds.get(unitId);
            if (maxAppOpenAd != null) {
                MaxAdUtil.configureAppOpenAd(getApplicationCtx(), maxAppOpenAd);
                maxAppOpenAd.loadAd();
            }
            // Only the reuse path calls notifyNetworkRequest in this class; the create and
            // deferred paths return without it.
            notifyNetworkRequest(unitId, loadContext);
            return;
        }
        // When isInit is true, the ad object is built at once through prepareAppOpenAd. Otherwise
        // the request waits in cacheLoad.
        if (isInit) {
            prepareAppOpenAd(unitId, loadContext, requestAd.getExtras());
            return;
        }

        // 初始化结果回调
        cacheLoad(unitId, (success, error) -> {
            // cacheLoad calls back with the initialization outcome: success builds the ad as in
            // the branch above, and failure reports the given error against the load context
            // captured here.
            onAppOpenCacheResult(unitId, loadContext, requestAd, success, error);
        });
    }

    @Override
    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext loadContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        loadContexts.put(unitId, loadContext);
        final Map<String, Object> extras = requestAd.getExtras();

        // Banners have no reuse path: every load goes to the abstract loadBannerAd, even when an
        // earlier view sits in loadedAds.
        if (isInit) {
            loadBannerAd(unitId, loadContext, bannerSize, extras);
            return;
        }

        // 初始化结果回调
        cacheLoad(unitId, (success, error) -> {
            onBannerCacheResult(unitId, loadContext, bannerSize, extras, success, error);
        });
    }

    @Override
    public void loadInterstitialAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext loadContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        loadContexts.put(unitId, loadContext);

        // 只需要加载即可
        if (loadedAds.containsKey(unitId)) {
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxInterstitialAd is not null, only need to load");
            MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) loadedAds.get(unitId);
            if (maxInterstitialAd != null) {
                MaxAdUtil.configureInterstitialAd(getApplicationCtx(), maxInterstitialAd);
                maxInterstitialAd.loadAd();
            }
            notifyNetworkRequest(unitId, loadContext);
            return;
        }
        if (isInit) {
            prepareInterstitialAd(unitId, loadContext, requestAd.getExtras());
            return;
        }

        // 初始化结果回调
        cacheLoad(unitId, (success, error) -> {
            onInterstitialCacheResult(unitId, loadContext, requestAd, success, error);
        });
    }

    @Override
    public void loadNativeAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext loadContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        loadContexts.put(unitId, loadContext);
        final Map<String, Object> extras = requestAd.getExtras();

        // 只需要加载即可
        if (loadedAds.containsKey(unitId)) {
            // The kept MaxNativeAdLoader is configured again and loadAd is called on it, followed
            // by notifyNetworkRequest as in the other reuse paths.
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxNativeAdLoader is not null, not need to load");
            MaxNativeAdLoader maxNativeAd = (MaxNativeAdLoader) loadedAds.get(unitId);
            if (maxNativeAd != null) {
                MaxAdUtil.configureNativeAdLoader(getApplicationCtx(), maxNativeAd);
                maxNativeAd.loadAd();
            }
            notifyNetworkRequest(unitId, loadContext);
            return;
        }
        if (isInit) {
            prepareNativeAd(unitId, loadContext, extras);
            return;
        }

        // 初始化结果回调
        cacheLoad(unitId, (success, error) -> {
            onNativeCacheResult(unitId, loadContext, extras, success, error);
        });
    }

    @Override
    public void loadRewardedAd(RequestAd requestAd, CosmosAdapter.IAdLoadListener listener) {
        TrackingContext loadContext = setupLoadParameters(requestAd, listener);
        final String unitId = requestAd.getUnitId();
        loadContexts.put(unitId, loadContext);

        // 只需要加载即可
        if (loadedAds.containsKey(unitId)) {
            // Same reuse path as for the interstitial; the object stored for this unit must be a
            // MaxRewardedAd.
            LogUtil.i("ADSDK_MaxMediationAdapter", "MaxRewardedAd is not null, only need to load");
            MaxRewardedAd maxRewardedAd = (MaxRewardedAd) loadedAds.get(unitId);
            if (maxRewardedAd != null) {
                MaxAdUtil.configureRewardedAd(getApplicationCtx(), maxRewardedAd);
                maxRewardedAd.loadAd();
            }
            notifyNetworkRequest(unitId, loadContext);
            return;
        }
        if (isInit) {
            prepareRewardedAd(unitId, loadContext, requestAd.getExtras());
            return;
        }
        // 初始化结果回调
        cacheLoad(unitId, (success, error) -> {
            onRewardedCacheResult(unitId, loadContext, requestAd, success, error);
        });
    }


    @Override
    public void showAppOpenAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        // The listener is registered first, so it is in place even when no wrapper is found below.
        mAdShowListenerMap.put(unitId, listener);
        // Removing the wrapper consumes it, so a second show without a new load finds null. With
        // no wrapper, both the context stored in showContexts and the ad passed on are null, and
        // the abstract showAppOpenAd must handle that.
        final CosmoAdWrapper maxAdWrapper = readyAds.remove(unitId);
        TrackingContext showContext = null;
        if (maxAdWrapper != null) {
            showContext = maxAdWrapper.getTrackingContext();
        }
        showContexts.put(unitId, showContext);

        showAppOpenAd(unitId, showContext, maxAdWrapper != null ? maxAdWrapper.getAdAs(MaxAppOpenAd.class) : null);
    }

    @Override
    public void showBannerAd(String unitId, ViewGroup container, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        CosmoAdWrapper maxAdWrapper = readyAds.remove(unitId);
        // Unlike the full-screen formats, a missing banner is reported here as a show error, and
        // showBanner is not called.
        if (maxAdWrapper == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("banner ad is null"));
            return;
        }

        TrackingContext showContext = maxAdWrapper.getTrackingContext();
        showContexts.put(unitId, showContext);

        MaxAdView ad = maxAdWrapper.getAdAs(MaxAdView.class);
        // Swaps banner views: the current loadedAds entry is dropped, the view shown last time, if
        // any, takes its place, and the new view becomes the shown one. Example: showing A and
        // then B leaves shownAds holding B and loadedAds holding A.
        loadedAds.remove(unitId);
        Object oldAd = shownAds.remove(unitId);
        if (oldAd != null) {
            loadedAds.put(unitId, oldAd);
        }
        shownAds.put(unitId, ad);
        showBanner(unitId, showContext, ad, container);
    }

    @Override
    public void showInterstitialAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        // Same consuming removal as for app-open ads; a missing wrapper reaches showInterstitial
        // as a null ad and a null context.
        final CosmoAdWrapper maxAdWrapper = readyAds.remove(unitId);
        TrackingContext showContext = null;
        if (maxAdWrapper != null) {
            showContext = maxAdWrapper.getTrackingContext();
        }
        showContexts.put(unitId, showContext);

        showInterstitial(unitId, showContext, maxAdWrapper != null ? maxAdWrapper.getAdAs(MaxInterstitialAd.class) : null);
    }

    @Override
    public void showNativeAd(String unitId, ViewGroup container, int height, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        // The loader is checked before the wrapper is removed, so a missing loader leaves the
        // ready wrapper in readyAds. If the wrapper is then missing, the loader stays in
        // loadedAds.
        if (!loadedAds.containsKey(unitId)) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("ad loader is null"));
            return;
        }
        MaxNativeAdLoader loader = (MaxNativeAdLoader) loadedAds.get(unitId);

        CosmoAdWrapper maxAdWrapper = readyAds.remove(unitId);
        if (maxAdWrapper == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("native ad is null"));
            return;
        }

        TrackingContext showContext = maxAdWrapper.getTrackingContext();
        showContexts.put(unitId, showContext);

        MaxAd maxAd = maxAdWrapper.getAdAs(MaxAd.class);
        Object oldMaxAd = shownAds.remove(unitId);
        // The native ad shown before is destroyed through the same loader before the new one is
        // recorded, so shownAds holds at most one MaxAd per unit.
        if (oldMaxAd != null) {
            loader.destroy((MaxAd) oldMaxAd);
        }
        shownAds.put(unitId, maxAd);
        showNativeAd(unitId, showContext, loader, maxAd, container, height);
    }

    @Override
    public void showRewardedAd(String unitId, CosmosAdapter.IAdShowListener listener) {
        mAdShowListenerMap.put(unitId, listener);
        final CosmoAdWrapper maxAdWrapper = readyAds.remove(unitId);
        TrackingContext showContext = null;
        if (maxAdWrapper != null) {
            showContext = maxAdWrapper.getTrackingContext();
        }
        showContexts.put(unitId, showContext);

        // As with app-open and interstitial ads, a null wrapper sends a null MaxRewardedAd and a
        // null context to the abstract method.
        showRewardedAd(unitId, showContext, maxAdWrapper != null ? maxAdWrapper.getAdAs(MaxRewardedAd.class) : null);
    }

    /**
     * isInit here is the initialization outcome passed by cacheLoad, and it shadows the field of
     * the same name. The five on...CacheResult methods differ only in which method they call on
     * success.
     */
    private void onAppOpenCacheResult(String id, TrackingContext loadContext, RequestAd requestAd, boolean isInit, AdError error) {
        if (isInit) {
            prepareAppOpenAd(id, loadContext, requestAd.getExtras());
        } else {
            notifyLoadError(id, loadContext, error);
        }
    }

    /**
     * On success, banners go to the abstract loadBannerAd, so nothing is put in loadedAds here.
     */
    private void onBannerCacheResult(String id, TrackingContext loadContext, BannerSize size, Map<String, Object> extras, boolean isInit, AdError error) {
        if (isInit) {
            loadBannerAd(id, loadContext, size, extras);
        } else {
            notifyLoadError(id, loadContext, error);
        }
    }

    private void onInterstitialCacheResult(String id, TrackingContext loadContext, RequestAd requestAd, boolean isInit, AdError error) {
        if (isInit) {
            prepareInterstitialAd(id, loadContext, requestAd.getExtras());
        } else {
            notifyLoadError(id, loadContext, error);
        }
    }

    private void onNativeCacheResult(String id, TrackingContext loadContext, Map<String, Object> extras, boolean isInit, AdError error) {
        if (isInit) {
            prepareNativeAd(id, loadContext, extras);
        } else {
            notifyLoadError(id, loadContext, error);
        }
    }

    private void onRewardedCacheResult(String id, TrackingContext loadContext, RequestAd requestAd, boolean isInit, AdError error) {
        if (isInit) {
            prepareRewardedAd(id, loadContext, requestAd.getExtras());
        } else {
            notifyLoadError(id, loadContext, error);
        }
    }

    /**
     * Returns nothing, so the base class keeps no banner object from a load. A loaded banner
     * reaches readyAds only through handleAdLoaded.
     */
    public abstract void loadBannerAd(String id, TrackingContext loadContext, BannerSize bannerSize, Map<String, Object> extras);

    /**
     * 准备 AppOpen 广告
     *
     * @param id          PlacementId
     * @param loadContext 追踪上下文
     */
    private void prepareAppOpenAd(String id, TrackingContext loadContext, Map<String, Object> extras) {
        // A non-null object is kept in loadedAds for the reuse path of later loads. A null is
        // reported at once as a load error with nothing stored, so the next load tries to create
        // the ad again.
        final MaxAppOpenAd maxAppOpenAd = loadAppOpenAd(id, loadContext, extras);
        if (maxAppOpenAd != null) {
            loadedAds.put(id, maxAppOpenAd);
        } else {
            notifyLoadError(id, loadContext, AdError.AdLoadFail.createExtraMsgError("maxAppOpenAd is null"));
        }
    }

    /**
     * 创建 MaxAppOpenAd 广告
     *
     * @param id          PlacementId
     * @param loadContext 追踪上下文
     */
    public abstract MaxAppOpenAd loadAppOpenAd(String id, TrackingContext loadContext, Map<String, Object> extras);

    private void prepareInterstitialAd(String id, TrackingContext loadContext, Map<String, Object> extras) {
        // Same contract as prepareAppOpenAd: keep the object for reloads, or report a load error
        // when it is null.
        final MaxInterstitialAd maxInterstitialAd = loadInterstitialAd(id, loadContext, extras);
        if (maxInterstitialAd != null) {
            loadedAds.put(id, maxInterstitialAd);
        } else {
            notifyLoadError(id, loadContext, AdError.AdLoadFail.createExtraMsgError("maxInterstitialAd is null"));
        }
    }

    /**
     * In this path the base class calls neither configureInterstitialAd nor loadAd on the returned
     * object, unlike the reuse path in loadInterstitialAd.
     */
    public abstract MaxInterstitialAd loadInterstitialAd(String id, TrackingContext loadContext, Map<String, Object> extras);

    private void prepareNativeAd(String id, TrackingContext loadContext, Map<String, Object> extras) {
        final MaxNativeAdLoader maxNativeAdLoader = loadNativeAd(id, loadContext, extras);
        if (maxNativeAdLoader != null) {
            loadedAds.put(id, maxNativeAdLoader);
        } else {
            notifyLoadError(id, loadContext, AdError.AdLoadFail.createExtraMsgError("MaxNativeAd is null"));
        }
    }

    /**
     * A null return makes prepareNativeAd report a load error. A non-null loader is kept, and
     * showNativeAd later uses it both to show the new MaxAd and to destroy the previous one.
     */
    public abstract MaxNativeAdLoader loadNativeAd(String id, TrackingContext loadContext, Map<String, Object> extras);

    private void prepareRewardedAd(String id, TrackingContext loadContext, Map<String, Object> extras) {
        final MaxRewardedAd maxRewardedAd = loadRewardedAd(id, loadContext, extras);
        if (maxRewardedAd != null) {
            loadedAds.put(id, maxRewardedAd);
        } else {
            notifyLoadError(id, loadContext, AdError.AdLoadFail.createExtraMsgError("MaxRewardedAd is null"));
        }
    }

    /**
     * Same contract as loadInterstitialAd: a null return is reported as a load error, and a
     * non-null one is kept per unit for reloads.
     */
    public abstract MaxRewardedAd loadRewardedAd(String id, TrackingContext loadContext, Map<String, Object> extras);

    /**
     * 保存广告
     *
     * @param adUnitId    PlacementId
     * @param loadContext TrackingContext
     * @param adView      MaxAd
     * @param adExtra     额外信息
     */
    public void handleAdLoaded(String adUnitId, TrackingContext loadContext, Object adView, Bundle adExtra, Pair<MaxAd, String> bidInfoPair) {
        // The bid MaxAd goes into the wrapper only when the pair and its first element are both
        // non-null; otherwise the wrapper holds null there. Any earlier ready wrapper for the unit
        // is replaced.
        if (bidInfoPair != null && bidInfoPair.first != null) {
            readyAds.put(adUnitId, new MaxAdWrapper(loadContext, adView, bidInfoPair.first));
        } else {
            readyAds.put(adUnitId, new MaxAdWrapper(loadContext, adView, null));
        }
        // The pair is stored as given, null included, and stays until destroyCacheAd removes it;
        // showing an ad does not remove it.
        bidPairs.put(adUnitId, bidInfoPair);
        notifyLoadSuccess(adUnitId, loadContext, adExtra, false);
    }

    /**
     * 显示 MaxAppOpenAd 广告
     *
     * @param adUnitId    PlacementId
     * @param showContext 追踪上下文
     * @param appOpenAd   MaxAppOpenAd
     */
    public abstract void showAppOpenAd(String adUnitId, TrackingContext showContext, MaxAppOpenAd appOpenAd);

    /**
     * 显示 banner 广告
     *
     * @param adUnitId    PlacementId
     * @param showContext 追踪上下文
     * @param adView      加载成功的的MaxAdView
     * @param container   放置广告的容器
     */
    public abstract void showBanner(String adUnitId, TrackingContext showContext, final MaxAdView adView, final ViewGroup container);

    /**
     * 显示 MaxInterstitialAd 广告
     *
     * @param adUnitId        PlacementId
     * @param showContext     TrackingContext
     * @param interstitialAmm MaxInterstitialAd
     */
    public abstract void showInterstitial(String adUnitId, TrackingContext showContext, MaxInterstitialAd interstitialAmm);

    /**
     * 显示 MaxNativeAdLoader 广告
     *
     * @param adUnitId          PlacementId
     * @param showContext       TrackingContext
     * @param maxNativeAdLoader MaxNativeAdLoader
     */
    public abstract void showNativeAd(String adUnitId, TrackingContext showContext, MaxNativeAdLoader maxNativeAdLoader, MaxAd maxAd, ViewGroup container, int height);

    /**
     * 显示 MaxRewardedAd 广告
     *
     * @param adUnitId    PlacementId
     * @param showContext TrackingContext
     * @param rewardedAd  MaxRewardedAd
     */
    public abstract void showRewardedAd(String adUnitId, TrackingContext showContext, MaxRewardedAd rewardedAd);
}

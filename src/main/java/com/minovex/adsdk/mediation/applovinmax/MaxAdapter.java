/*
 * Connects the AppLovin MAX SDK to the adapter base class. Each load method builds a MAX ad
 * object, sets options from the payload, attaches revenue and event listeners, reports the network
 * request, and then starts the MAX load. For banner, interstitial and rewarded ads, the load
 * starts only after an Amazon bid step calls back. Listener callbacks turn MAX events into
 * base-class notifications, looking up load-time tracking contexts in loadContexts and show-time
 * ones in showContexts by ad unit id. Show methods attach or present the loaded object and use up
 * the unit's bidPairs entry when they report the show call.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ads.mediation.AdBundleHelper;
import ads.mediation.AdInfoProvider;
import ads.mediation.AdSdkInit;
import ads.mediation.IdRes;
import ads.mediation.LayoutRes;
import ads.mediation.MaxAdUtil;

public class MaxAdapter extends MaxMediationAdapter {

    /**
     * Maps an ad unit id to the elapsedRealtime reading of its latest native load.
     * onNativeAdLoaded writes the entry and onNativeAdExpired removes it, so a second load of the
     * same unit overwrites the earlier time.
     */
    private final HashMap<String, Long> nativeLoadTimes = new HashMap<String, Long>();

    /**
     * Builds a new MaxAdView whose size depends on bannerSize. HEIGHT_LARGE gives an MREC fixed at
     * 300x250 dp; null or any other value gives a full-width banner with the standard or adaptive
     * banner height. MAX returns heights in dp, and they are converted to pixels for the layout
     * params.
     */
    private MaxAdView createBannerView(String adUnitId, @Nullable BannerSize bannerSize, Map<String, Object> payLoad) {
        Context context = getApplicationCtx();
        int height;
        MaxAdView bannerAdView;
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            bannerAdView = new MaxAdView(adUnitId, MaxAdFormat.MREC);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, 300), AppLovinSdkUtils.dpToPx(context, 250));
            bannerAdView.setLayoutParams(viewLayoutParams);
        } else {
            // When adaptive banners are switched off, the fixed banner height is used. Otherwise
            // the anchored adaptive height for the application context is used, and the view gets
            // a matching adaptive configuration.
            if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
                height = MaxAdFormat.BANNER.getSize().getHeight();
                bannerAdView = new MaxAdView(adUnitId);
            } else {
                height = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();
                MaxAdViewConfiguration config = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build();
                bannerAdView = new MaxAdView(adUnitId, config);
            }
            // Converts dp to pixels for the layout height; for example, 50 dp on a screen with
            // density 2.0 becomes 100 px.
            height = AppLovinSdkUtils.dpToPx(context, height);
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    height);
            bannerAdView.setLayoutParams(viewLayoutParams);
        }
        // Auto refresh is stopped, and this extra parameter lets the pause apply at once. New
        // banner content therefore arrives through the loadAd calls in loadBannerAd.
        bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        bannerAdView.stopAutoRefresh();
        MaxAdUtil.configureBannerView(context, bannerAdView);
        bannerAdView.setGravity(Gravity.CENTER);
        // Turning off auto retries is opt-in per payload, decided by MaxAdUtil. Every format in
        // this class sets the same extra parameter key for it.
        if (MaxAdUtil.isDisableAutoRetry(payLoad)) {
            bannerAdView.setExtraParameter("disable_auto_retries", "true");
            if(LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax", "disable banner auto retry, adUnitId:" + adUnitId);
            }
        }

        // In test mode the view carries a local extra flag. Interstitial and rewarded loads set
        // the same flag; app open and native loads do not.
        if (BaseMinovexAd.isTestMode()) {
            bannerAdView.setLocalExtraParameter("pm_test_mode", true);
        }
        return bannerAdView;
    }

    /**
     * Creates an empty native view from the layout resource passed as style. The binder finds the
     * title, body, icon, media, options and call-to-action views by their IdRes ids, so any layout
     * passed here needs those ids for render to fill them.
     */
    private MaxNativeAdView createNativeAdView(int style) {

        final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(style)
                .setTitleTextViewId(IdRes.adTitleTv)
                .setBodyTextViewId(IdRes.adDescTv)
                .setIconImageViewId(IdRes.adIconImg)
                .setMediaContentViewGroupId(IdRes.adMediaView)
                .setOptionsContentViewGroupId(IdRes.adChoicesContainer)
                .setCallToActionButtonId(IdRes.adBtn)
                .build();
        final MaxNativeAdView adView = new MaxNativeAdView(binder, getApplicationCtx());
        return adView;
    }

    /**
     * Keeps one MaxAdView per ad unit in loadedAds and reuses it on later loads. Listeners are
     * bound again on every call so that the callbacks capture this request's adContext and bidId
     * instead of the ones from the first load.
     */
    private MaxAdView getBannerAdView(String adUnitId, TrackingContext adContext, @Nullable BannerSize bannerSize, Map<String, Object> payLoad) {
        // The cast below assumes that whatever loadedAds holds under this unit id is a MaxAdView;
        // any other type there would throw ClassCastException.
        Object bannerView = loadedAds.get(adUnitId);
        MaxAdView bannerAdView;
        // The Amazon bid id comes from the payload for the banner type. The listeners bound below
        // capture it for every ad parameter bundle they build.
        String bidId = AmazonBidLoader.getBidId(AdType.BANNER, payLoad);
        if (bannerView == null) {
            LogUtil.i("ADSDK_ApplovinMax", "getBannerAdView create MaxAdView");
            // A new view is built from the first request's bannerSize and payload. Later calls
            // reuse the cached view even if they pass a different bannerSize.
            bannerAdView = createBannerView(adUnitId, bannerSize, payLoad);
            loadedAds.put(adUnitId, bannerAdView);
            bindBannerListeners(getApplicationCtx(), bannerAdView, adUnitId, adContext, bidId);
        } else {
            Context context = getApplicationCtx();
            bannerAdView = (MaxAdView) bannerView;
            bindBannerListeners(context, bannerAdView, adUnitId, adContext, bidId);
        }
        return bannerAdView;
    }

    /**
     * Looks up the unit's context in loadContexts. Despite its name, the load-success,
     * load-failure and expiry callbacks of every format use it.
     */
    private TrackingContext findBannerContext(String adUnitId) {
        return loadContexts.get(adUnitId);
    }

    /**
     * Looks up the unit's context in showContexts, for the revenue, click, close, reward and
     * display-failure callbacks.
     */
    private TrackingContext findAdContext(String adUnitId) {
        return showContexts.get(adUnitId);
    }

    @Override
    public void initSdk(Application context, String testId, Map<String, Object> payLoad, IInitListener initListener) {
        // Initialization is passed straight to AdSdkInit with the same arguments.
        AdSdkInit.init(context, testId, payLoad, initListener);
    }

    /**
     * Opens the MAX mediation debugger for the SDK instance tied to the given activity.
     */
    public static void showDebugger(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void loadBannerAd(String adUnitId, TrackingContext adContext, @Nullable BannerSize bannerSize, Map<String, Object> payLoad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "loadBannerAd：" + adUnitId);
        }

        // Getting the view rebinds its listeners with this request's bid id before any load
        // starts.
        MaxAdView bannerAdView = getBannerAdView(adUnitId, adContext, bannerSize, payLoad);
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "loadBannerAd bannerAdView address: " + bannerAdView.hashCode());
        }
        // The bid id is computed again from the same payload to start the Amazon banner bid.
        String bidId = AmazonBidLoader.getBidId(AdType.BANNER, payLoad);
        // The network request is reported before the bid step begins, so it always comes before
        // the MAX load.
        notifyNetworkRequest(adUnitId, adContext);
        // Whichever callback AmazonBidLoader invokes, loadAd follows. A bid response or bid error
        // is first attached as a local extra parameter, and onBidReady loads with neither.
        AmazonBidLoader.loadBannerBid(getApplicationCtx(), bidId, bannerSize, new AmazonBidLoader.AmazonBidCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                bannerAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                bannerAdView.loadAd();
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                bannerAdView.setLocalExtraParameter("amazon_ad_error", adError);
                bannerAdView.loadAd();
            }

            @Override
            public void onBidReady() {
                bannerAdView.loadAd();
            }
        });
    }

    /**
     * Replaces the revenue and event listeners on the view. The callbacks capture this request's
     * bidId, but they look up their tracking context by unit id only when each event arrives.
     */
    private void bindBannerListeners(Context appContext, MaxAdView bannerAdView, String adUnitId, TrackingContext adContext, String bidId) {
        bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            private void notifyRevenue(String adUnitId, MaxAd ad, String bidId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Banner onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                // Banner revenue is handed to AdRevenueDispatcher, keyed by unit id, instead of
                // being reported directly. showBanner calls markShown for the same unit, while the
                // other formats report revenue straight from their listeners.
                AdRevenueDispatcher.dispatch(adUnitId, () -> notifyRevenue(adUnitId, ad, bidId));
            }
        });
        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                // The view itself is passed as the loaded object. The MaxAd and bid id travel as a
                // Pair, alongside a cached bundle built from the same ad.
                handleAdLoaded(adUnitId, findBannerContext(adUnitId), bannerAdView, AdBundleHelper.buildCachedAdBundle(getApplicationCtx(), ad, bidId), new Pair<>(ad, bidId));
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Banner onLoad " + adUnitId);
                }
                // MaxAdUtil's banner configuration is applied after every load as well as when the
                // view is created.
                MaxAdUtil.configureBannerView(appContext, bannerAdView);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Banner onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Banner onAdLoadFailed " + error);
                }
                notifyLoadError(adUnitId, findBannerContext(adUnitId), MaxAdUtil.toLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Banner onAdDisplayFailed " + adUnitId);
                }
                // The show error carries both a mapped error and a detail record built from the
                // ad, the bid id and the raw MAX error.
                notifyShowError(adUnitId, findAdContext(adUnitId), MaxAdUtil.toShowError(error), MaxAdUtil.buildShowErrorInfo(ad, bidId, error));
            }

            @Override
            public void onAdExpanded(@NonNull MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd ad) {

            }
        });
    }

    @Override
    public MaxInterstitialAd loadInterstitialAd(String adUnitId, TrackingContext adContext, Map<String, Object> payLoad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "loadInterAd：" + adUnitId);
        }
        Context context = getApplicationCtx();

        // Bid id for the interstitial type. It feeds both the Amazon bid request and every ad
        // parameter bundle built in the callbacks below.
        String bidId = AmazonBidLoader.getBidId(AdType.INTERSTITIAL, payLoad);
        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId);
        MaxAdUtil.configureInterstitialAd(context, interstitialAd);
        if (MaxAdUtil.isDisableAutoRetry(payLoad)) {
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax", "disable inter auto retry, adUnitId:" + adUnitId);
            }
        }

        if (BaseMinovexAd.isTestMode()) {
            interstitialAd.setLocalExtraParameter("pm_test_mode", true);
        }

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            private void notifyRevenue(String adUnitId, MaxAd ad, String bidId) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                // Unlike banner revenue, interstitial revenue is reported immediately, without
                // AdRevenueDispatcher.
                notifyRevenue(adUnitId, ad, bidId);
            }
        });

        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                handleAdLoaded(adUnitId, findBannerContext(adUnitId), interstitialAd, AdBundleHelper.buildCachedAdBundle(getApplicationCtx(), ad, bidId), new Pair<>(ad, bidId));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayed " + adUnitId);
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdHidden " + adUnitId);
                // When the ad closes, the unit is removed from mRunningSet before the close is
                // reported.
                mRunningSet.remove(adUnitId);
                notifyAdClose(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdClicked " + adUnitId);
                notifyAdClick(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, findBannerContext(adUnitId), MaxAdUtil.toLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, findAdContext(adUnitId), MaxAdUtil.toShowError(error), MaxAdUtil.buildShowErrorInfo(ad, bidId, error));
            }
        });
        // Same bid-then-load order as banners: the request is reported, then whichever bid
        // callback runs attaches its result, if any, and calls loadAd.
        notifyNetworkRequest(adUnitId, adContext);
        AmazonBidLoader.loadInterstitialBid(getApplicationCtx(), bidId, new AmazonBidLoader.AmazonBidCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                interstitialAd.loadAd();
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                interstitialAd.loadAd();
            }

            @Override
            public void onBidReady() {
                interstitialAd.loadAd();
            }
        });
        return interstitialAd;
    }

    @Override
    public MaxAppOpenAd loadAppOpenAd(String adUnitId, TrackingContext adContext, Map<String, Object> payLoad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "loadAppOpenAd：" + adUnitId);
        }
        Context context = getApplicationCtx();
        final MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId);
        MaxAdUtil.configureAppOpenAd(context, appOpenAd);
        if (MaxAdUtil.isDisableAutoRetry(payLoad)) {
            appOpenAd.setExtraParameter("disable_auto_retries", "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax", "disable app open auto retry, adUnitId:" + adUnitId);
            }
        }

        appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdRevenuePaid " + adUnitId + " adValue：" + maxAd.getRevenue() + " Precision：" + maxAd.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), maxAd, null));
            }
        });

        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                handleAdLoaded(adUnitId, findBannerContext(adUnitId), appOpenAd, AdBundleHelper.buildCachedAdBundle(getApplicationCtx(), ad, null), new Pair<>(ad, ""));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdHidden " + adUnitId);
                }
                notifyAdClose(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, null));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, null));
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, findBannerContext(adUnitId), MaxAdUtil.toLoadError(maxError));
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, findAdContext(adUnitId), MaxAdUtil.toShowError(error), MaxAdUtil.buildShowErrorInfo(ad, null, error));
            }

        });
        notifyNetworkRequest(adUnitId, adContext);
        // Loading starts right after the network request is reported, with no bid step in between.
        appOpenAd.loadAd();
        return appOpenAd;
    }

    @Override
    public MaxRewardedAd loadRewardedAd(String adUnitId, TrackingContext adContext, Map<String, Object> payLoad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "loadRewardAd：" + adUnitId);
        }
        Context context = getApplicationCtx();
        String bidId = AmazonBidLoader.getBidId(AdType.REWARDED, payLoad);
        // getInstance returns the SDK's rewarded object for this unit id. The listeners and extras
        // set below therefore replace those from any earlier load of the same unit.
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId);
        MaxAdUtil.configureRewardedAd(context, rewardedAd);
        if (MaxAdUtil.isDisableAutoRetry(payLoad)) {
            rewardedAd.setExtraParameter("disable_auto_retries", "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax", "disable reward auto retry, adUnitId:" + adUnitId);
            }
        }
        if (BaseMinovexAd.isTestMode()) {
            rewardedAd.setLocalExtraParameter("pm_test_mode", true);
        }

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdRevenuePaid " + adUnitId + " adValue：" + maxAd.getRevenue() + " Precision：" + maxAd.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), maxAd, bidId));
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision：" + ad.getRevenuePrecision());
                }
                handleAdLoaded(adUnitId, findBannerContext(adUnitId), rewardedAd, AdBundleHelper.buildCachedAdBundle(getApplicationCtx(), ad, bidId), new Pair<>(ad, bidId));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdHidden " + adUnitId);
                }

                // As with interstitials, the unit is removed from mRunningSet when the ad is
                // hidden, before the close is reported.
                mRunningSet.remove(adUnitId);
                notifyAdClose(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError error) {
                LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdLoadFailed " + adUnitId);
                notifyLoadError(adUnitId, findBannerContext(adUnitId), MaxAdUtil.toLoadError(error));
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onAdDisplayFailed " + adUnitId);
                }
                notifyShowError(adUnitId, findAdContext(adUnitId), MaxAdUtil.toShowError(error), MaxAdUtil.buildShowErrorInfo(ad, bidId, error));
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "RewardedAd onUserRewarded " + adUnitId);
                }
                // The MAX reward event is reported as a completed rewarded video, using the show
                // context.
                notifyRewardedVideoCompleted(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, bidId));
            }
        });
        notifyNetworkRequest(adUnitId, adContext);
        // The rewarded load follows the same bid-then-load order; every bid callback ends in
        // loadAd.
        AmazonBidLoader.loadRewardedBid(getApplicationCtx(), bidId, new AmazonBidLoader.AmazonBidCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                rewardedAd.loadAd();
            }

            @Override
            public void onFailure(@NonNull AdError adError) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", adError);
                rewardedAd.loadAd();
            }

            @Override
            public void onBidReady() {
                rewardedAd.loadAd();
            }
        });
        return rewardedAd;
    }

    @Override
    public MaxNativeAdLoader loadNativeAd(String adUnitId, TrackingContext adContext, Map<String, Object> payLoad) {
        Context context = getApplicationCtx();
        final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId);
        MaxAdUtil.configureNativeAdLoader(context, nativeAdLoader);
        if (MaxAdUtil.isDisableAutoRetry(payLoad)) {
            nativeAdLoader.setExtraParameter("disable_auto_retries", "true");
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax", "disable native auto retry, adUnitId:" + adUnitId);
            }
        }

        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "Native onAdRevenuePaid " + adUnitId + "adValue：" + maxAd.getRevenue() + " Precision：" + maxAd.getRevenuePrecision());
                }
                notifyAdImpressionRevenue(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), maxAd, null));
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdLoaded " + adUnitId);
                }
                // Records the load time so that onNativeAdExpired can work out how long the ad
                // stayed loaded.
                nativeLoadTimes.put(adUnitId, SystemClock.elapsedRealtime());
                // The MaxAd is passed on as the loaded object, not the optional view from MAX. A
                // view is built and rendered only in showNativeAd.
                handleAdLoaded(adUnitId, findBannerContext(adUnitId), ad, AdBundleHelper.buildCachedAdBundle(getApplicationCtx(), ad, ""), new Pair<>(ad, ""));
            }

            @Override
            public void onNativeAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdLoadFailed " + adUnitId);
                }
                notifyLoadError(adUnitId, findBannerContext(adUnitId), MaxAdUtil.toLoadError(maxError));
            }

            @Override
            public void onNativeAdClicked(@NonNull MaxAd ad) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "native onAdClicked " + adUnitId);
                }
                notifyAdClick(adUnitId, findAdContext(adUnitId), MaxAdUtil.buildAdParams(getApplicationCtx(), ad, null));
            }

            @Override
            public void onNativeAdExpired(@NonNull MaxAd nativeAd) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax", "native onNativeAdExpired " + adUnitId);
                }
                // The expired ad is destroyed through its loader, and its load time is removed
                // from the map.
                nativeAdLoader.destroy(nativeAd);
                Long time = nativeLoadTimes.remove(adUnitId);
                // The duration is in elapsed-realtime milliseconds. An ad loaded at 10000 and
                // expired at 3610000 gives 3600000; if no time was recorded, it is 0.
                long duration = time != null ? SystemClock.elapsedRealtime() - time : 0;
                notifyExpired(adUnitId, findBannerContext(adUnitId), duration);
            }

        });
        notifyNetworkRequest(adUnitId, adContext);
        nativeAdLoader.loadAd();
        return nativeAdLoader;
    }

    @Override
    public void showInterstitial(String adUnitId, TrackingContext adContext, MaxInterstitialAd maxInterstitialAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "showInterAd: " + adUnitId);
        }
        // Interstitial and rewarded ads need the home activity. When it is null, the show error is
        // reported and the method returns before bidPairs is touched, so the cached load bundle
        // is kept.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // notifyCallAdShow runs before showAd and removes the unit's bidPairs entry, so each
        // stored entry feeds only one show report.
        notifyCallAdShow(adUnitId, adContext, false, AdBundleHelper.buildAdBundle(getApplicationCtx(), bidPairs.remove(adUnitId)));
        maxInterstitialAd.showAd(activity);
    }

    @Override
    public void showRewardedAd(String adUnitId, TrackingContext adContext, MaxRewardedAd maxRewardedAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "showRewardAd: " + adUnitId);
        }
        // Uses the same home-activity guard as showInterstitial. A null activity reports the show
        // error and leaves bidPairs untouched.
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId, com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        notifyCallAdShow(adUnitId, adContext, false, AdBundleHelper.buildAdBundle(getApplicationCtx(), bidPairs.remove(adUnitId)));
        maxRewardedAd.showAd(activity);
    }

    @Override
    public void showAppOpenAd(String adUnitId, TrackingContext adContext, MaxAppOpenAd maxAppOpenAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "showAppOpenAd: " + adUnitId);
        }
        // App open ads show through showAd() with no activity argument, so no home activity is
        // looked up or checked here.
        notifyCallAdShow(adUnitId, adContext, false, AdBundleHelper.buildAdBundle(getApplicationCtx(), bidPairs.remove(adUnitId)));
        maxAppOpenAd.showAd();

    }

    @Override
    public void showBanner(String adUnitId, TrackingContext adContext, MaxAdView bannerAdView, ViewGroup container) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "showBanner: " + adUnitId);
            LogUtil.i("ADSDK_ApplovinMax", "showBanner bannerAdView address: " + bannerAdView.hashCode());
        }
        // The banner and its container are made visible before attaching, because a hidden
        // container would keep the banner off screen.
        bannerAdView.setVisibility(View.VISIBLE);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }

        // The container is emptied first. If the banner was already inside it, the banner now has
        // no parent and the next check is skipped.
        container.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        // A view can have only one parent, and addView throws if it already has one. The old
        // parent is therefore cleared, and removeAllViews removes every child of that parent, not
        // just the banner.
        if (bannerAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAdView.getParent()).removeAllViews();
        }
        container.addView(bannerAdView, params);
        // The show call is reported after the view is attached. markShown then pairs with the
        // dispatch call in the banner revenue listener for the same unit.
        notifyCallAdShow(adUnitId, adContext, false, AdBundleHelper.buildAdBundle(getApplicationCtx(), bidPairs.remove(adUnitId)));
        AdRevenueDispatcher.markShown(adUnitId);
    }

    @Override
    public void showNativeAd(String adUnitId, TrackingContext adContext, MaxNativeAdLoader nativeAdLoader, MaxAd nativeAd, ViewGroup container, int layoutId) {
        // -100 asks for the default native banner layout for this device
        if (layoutId == -100) {
            // Tablets get the 90 layout and other devices get the 50 layout; any other layoutId is
            // used as given.
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                layoutId = LayoutRes.ad_max_native_banner_90;
            } else {
                layoutId = LayoutRes.ad_max_native_banner_50;
            }
        }
        // A new view is inflated for each show, and render fills it from the MaxAd. The render
        // time is measured in wall-clock milliseconds and used only for logging.
        MaxNativeAdView adView = createNativeAdView(layoutId);
        long t = System.currentTimeMillis();
        nativeAdLoader.render(adView, nativeAd);
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax", "render native ad cost time:" + (System.currentTimeMillis() - t));
        }

        // The rendered view replaces whatever the container held, and the container is made
        // visible before the show call is reported.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(adView);

        notifyCallAdShow(adUnitId, adContext, false, AdBundleHelper.buildAdBundle(getApplicationCtx(), bidPairs.remove(adUnitId)));
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Returns the set built by MaxAdUtil as it is.
        return MaxAdUtil.getAdShowActivitySet();
    }

    @Override
    public boolean runInitOnMainThread() {
        // Both thread flags answer false for this adapter.
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }

    @Override
    public Bundle getAdInfo(String adUnitId) {
        // Returns the wrapper's own info when the ready wrapper for the unit implements
        // AdInfoProvider. A missing wrapper or any other type gives an empty Bundle, never null.
        final CosmoAdWrapper adWrapper = readyAds.get(adUnitId);
        if (adWrapper instanceof AdInfoProvider) {
            return ((AdInfoProvider) adWrapper).getAdInfo(getApplicationCtx());
        }
        return new Bundle();
    }

    @Override
    public String getMediationVersion() {
        // getPlatformVersion returns the same literal string.
        return "13.2.0.72300";
    }

    @Override
    public String getPlatform() {
        return Mediation.MAX.name;
    }

    @Override
    public String getPlatformVersion() {
        return "13.2.0.72300";
    }

    @Override
    public boolean isValid(String adUnitId) {
        // A unit with no ready wrapper is invalid; otherwise the wrapper's own isValid decides.
        final CosmoAdWrapper adWrapper = readyAds.get(adUnitId);
        if (adWrapper == null) {
            return false;
        }
        return adWrapper.isValid();
    }
}

/*
 * Connects the Bigo ads SDK to the mediation framework inherited from BigoMediationAdapter. It
 * initializes the SDK, loads banner, interstitial, rewarded and native ads, shows them in views or
 * activities, and destroys them. Each load first reports a network or bidding request. The loaded
 * Ad then goes to onLoadAdReady for waterfall loads or onBiddingAdReady for bidding loads, and
 * failures go to the matching error notifier. The doLoad...Bidding methods take an Ad passed in
 * and mark it ready, and setBiddingResult reports win or loss on the ad kept in biddingAds. Show
 * paths attach listeners that forward impressions, clicks, closes, rewards and errors to the base
 * class, then report the show call.
 */
package com.minovex.adsdk.mediation.bigo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseBidResult;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import bigohelper.BigoAdHelper;
import bigohelper.BigoIds;
import bigohelper.BigoLayouts;
import bigohelper.InterstitialShowListener;
import bigohelper.LoadCallback;
import bigohelper.RewardShowListener;

import bigoloader.AdLoader;
import bigoloader.AdLoaderFactory;

import sg.bigo.ads.BigoAdSdk;
import sg.bigo.ads.ConsentOptions;
import sg.bigo.ads.ad.banner.BigoAdView;
import sg.bigo.ads.api.Ad;
import sg.bigo.ads.api.AdConfig;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.AdOptionsView;
import sg.bigo.ads.api.InterstitialAd;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.RewardVideoAd;

public class BigoAdapter extends BigoMediationAdapter {

    public static final int zeroCode = 0;

    /**
     * Destroys the ad through the Bigo type it is an instance of. A null or unrecognized object is
     * ignored.
     */
    @Override
    public void releaseAd(Object ad) {
        if (ad == null) {
            return;
        }
        // banner
        if (ad instanceof BigoAdView) {
            ((BigoAdView) ad).destroy();
        }
        // Interstitial Ad
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).destroy();
        }
        // Rewarded Video Ad
        if (ad instanceof RewardVideoAd) {
            ((RewardVideoAd) ad).destroy();
        }
        // native
        if (ad instanceof NativeAd) {
            ((NativeAd) ad).destroy();
        }
    }

    @Override
    public String getPlatform() {
        return Platform.BIGO.getName();
    }

    @Override
    public String getPlatformVersion() {
        // Fixed version string for the Bigo SDK; it is not read from the SDK at runtime.
        return "5.3.0.62000";
    }

    /**
     * Waterfall banner load. The network request is reported before the load begins. The result
     * arrives through loadBannerAdWithListener with isBidding false, ending in onLoadAdReady or
     * notifyLoadError.
     */
    @Override
    public void doLoadBanner(RequestAd requestAd, BannerSize bannerSize, Map<String, Object> map) {
        String adUnitId = requestAd.getUnitId();
        notifyNetworkRequest(adUnitId, requestAd.getAdRequestId());
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.BANNER);
        loadBannerAdWithListener(adLoader, adUnitId, requestAd.getAdRequestId(), bannerSize, false);
    }

    /**
     * Only Bigo Ad instances can expire. Any other object, including null (instanceof is false for
     * null), counts as ready.
     */
    @Override
    public boolean isAdReady(Object ad) {
        if (ad instanceof Ad) {
            return !((Ad) ad).isExpired();
        }
        return true;
    }

    /**
     * Builds the config with the app id and a debug flag that follows the SDK's log setting. It
     * records consent as granted for GDPR, CCPA, COPPA and LGPD before calling initialize. The
     * listener's onSuccess runs only from the initialize callback.
     */
    @Override
    public void initSdk(Application app, String appId, Map<String, Object> extra, IInitListener listener) {
        AdConfig adConfig = new AdConfig.Builder().setAppId(appId).setDebug(BaseMinovexAd.isShowLog()).build();
        BigoAdSdk.setUserConsent(app, ConsentOptions.GDPR, true);
        BigoAdSdk.setUserConsent(app, ConsentOptions.CCPA, true);
        BigoAdSdk.setUserConsent(app, ConsentOptions.COPPA, true);
        BigoAdSdk.setUserConsent(app, ConsentOptions.LGPD, true);
        BigoAdSdk.initialize(app, adConfig, () -> notifyInitSuccess(listener));
    }

    /**
     * The listener is invoked directly, so it must not be null. Logging happens after the listener
     * returns.
     */
    private static void notifyInitSuccess(IInitListener listener) {
        listener.onSuccess();
        LogUtil.i("ADSDK_BigoAdapter", "Bigo Init Successful");
    }

    /**
     * Takes an ad produced by an earlier bidding request. The network request is reported first,
     * even when the ad is null, which is then reported as a load failure. Otherwise BigoAdHelper
     * turns the ad's bid data into a Bundle, which is passed with the ad to onLoadAdReady.
     */
    @Override
    public void doLoadBannerBidding(RequestAd requestAd, Ad ad) {
        String adUnitId = requestAd.getUnitId();
        String requestId = requestAd.getAdRequestId();
        notifyNetworkRequest(adUnitId, requestId);
        if (ad == null) {
            notifyLoadError(adUnitId, requestId,
                    com.minovex.adsdk.common.util.AdError.AdLoadFail.createExtraMsgError("ad is null"));
            return;
        }

        Bundle bundle = BigoAdHelper.toBundle(ad);
        onLoadAdReady(ad, adUnitId, requestId, bundle);
    }

    /**
     * Starts a banner load with isBidding true, so the outcome goes to onBiddingAdReady or
     * notifyBiddingFail. The bidding request is reported after the load has been started.
     */
    @Override
    public void requestBannerBidding(RequestAd requestAd, BannerSize bannerSize) {
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.BANNER);
        loadBannerAdWithListener(adLoader, requestAd.getUnitId(), requestAd.getAdRequestId(), bannerSize, true);
        notifyBiddingRequest(requestAd.getUnitId(), requestAd.getAdRequestId());
    }

    /**
     * Waterfall interstitial load. The request ID is looked up per unit with getAdRequestId rather
     * than passed in as a RequestAd.
     */
    @Override
    public void doLoadInterstitial(String adUnitId) {
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        LogUtil.i("ADSDK_BigoAdapter", "doLoadInterstitialAd: " + adUnitId);
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.INTER);
        loadInterOrRewardAd(adLoader, adUnitId, false);
    }

    /**
     * Same flow as doLoadBannerBidding, except that every request ID is looked up per unit with
     * getAdRequestId.
     */
    @Override
    public void doLoadInterBidding(String adUnitId, Ad ad) {
        LogUtil.i("ADSDK_BigoAdapter", "loadInterBiddingAd: " + adUnitId);
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        if (ad == null) {
            notifyLoadError(adUnitId, getAdRequestId(adUnitId),
                    com.minovex.adsdk.common.util.AdError.AdLoadFail.createExtraMsgError("ad is null"));
            return;
        }
        onLoadAdReady(ad, adUnitId, getAdRequestId(adUnitId), BigoAdHelper.toBundle(ad));
    }

    /**
     * Uses the INTER loader with isBidding true; the outcome is routed by loadInterOrRewardAd.
     */
    @Override
    public void requestInterBidding(String adUnitId) {
        LogUtil.i("ADSDK_BigoAdapter", "doLoadInterstitialBiddingRequest: " + adUnitId);
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.INTER);
        loadInterOrRewardAd(adLoader, adUnitId, true);
        notifyBiddingRequest(adUnitId, getAdRequestId(adUnitId));
    }

    /**
     * Uses the unit id as the Bigo slot id. On success the interaction listener is attached before
     * onLoadAdReady, so impressions and clicks after display are forwarded. A native load always
     * passes an empty Bundle, with no bid data.
     */
    @Override
    public void doLoadNative(RequestAd requestAd) {
        String adUnitid = requestAd.getUnitId();
        String requestId = requestAd.getAdRequestId();
        notifyNetworkRequest(adUnitid, getAdRequestId(adUnitid));
        NativeAdRequest request = new NativeAdRequest.Builder().withSlotId(adUnitid).build();
        NativeAdLoader loader = new NativeAdLoader.Builder()
                .withAdLoadListener(new AdLoadListener<NativeAd>() {
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        setNativeInteractionListener(ad, adUnitid, requestId);
                        onLoadAdReady(ad, adUnitid, getAdRequestId(adUnitid), new Bundle());
                    }

                    @Override
                    public void onError(AdError adError) {
                        notifyLoadError(adUnitid, getAdRequestId(adUnitid), BigoAdHelper.toLoadError(adError));
                    }
                }).build();
        loader.loadAd(request);
    }

    /**
     * Maps native ad events to the base class. Errors become show failures, clicks are reported
     * with an empty Bundle, and impressions are reported as received. Open and close events are
     * ignored.
     */
    private void setNativeInteractionListener(NativeAd ad, String adUnitId, String requestId) {
        ad.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdError(AdError adError) {
                notifyShowError(adUnitId, requestId, com.minovex.adsdk.common.util.AdError.AdShowFail,
                        BigoAdHelper.toShowError(adError));
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {
                notifyAdClick(adUnitId, requestId, new Bundle());
            }

            @Override
            public void onAdImpression() {
                notifyAdShowReceived(adUnitId, requestId, true);
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Shares loadInterOrRewardAd with interstitials; only the REWARD loader type differs.
     */
    @Override
    public void doLoadRewardedVideo(String adUnitId) {
        LogUtil.i("ADSDK_BigoAdapter", "doLoadReward: " + adUnitId);
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.REWARD);
        loadInterOrRewardAd(adLoader, adUnitId, false);
    }

    /**
     * Same null check and bundle handling as doLoadInterBidding, applied to a rewarded ad.
     */
    @Override
    public void doLoadRewardBidding(String adUnitId, Ad ad) {
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        if (ad == null) {
            notifyLoadError(adUnitId, getAdRequestId(adUnitId),
                    com.minovex.adsdk.common.util.AdError.AdLoadFail.createExtraMsgError("ad is null"));
            return;
        }
        onLoadAdReady(ad, adUnitId, getAdRequestId(adUnitId), BigoAdHelper.toBundle(ad));
    }

    /**
     * Bidding load for a rewarded ad. The bidding request is reported after the load is started.
     */
    @Override
    public void requestRewardBidding(String adUnitId) {
        LogUtil.i("ADSDK_BigoAdapter", "doLoadReward bidding: " + adUnitId);
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.REWARD);
        loadInterOrRewardAd(adLoader, adUnitId, true);
        notifyBiddingRequest(adUnitId, getAdRequestId(adUnitId));
    }

    /**
     * Waterfall banner display. The impression bundle behaviour was fixed when the listener was
     * attached at load time.
     */
    @Override
    public void doShowBanner(String adUnitId, BigoAdView ad, ViewGroup bannerContainer) {
        LogUtil.i("ADSDK_BigoAdapter", "showBanner: " + adUnitId);
        showBannerInGroup(adUnitId, ad, bannerContainer, false);
    }

    /**
     * Looks up the bidding ad stored for the unit; with no ad or no bid object, nothing is
     * reported. A win sends the runner-up's eCPM and platform, so if the second bid was 1.2 from
     * another platform, notifyWin receives 1.2 and that platform. A loss first removes the unit
     * from mRunningSet, then sends the winner's eCPM and platform. Any throwable, including one
     * from a null bidResult, is caught and dropped, so callers never see an exception.
     */
    @Override
    public void setBiddingResult(String unitId, boolean result, ResponseBidResult bidResult) {
        try {
            Ad ad = BigoMediationAdapter.biddingAds.get(unitId);
            if (ad == null || ad.getBid() == null) {
                return;
            }

            if (result) {
                ad.getBid().notifyWin(bidResult.getSecondEcpm(), bidResult.getSecondPlatform());
            } else {
                mRunningSet.remove(unitId);
                ad.getBid().notifyLoss(bidResult.getWinEcpm(), bidResult.getWinPlatform(), 101);
            }

            LogUtil.i("ADSDK_BigoAdapter", "setBiddingResult：adUnitId：" + unitId + " result：" + result + " WinPlatform：" + bidResult.getWinPlatform()
                    + " WinEcpm：" + bidResult.getWinEcpm() + " SecondPlatform: " + bidResult.getSecondPlatform() + " SecondEcpm: " + bidResult.getSecondEcpm());
        } catch (Throwable e) {
        }
    }

    /**
     * For bidding banners, the bid bundle on impression comes from the listener attached in the
     * bidding load branch, not from this call.
     */
    @Override
    public void doShowBannerBidding(String adUnitId, BigoAdView ad, ViewGroup bannerContainer) {
        LogUtil.i("ADSDK_BigoAdapter", "doShowBannerBiddingAd: " + adUnitId);
        showBannerInGroup(adUnitId, ad, bannerContainer, true);
    }

    /**
     * Waterfall interstitial display; impressions are reported without the bid bundle.
     */
    @Override
    public void doShowInterstitial(String adUnitId, InterstitialAd ad) {
        LogUtil.i("ADSDK_BigoAdapter", "doShowInterstitialAd: " + adUnitId);
        showInterstitialWithListener(adUnitId, ad, false);
    }

    /**
     * Bidding interstitial display; the impression report carries the ad's bid bundle.
     */
    @Override
    public void doShowInterstitialBidding(String adUnitId, InterstitialAd ad) {
        LogUtil.i("ADSDK_BigoAdapter", "doShowInterstitialAd: " + adUnitId);
        showInterstitialWithListener(adUnitId, ad, true);
    }

    @Override
    public void doShowNative(String unitId, NativeAd ad, ViewGroup adContainer, int layoutId) {
        int adLayoutId = layoutId;
        // -100 selects the built-in native banner layout for the device type
        if (adLayoutId == -100) {
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                adLayoutId = BigoLayouts.bigo_native_banner_90;
            } else {
                adLayoutId = BigoLayouts.bigo_native_banner_50;
            }
        }

        // The cast needs the inflated layout's root to be a RelativeLayout. Inflating with
        // attachToRoot false leaves the view detached, so it is added to adContainer by hand
        // below.
        RelativeLayout container = (RelativeLayout) ((LayoutInflater) adContainer.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(adLayoutId, adContainer, false);
        MediaView mediaView = container.findViewById(BigoIds.adMediaView);
        ImageView ivIcon = container.findViewById(BigoIds.adIconImg);
        AdOptionsView adOptionsView = container.findViewById(BigoIds.adChoicesContainer);
        // The AdOptionsView is forced visible whatever visibility the layout declares.
        adOptionsView.setVisibility(View.VISIBLE);
        TextView title = container.findViewById(BigoIds.adTitleTv);
        title.setTag(2);
        title.setText(ad.getTitle());

        TextView description = container.findViewById(BigoIds.adDescTv);
        description.setTag(6);
        description.setText(ad.getDescription());

        Button cta = container.findViewById(BigoIds.adBtn);
        cta.setTag(7);
        cta.setText(ad.getCallToAction());
        // Registers the whole inflated container with its media, icon and options views, and the
        // title, description and call-to-action views as the clickable assets.
        ad.registerViewForInteraction(container, mediaView, ivIcon, adOptionsView, Arrays.asList(new View[]{title, description, cta}));

        // Clears earlier content so that only this native ad stays in the container.
        adContainer.removeAllViews();
        adContainer.addView(container);
        // Reports the show call once the view is attached. The impression itself is reported later
        // by the native interaction listener.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Waterfall rewarded display; impressions are reported without the bid bundle.
     */
    @Override
    public void doShowRewardedVideo(String adUnitId, RewardVideoAd ad) {
        LogUtil.i("ADSDK_BigoAdapter", "doShowRewardAd: " + adUnitId);
        showRewardWithListener(adUnitId, ad, false);
    }

    /**
     * Bidding rewarded display; the impression report carries the ad's bid bundle.
     */
    @Override
    public void doShowRewardedVideoBidding(String adUnitId, RewardVideoAd ad) {
        LogUtil.i("ADSDK_BigoAdapter", "doShowRewardBiddingAd: " + adUnitId);
        showRewardWithListener(adUnitId, ad, true);
    }

    /**
     * loadAd banner ad
     *
     * @param bannerSize Ad size
     */
    private void loadBannerAdWithListener(AdLoader adLoader, String adunitId, String requestId, BannerSize bannerSize, boolean isBidding) {
        // Bidding loads go to onBiddingAdReady with the ad's bid bundle. Both branches attach the
        // interaction listener to a BigoAdView, and only the waterfall branch rejects other ad
        // types.
        adLoader.loadBanner(adunitId, bannerSize, new LoadCallback() {

            @Override
            public void onAdLoaded(Ad ad) {
                if (isBidding) {
                    if (ad instanceof BigoAdView) {
                        setBannerInteractionListener((BigoAdView) ad, adunitId, requestId, true);
                    }
                    onBiddingAdReady(ad, adunitId, requestId, BigoAdHelper.toBundle(ad));
                    return;
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_BigoAdapter", "banner onAdLoaded: " + adunitId);
                }
                if (ad instanceof BigoAdView) {
                    // isBidding is always false on this path, so this banner's impressions are
                    // reported without the bid bundle.
                    setBannerInteractionListener((BigoAdView) ad, adunitId, requestId, isBidding);
                    onLoadAdReady(ad, adunitId, requestId, new Bundle());
                } else {
                    // Only a BigoAdView can be shown through doShowBanner, so any other loaded
                    // type is reported as a load failure.
                    notifyLoadError(adunitId, requestId,
                            com.minovex.adsdk.common.util.AdError.AdLoadFail.createExtraMsgError("internal error"));
                }
            }

            // Bidding failures are mapped with toBiddingError and waterfall failures with
            // toLoadError, so each reaches a different notifier.
            @Override
            public void onAdLoadFailed(AdError adError) {
                if (isBidding) {
                    notifyBiddingFail(adunitId, requestId, BigoAdHelper.toBiddingError(adError));
                    return;
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_BigoAdapter", "InterstitialAd onAdLoadFailed: " + adunitId);
                }
                notifyLoadError(adunitId, requestId, BigoAdHelper.toLoadError(adError));

            }
        });
    }

    /**
     * Shared load path for interstitial and rewarded ads; the AdLoader passed in decides the
     * format. Bidding results carry the bid bundle to onBiddingAdReady, while waterfall results
     * pass an empty Bundle. getAdRequestId is called inside each callback, so the ID used is the
     * unit's ID when the callback runs, not when the load started.
     */
    private void loadInterOrRewardAd(AdLoader adLoader, String adUnitId, boolean isBidding) {
        adLoader.load(adUnitId, new LoadCallback() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (isBidding) {
                    LogUtil.i("ADSDK_BigoAdapter", "onBiddingRequest suc: " + adUnitId);
                    onBiddingAdReady(ad, adUnitId, getAdRequestId(adUnitId), BigoAdHelper.toBundle(ad));
                    return;
                }
                LogUtil.i("ADSDK_BigoAdapter", " onAdLoaded: " + adUnitId);
                Bundle bundle = new Bundle();
                onLoadAdReady(ad, adUnitId, getAdRequestId(adUnitId), bundle);
            }


            @Override
            public void onAdLoadFailed(AdError adError) {
                if (isBidding) {
                    LogUtil.i("ADSDK_BigoAdapter", "onBiddingRequest fail: " + adUnitId);
                    notifyBiddingFail(adUnitId, getAdRequestId(adUnitId), BigoAdHelper.toBiddingError(adError));
                    return;
                }
                LogUtil.i("ADSDK_BigoAdapter", "onAdLoadFailed: " + adUnitId);
                notifyLoadError(adUnitId, getAdRequestId(adUnitId), BigoAdHelper.toLoadError(adError));
            }

        });
    }

    /**
     * Clicks go to reportAdClick and errors to notifyShowError. On impression, a bidding banner
     * builds its bid bundle from the ad at that moment, while a waterfall banner reports without
     * one. Open and close events are ignored.
     */
    public void setBannerInteractionListener(BigoAdView ad, String adUnitId, String requestId, boolean isBidding) {
        ad.setAdInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtil.i("ADSDK_BigoAdapter", "onAdClicked: " + adUnitId);
                reportAdClick(adUnitId, requestId);
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtil.i("ADSDK_BigoAdapter", "onAdError: " + adUnitId);
                notifyShowError(adUnitId, requestId, com.minovex.adsdk.common.util.AdError.AdShowFail,
                        BigoAdHelper.toShowError(adError));
            }

            @Override
            public void onAdImpression() {
                LogUtil.i("ADSDK_BigoAdapter", "onAdImpression: " + adUnitId);
                if (isBidding) {
                    notifyAdShowReceived(adUnitId, requestId, true, BigoAdHelper.toBundle(ad));
                } else {
                    notifyAdShowReceived(adUnitId, requestId, true);
                }

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    /**
     * Builds a new set on every call, so a caller can modify it without changing later results. It
     * holds the fully qualified class names of Bigo SDK activities.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("sg.bigo.ads.ad.splash.AdSplashActivity");
        set.add("sg.bigo.ads.ad.splash.LandscapeAdSplashActivity");
        set.add("sg.bigo.ads.controller.form.AdFormActivity");
        set.add("sg.bigo.ads.api.AdActivity");
        set.add("sg.bigo.ads.api.PopupAdActivity");
        set.add("sg.bigo.ads.api.LandingStyleableActivity");
        set.add("sg.bigo.ads.api.LandscapeAdActivity");
        set.add("sg.bigo.ads.api.CompanionAdActivity");
        set.add("sg.bigo.ads.api.LandscapeCompanionAdActivity");
        set.add("sg.bigo.ads.core.mraid.MraidVideoActivity");

        return set;
    }

    /**
     * Makes the ad and the container visible and clears the container. It then detaches the ad
     * from any current parent, because a view that still has a parent cannot be added to another.
     * Clearing that parent also removes its other children. The ad is added with MATCH_PARENT
     * width (-1) and WRAP_CONTENT height (-2), centered.
     */
    private void showBannerInGroup(String adUnitId, BigoAdView ad, ViewGroup bannerContainer, boolean isBidding) {
        ad.setVisibility(View.VISIBLE);
        if (bannerContainer.getVisibility() != View.VISIBLE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }

        bannerContainer.removeAllViews();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER);
        ViewParent parent = ad.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        bannerContainer.addView(ad, param);
        // Reports the show call only; the impression is reported later by the banner's interaction
        // listener.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    /**
     * Needs the home activity. Without one, the show fails at once with the unit id only, and no
     * listener is attached. The bid bundle is built before showing but is sent on impression only
     * for bidding shows. Rewards and closes each report with an empty Bundle.
     */
    private void showRewardWithListener(String adUnitId, RewardVideoAd ad, boolean isBidding) {
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(adUnitId,
                    com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.REWARD);
        Bundle bundle = BigoAdHelper.toBundle(ad);
        adLoader.show(activity, ad, new RewardShowListener() {
            @Override
            public void onAdImpression() {
                if (isBidding) {
                    notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), true, bundle);
                } else {
                    notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), true);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                notifyShowError(adUnitId, getAdRequestId(adUnitId), com.minovex.adsdk.common.util.AdError.AdShowFail,
                        BigoAdHelper.toShowError(adError));
            }

            @Override
            public void onAdRewarded() {
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdClosed() {
                notifyAdClose(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdClicked() {
                reportAdClick(adUnitId, getAdRequestId(adUnitId));
            }
        });
        // Runs after adLoader.show returns, separately from the impression reported by the
        // listener.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
    }

    /**
     * Same flow as showRewardWithListener, without a reward callback. The extras bundle is built
     * once before showing and is reused for the bidding impression report.
     */
    private void showInterstitialWithListener(String unitId, InterstitialAd ad, boolean isBidding) {
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(unitId,
                    com.minovex.adsdk.common.util.AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        AdLoader adLoader = AdLoaderFactory.getLoader(AdLoaderFactory.AdType.INTER);
        Bundle extras = BigoAdHelper.toBundle(ad);
        adLoader.show(activity, ad, new InterstitialShowListener() {
            @Override
            public void onAdImpression() {
                if (isBidding) {
                    notifyAdShowReceived(unitId, getAdRequestId(unitId), true, extras);
                } else {
                    notifyAdShowReceived(unitId, getAdRequestId(unitId), true);
                }

            }

            @Override
            public void onAdError(AdError adError) {
                notifyShowError(unitId, getAdRequestId(unitId), com.minovex.adsdk.common.util.AdError.AdShowFail,
                        BigoAdHelper.toShowError(adError));

            }

            @Override
            public void onAdClosed() {
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());

            }

            @Override
            public void onAdClicked() {
                reportAdClick(unitId, getAdRequestId(unitId));
            }
        });
        // Reports the show call after adLoader.show returns; closes and impressions are reported
        // by the listener.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }
}

/*
 * Connects the in-house LiteAdSDK to the mediation layer: it configures and starts that SDK, loads
 * banner, interstitial and rewarded ads, shows them, and turns SDK callbacks into the inherited
 * notify* calls. Each load creates an SDK ad object and attaches load, revenue and expiry
 * listeners (plus show listeners for banners). It then reports the network request and starts
 * loading. A successful load builds an info bundle and hands a TrackedAdWrapper to handleAdLoaded.
 * Loaded ads are tracked per placement in the inherited loadedAds map, which getAdInfo and every
 * load callback read. Interstitial and rewarded show listeners are attached only at show time,
 * just before the ad is shown on the home activity.
 */
package com.minovex.adsdk.mediation.inhouse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.ViewGroup;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.LiteAdSDK;
import com.minovex.adsdk.inhouse.OnInitListener;
import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.AdRevenue;
import com.minovex.adsdk.inhouse.ads.BannerAd;
import com.minovex.adsdk.inhouse.ads.InterstitialAd;
import com.minovex.adsdk.inhouse.ads.LiteAd;
import com.minovex.adsdk.inhouse.ads.RewardItem;
import com.minovex.adsdk.inhouse.ads.RewardedAd;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;
import com.minovex.adsdk.inhouse.ads.listener.OnRewardedAdShowListener;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import ads.tracking.AdBundles;
import ads.tracking.TrackedAdWrapper;

public class InHouseAdapter extends InHouseMediationAdapter {

    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = "ADSDK_InHouseAdapter";

    @Override
    public String getPlatform() {
        return Mediation.IN_HOUSE.name;
    }

    /**
     * Returns the same fixed string as getMediationVersion; change both together.
     */
    @Override
    public String getPlatformVersion() {
        return "1.2.2.0.72300";
    }

    @Override
    public String getMediationVersion() {
        return "1.2.2.0.72300";
    }

    /**
     * Returns an empty Bundle when the placement has no entry in loadedAds. Otherwise it builds
     * the full bundle from the wrapped ad, passing null to AdBundles.buildFullBundle if the stored
     * wrapper itself is null.
     */
    @Override
    public Bundle getAdInfo(String placementId) {
        if (loadedAds.containsKey(placementId)) {
            TrackedAdWrapper wrapper = loadedAds.get(placementId);
            return AdBundles.buildFullBundle(wrapper != null ? wrapper.getAd() : null);
        }
        return new Bundle();
    }

    /**
     * Builds a fresh HashSet on each call, so a caller that edits the result does not affect later
     * calls. It holds fully qualified activity class names from third-party ad SDKs, grouped under
     * the per-network comments. Because it is a set, a name added twice collapses to one entry.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> activitySet = new HashSet<>();
        // five
        activitySet.add("com.five_corp.ad.AdActivity");
        activitySet.add("com.five_corp.ad.AdReportDialogActivity");
        // pubmatic
        activitySet.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        activitySet.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        activitySet.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        // chartboost
        activitySet.add("com.chartboost.sdk.view.CBImpressionActivity");
        activitySet.add("com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity");
        activitySet.add("com.chartboost.sdk.view.FullscreenAdActivity");
        // pangle
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTCeilingLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageLink2Activity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdTransActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity");
        activitySet.add("com.bytedance.sdk.openadsdk.activity.TTAdActivity");
        // inmobi
        activitySet.add("com.inmobi.ads.rendering.InMobiAdActivity");
        // bidmachine
        activitySet.add("io.bidmachine.nativead.view.VideoPlayerActivity");
        activitySet.add("io.bidmachine.rendering.ad.fullscreen.FullScreenActivity");
        activitySet.add("io.bidmachine.rendering.ad.view.ExpandActivity");
        activitySet.add("io.bidmachine.iab.mraid.MraidActivity");
        activitySet.add("io.bidmachine.iab.vast.activity.VastActivity");

        // admob
        activitySet.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        activitySet.add("com.google.android.gms.common.api.GoogleApiActivity");
        activitySet.add("com.google.android.gms.ads.AdActivity");
        activitySet.add("com.google.android.gms.ads.OutOfContextTestingActivity");
        activitySet.add("com.google.android.gms.ads.NotificationHandlerActivity");
        //bigo
        activitySet.add("sg.bigo.ads.ad.splash.AdSplashActivity");
        activitySet.add("sg.bigo.ads.ad.splash.LandscapeAdSplashActivity");
        activitySet.add("sg.bigo.ads.controller.form.AdFormActivity");
        activitySet.add("sg.bigo.ads.api.AdActivity");
        activitySet.add("sg.bigo.ads.api.PopupAdActivity");
        activitySet.add("sg.bigo.ads.api.LandingStyleableActivity");
        activitySet.add("sg.bigo.ads.api.LandscapeAdActivity");
        activitySet.add("sg.bigo.ads.api.CompanionAdActivity");
        activitySet.add("sg.bigo.ads.api.LandscapeCompanionAdActivity");
        activitySet.add("sg.bigo.ads.core.mraid.MraidVideoActivity");
        //fyber
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        activitySet.add("com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity");
        activitySet.add("com.fyber.inneractive.sdk.activities.FyberReportAdActivity");
        //vallania
        activitySet.add("com.vallania.sdk.flow.components.AdActivity");
        //mintegral
        activitySet.add("com.mbridge.msdk.activity.MBCommonActivity");
        activitySet.add("com.mbridge.msdk.out.LoadingActivity");
        activitySet.add("com.mbridge.msdk.reward.player.MBRewardVideoActivity");
        return activitySet;
    }

    /**
     * A null or empty map is only logged, and the SDK config is left as it was. Otherwise the
     * value under the "config" key is turned into a String with toString and passed to
     * LiteAdSDK.updateConfig.
     */
    @Override
    public void updateConfig(Map<String, Object> config) {
        if (config == null || config.isEmpty()) {
            LogUtil.e(TAG, "config error");
            return;
        }
        LiteAdSDK.updateConfig(config.get("config").toString());
    }

    /**
     * The steps run in this order: build and apply the SDK options, check for the "config" key,
     * optionally disable adaptive banners, push the config string, then call init. The adapter
     * listener hears the init result either at once (missing config) or through the SDK's init
     * callback.
     */
    @Override
    public void initSdk(Application application, String appId, Map<String, Object> config, IInitListener adapterInitListener) {

        // The test and mute flags come from the config map through AdBundles.toBoolean. The debug
        // and full-log flags follow LogUtil.isShowLog, and the US privacy values come from
        // UserPrivacyConfig. The user, GDPR and LGPD consent flags are fixed to true and COPPA to
        // false, whatever the config holds.
        AdOptions options = new AdOptions.Builder(application)
                .setDebug(LogUtil.isShowLog())
                .setTestMode(AdBundles.toBoolean(config.get("isTestMode")))
                .setAdMute(AdBundles.toBoolean(config.get("isAdMute")))
                .setPrintFullLog(LogUtil.isShowLog())
                .setUSPrivacyAgreed(UserPrivacyConfig.isUSPrivacyAgreed())
                .setUserConsent(true)
                .setGDPRConsent(true)
                .setCoppa(false)
                .setCCPAString(UserPrivacyConfig.getIABUSPrivacyString())
                .setLGPDConsent(true)
                .build();
        // Options are applied before the "config" key is checked, so they stay set on the SDK even
        // when initialisation stops just below.
        LiteAdSDK.setOptions(options);
        // Without a "config" entry the listener gets AdapterInitFail with the message "config is
        // null", called directly on the current thread, and LiteAdSDK.init is never reached.
        if (!config.containsKey("config")) {
            adapterInitListener.onError(AdError.AdapterInitFail.createExtraMsgError("config is null"));
            return;
        }

        // Called before init, and only when AdaptiveBannerUtil reports adaptive banners as
        // disabled; otherwise the SDK's own setting is left alone.
        if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
            LiteAdSDK.disableAdaptiveBanner();
        }

        // The config string is handed to the SDK before init is called.
        LiteAdSDK.updateConfig(config.get("config").toString());
        // Each call generates a new random UUID string as the first init argument, so repeated
        // initSdk calls never pass the same value.
        LiteAdSDK.init(UUID.randomUUID().toString(), new OnInitListener() {
            @Override
            public void onInitSuccess() {
                LogUtil.e(TAG, "init sdk success");
                // Success and failure both reach the adapter listener through
                // ThreadUtils.runOnUiThread rather than directly on the thread the SDK calls back
                // on.
                ThreadUtils.runOnUiThread(() -> adapterInitListener.onSuccess());
            }

            @Override
            public void onInitFailed(SDKError reason) {
                // The SDKError message is wrapped into an AdapterInitFail error; the log line runs
                // after the callback has been posted.
                ThreadUtils.runOnUiThread(() ->
                        adapterInitListener.onError(AdError.AdapterInitFail.createExtraMsgError(reason.getMessage()))
                );
                LogUtil.e(TAG, "init sdk failed error:" + reason.getMessage());
            }
        });
    }

    /**
     * The request id comes from trackingContext.getAdRequestId(), whereas the interstitial and
     * rewarded loads take it as a parameter. The BannerSize is converted to the SDK's own size
     * type by AdBundles.toBannerSize.
     */
    @Override
    public void loadBannerAd(String placement, TrackingContext trackingContext, BannerSize size, Map<String, Object> config) {
        BannerAd bannerAd = new BannerAd(placement, AdBundles.toBannerSize(size));
        bannerAd.setAdLoadListener(new OnAdLoadListener() {
            @Override
            public void onAdLoaded(LiteAd ad) {
                // checkCurrentCache receives whatever loadedAds holds for this placement (null
                // when nothing is stored) together with the new ad. Its Bundle becomes the ad
                // info, and its Boolean is passed unchanged as the last argument of
                // handleAdLoaded.
                Pair<Boolean, Bundle> pair = AdBundles.checkCurrentCache(loadedAds.get(placement), ad);
                Bundle adInfo = pair.second;
                // The same six extra keys (hit index plus five original_* ids) are written in all
                // three load paths; keep them in step when adding or renaming one.
                adInfo.putInt("wf_hit_index", ad.getWfHitIndex());

                adInfo.putString("original_plan_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanId()));
                adInfo.putString("original_strategy_id",
                        AdBundles.valueOrVoid(ad.getOriginalStrategyId()));
                adInfo.putString("original_domain_id",
                        AdBundles.valueOrVoid(ad.getOriginalDomainId()));
                adInfo.putString("original_plan_group_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupId()));
                adInfo.putString("original_plan_group_condition_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupConditionId()));

                // The wrapper holds the BannerAd created above, not the LiteAd passed to this
                // callback, so later show and notify calls work on the banner object itself.
                handleAdLoaded(new TrackedAdWrapper(trackingContext, bannerAd), placement, trackingContext.getAdRequestId(), adInfo, pair.first);
                LogUtil.i(TAG, "Banner onLoad " + placement);
            }

            @Override
            public void onAdLoadFailed(int adErrorCode, String msg) {
                LogUtil.i(TAG, "Banner onAdLoadFailed " + msg);
                // Banner load failures keep the SDK's numeric error code through
                // createNetworkError. The interstitial and rewarded paths build AdLoadFail from
                // the message alone.
                notifyLoadError(placement, trackingContext, AdBundles.createNetworkError(adErrorCode, msg));
            }
        });

        // Banner show callbacks are registered at load time, unlike interstitial and rewarded ads,
        // whose show listeners are set in their show methods. Impression and close are no-ops;
        // impression revenue arrives through the revenue listener instead.
        bannerAd.setAdShowListener(new OnAdShowListener() {

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {
                LogUtil.i(TAG, "Banner onAdClicked " + placement);
                notifyAdClick(placement, trackingContext, AdBundles.buildFullBundle(bannerAd));
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdShowError(SDKError reason) {
                LogUtil.i(TAG, "Banner onAdDisplayFailed " + placement);
                // The show error is reported twice over: once as a mediation error built from the
                // SDKError, and once as an error bundle that also carries the banner's details.
                notifyShowError(placement, trackingContext, AdBundles.createMediationError(reason), AdBundles.buildErrorBundle(bannerAd, reason));
            }
        });
        bannerAd.setAdRevenueListener(adRevenue -> {
            onBannerRevenuePaid(placement, trackingContext, bannerAd, adRevenue);
        });
        bannerAd.setAdExpiredListener(ad -> onBannerExpired(placement, trackingContext, ad));
        // All listeners are attached before the network request is reported and loadAd starts, so
        // any callback fired during loading finds them in place.
        notifyNetworkRequest(placement, trackingContext);
        bannerAd.loadAd(trackingContext.getAdRequestId());
    }

    /**
     * The adRequestId parameter is used both for loadAd and for handleAdLoaded.
     */
    @Override
    public void loadInterstitialAd(String placement, TrackingContext trackingContext, String adRequestId) {

        LogUtil.i(TAG, "loadInterstitialAd：" + placement);
        InterstitialAd interstitialAd = new InterstitialAd(placement);
        interstitialAd.setAdRevenueListener(adRevenue -> {
            onInterstitialRevenuePaid(placement, trackingContext, interstitialAd, adRevenue);
        });
        interstitialAd.setAdLoadListener(new OnAdLoadListener() {
            @Override
            public void onAdLoaded(LiteAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdLoaded " + placement + " adValue：" + ad.getAdRevenue().getValue() + " precision：");

                Pair<Boolean, Bundle> pair = AdBundles.checkCurrentCache(loadedAds.get(placement), ad);
                Bundle adInfo = pair.second;
                adInfo.putInt("wf_hit_index", ad.getWfHitIndex());

                adInfo.putString("original_plan_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanId()));
                adInfo.putString("original_strategy_id",
                        AdBundles.valueOrVoid(ad.getOriginalStrategyId()));
                adInfo.putString("original_domain_id",
                        AdBundles.valueOrVoid(ad.getOriginalDomainId()));
                adInfo.putString("original_plan_group_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupId()));
                adInfo.putString("original_plan_group_condition_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupConditionId()));

                // The wrapper holds the InterstitialAd object, which showInterstitialAd later
                // receives.
                handleAdLoaded(new TrackedAdWrapper(trackingContext, interstitialAd), placement, adRequestId, adInfo, pair.first);
            }

            @Override
            public void onAdLoadFailed(int reason, String msg) {
                LogUtil.i(TAG, "InterstitialAd onError: " + msg);
                // The SDK's integer reason is not forwarded; only the message text reaches
                // AdLoadFail.
                notifyLoadError(placement, trackingContext, AdError.AdLoadFail.createExtraMsgError(msg));
            }
        });
        // Expiry is reported with the ad's cached age; see onInterstitialExpired.
        interstitialAd.setAdExpiredListener(ad -> onInterstitialExpired(placement, trackingContext, ad));
        notifyNetworkRequest(placement, trackingContext);
        interstitialAd.loadAd(adRequestId);
    }

    /**
     * Mirrors loadInterstitialAd step for step, with a RewardedAd and the rewarded revenue and
     * expiry handlers.
     */
    @Override
    public void loadRewardedAd(String placement, TrackingContext trackingContext, String adRequestId) {

        LogUtil.i(TAG, "loadRewardedVideoAd：" + placement);
        RewardedAd rewardedAd = new RewardedAd(placement);
        rewardedAd.setAdRevenueListener(adRevenue -> {
            onRewardedRevenuePaid(placement, trackingContext, rewardedAd, adRevenue);
        });
        rewardedAd.setAdLoadListener(new OnAdLoadListener() {
            @Override
            public void onAdLoaded(LiteAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdLoaded " + placement + " adValue：" + ad.getAdRevenue() + " precision：");
                Pair<Boolean, Bundle> pair = AdBundles.checkCurrentCache(loadedAds.get(placement), ad);
                Bundle adInfo = pair.second;
                adInfo.putInt("wf_hit_index", ad.getWfHitIndex());

                adInfo.putString("original_plan_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanId()));
                adInfo.putString("original_strategy_id",
                        AdBundles.valueOrVoid(ad.getOriginalStrategyId()));
                adInfo.putString("original_domain_id",
                        AdBundles.valueOrVoid(ad.getOriginalDomainId()));
                adInfo.putString("original_plan_group_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupId()));
                adInfo.putString("original_plan_group_condition_id",
                        AdBundles.valueOrVoid(ad.getOriginalPlanGroupConditionId()));

                // The wrapper holds the RewardedAd object, which showRewardedAd later receives.
                handleAdLoaded(new TrackedAdWrapper(trackingContext, rewardedAd), placement, adRequestId, adInfo, pair.first);
            }

            @Override
            public void onAdLoadFailed(int reason, String msg) {
                LogUtil.i(TAG, "InterstitialAd onError: " + msg);
                notifyLoadError(placement, trackingContext, AdError.AdLoadFail.createExtraMsgError(msg));
            }
        });
        rewardedAd.setAdExpiredListener(ad -> onRewardedExpired(placement, trackingContext, ad));
        notifyNetworkRequest(placement, trackingContext);
        rewardedAd.loadAd(adRequestId);
    }

    /**
     * notifyCallAdShow fires before showAd. Any Throwable from showAd is caught and reported as
     * AdShowFail "banner show error" with an empty bundle. Click and show-error events after that
     * come from the listeners attached in loadBannerAd.
     */
    @Override
    public void showBannerAd(String placement, TrackingContext trackingContext, ViewGroup container, BannerAd bannerAd) {
        notifyCallAdShow(placement, trackingContext, false, AdBundles.buildFullBundle(bannerAd));
        try {
            bannerAd.showAd(container, -100);
        } catch (Throwable throwable) {
            notifyShowError(placement, trackingContext, AdError.AdShowFail.createExtraMsgError("banner show error"), new Bundle());
        }
    }

    /**
     * The show listener is replaced on every call before the ad is shown, so callbacks from this
     * show are reported with this call's placement and tracking context.
     */
    @Override
    public void showInterstitialAd(String placement, TrackingContext trackingContext, InterstitialAd interstitialAd) {
        interstitialAd.setAdShowListener(new OnAdShowListener() {
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {
                LogUtil.i(TAG, "InterstitialAd onAdClicked " + placement);
                notifyAdClick(placement, trackingContext, AdBundles.buildFullBundle(interstitialAd));
            }

            @Override
            public void onAdClosed() {
                LogUtil.i(TAG, "InterstitialAd onAdHidden " + placement);
                notifyAdClose(placement, trackingContext, AdBundles.buildFullBundle(interstitialAd));
            }

            @Override
            public void onAdShowError(SDKError reason) {
                // The log line is guarded by isShowLog, but the show error is reported either way.
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdDisplayFailed " + placement);
                }
                notifyShowError(placement, trackingContext, AdBundles.createMediationError(reason), AdBundles.buildErrorBundle(interstitialAd, reason));
            }
        });
        doShowIntersAd(placement, interstitialAd, trackingContext);
    }

    /**
     * A reward callback is reported as notifyRewardedVideoCompleted with the ad's full bundle; the
     * RewardItem itself is not forwarded.
     */
    @Override
    public void showRewardedAd(String placement, TrackingContext trackingContext, RewardedAd rewardedAd) {
        rewardedAd.setRewardedAdShowListener(new OnRewardedAdShowListener() {
            @Override
            public void onUserRewarded(RewardItem reward) {
                notifyRewardedVideoCompleted(placement, trackingContext, AdBundles.buildFullBundle(rewardedAd));
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdClicked() {
                LogUtil.i(TAG, "Rewarded onAdClicked " + placement);
                notifyAdClick(placement, trackingContext, AdBundles.buildFullBundle(rewardedAd));
            }

            @Override
            public void onAdClosed() {
                LogUtil.i(TAG, "Rewarded onAdHidden " + placement);
                notifyAdClose(placement, trackingContext, AdBundles.buildFullBundle(rewardedAd));
            }

            @Override
            public void onAdShowError(SDKError reason) {
                LogUtil.i(TAG, "InterstitialAd onAdDisplayFailed " + placement);
                notifyShowError(placement, trackingContext, AdBundles.createMediationError(reason), AdBundles.buildErrorBundle(rewardedAd, reason));
            }
        });
        // The listener must be in place before doShowRewardedAd calls showAd, or callbacks fired
        // during showing would have no listener to report them.
        doShowRewardedAd(placement, rewardedAd, trackingContext);
    }


    /**
     * When there is no home activity, the two-argument notifyShowError is used (no tracking
     * context), and notifyCallAdShow is never sent for this attempt. Otherwise the call-show event
     * is reported first and the ad is shown on that activity.
     */
    private void doShowIntersAd(String placement, InterstitialAd interstitialAd, TrackingContext trackingContext) {
        LogUtil.i(TAG, "showInterstitialAd: " + placement);
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(placement, AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        notifyCallAdShow(placement, trackingContext, false, AdBundles.buildFullBundle(interstitialAd));
        interstitialAd.showAd(activity);
    }

    /**
     * Same flow as doShowIntersAd: a missing home activity ends the attempt with a show error and
     * no call-show event.
     */
    private void doShowRewardedAd(String placement, RewardedAd rewardedAd, TrackingContext trackingContext) {
        LogUtil.i(TAG, "doShowRewardedAd: " + placement);
        Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(placement, AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        notifyCallAdShow(placement, trackingContext, false, AdBundles.buildFullBundle(rewardedAd));
        rewardedAd.showAd(activity);
    }

    /**
     * The revenue bundle combines the banner's details with the SDK's AdRevenue value.
     */
    private void onBannerRevenuePaid(String placement, TrackingContext trackingContext, BannerAd bannerAd, AdRevenue adRevenue) {
        notifyAdImpressionRevenue(placement, trackingContext, AdBundles.buildAdRevenueBundle(bannerAd, adRevenue));
    }

    /**
     * The age is measured on SystemClock.elapsedRealtime, the same clock as
     * getCachedSystemClockTime. For example, an ad cached at 10,000 ms and expiring at 3,610,000
     * ms reports 3,600,000 ms.
     */
    private void onBannerExpired(String placement, TrackingContext trackingContext, LiteAd liteAd) {
        notifyExpired(placement, trackingContext, SystemClock.elapsedRealtime() - liteAd.getCachedSystemClockTime());
    }

    private void onInterstitialRevenuePaid(String placement, TrackingContext trackingContext, InterstitialAd interstitialAd, AdRevenue adRevenue) {
        LogUtil.i(TAG, "InterstitialAd onAdRevenuePaid " + placement + " adValue：" + adRevenue.getValue() + " Precision：" + adRevenue.getPrecisionType());
        notifyAdImpressionRevenue(placement, trackingContext, AdBundles.buildAdRevenueBundle(interstitialAd, adRevenue));
    }

    private void onInterstitialExpired(String placement, TrackingContext trackingContext, LiteAd liteAd) {
        notifyExpired(placement, trackingContext, SystemClock.elapsedRealtime() - liteAd.getCachedSystemClockTime());
    }

    /**
     * Unlike the interstitial handler, this one logs only when isShowLog is on; the revenue
     * notification is sent either way.
     */
    private void onRewardedRevenuePaid(String placement, TrackingContext trackingContext, RewardedAd rewardedAd, AdRevenue adRevenue) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "InterstitialAd onAdRevenuePaid " + placement + " adValue：" + adRevenue.getValue() + " Precision：" + adRevenue.getPrecisionType());
        }
        notifyAdImpressionRevenue(placement, trackingContext, AdBundles.buildAdRevenueBundle(rewardedAd, adRevenue));
    }

    /**
     * Reports the same elapsed-time age as the banner and interstitial expiry handlers.
     */
    private void onRewardedExpired(String placement, TrackingContext trackingContext, LiteAd liteAd) {
        notifyExpired(placement, trackingContext, SystemClock.elapsedRealtime() - liteAd.getCachedSystemClockTime());
    }

}

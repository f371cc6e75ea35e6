/*
 * Adapts the MSP ad SDK to the mediation base class, covering SDK setup, interstitial and native
 * or banner loading, showing, loss notices and cache expiry. initSdk must succeed first, because
 * every request is built with MSP's shared instance. Each load makes its own AdLoader and
 * listener, fetches the ad by unit id once it loads, and posts the outcome to the UI thread. A
 * per-placement expiry timer starts when an ad loads and is cancelled when it is shown. The
 * request ids taken from load callbacks are later used to report auction losses.
 */
package com.minovex.adsdk.mediation.msp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.almevia.msp.api.AdFormat;
import com.almevia.msp.api.AdListener;
import com.almevia.msp.api.AdLoader;
import com.almevia.msp.api.AdRequest;
import com.almevia.msp.api.BannerAdView;
import com.almevia.msp.api.InterstitialAd;
import com.almevia.msp.api.MSPAd;
import com.almevia.msp.api.MSPInitStatus;
import com.almevia.msp.api.MSPInitializationParameters;
import com.almevia.msp.api.NativeAd;
import com.almevia.msp.api.NativeAdView;
import com.almevia.msp.api.NativeAdViewBinder;
import com.almevia.msp.util.Logger;
import com.almevia.prebidadapter.MSP;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import mspsupport.MspAdInfoBuilder;
import mspsupport.MspAdTracker;
import mspsupport.MspAdUtils;
import mspsupport.MspAdWrapper;
import mspsupport.MspLayouts;
import mspsupport.MspViewIds;

public class MspAdapter extends MspMediationAdapter {

    private static final String TAG = "ADSDK_MspAdapter";

    /**
     * Starts at -1 so initSdk's negative check fails if no numeric id was ever parsed.
     */
    private int appId = -1;
    /**
     * Sent to MSP as the prebid API key; initSdk rejects it when empty or null.
     */
    private String appKey;

    @Override
    public String getPlatform() {
        return Mediation.MSP.name;
    }

    @Override
    public String getPlatformVersion() {
        return "3.4.1.72300";
    }

    @Override
    public String getMediationVersion() {
        return "3.4.1.72300";
    }

    /**
     * Reads appKey from initParam and the numeric app id from versionKey, checks both, then starts
     * the MSP SDK. Failure and success are both delivered on the UI thread.
     */
    @Override
    public void initSdk(
            Application application,
            String versionKey,
            Map<String, Object> initParam,
            IInitListener initListener) {
        // A parse failure is swallowed and leaves the field as it was. For example, versionKey
        // "abc" throws before appId is set, so appId stays -1 and the check below reports an
        // error. appKey is assigned before the parse, so it keeps its new value either way.
        try {
            if (initParam.containsKey("appKey")) {
                appKey = (String) initParam.get("appKey");
            } else {
                appKey = "";
            }
            appId = Integer.parseInt(versionKey);
        } catch (Throwable ignore) {
        }

        // A negative id such as "-5" parses but still fails here. initListener gets an error and
        // MSP.init is never called.
        if (TextUtils.isEmpty(appKey) || appId < 0) {
            ThreadUtils.runOnUiThread(
                    () ->
                            initListener.onError(
                                    AdError.AdapterInitFail.createExtraMsgError(
                                            "appKey or appId error")));
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "init msp appId = " + appId);
        }

        // Anonymous parameter object that MSP reads during init. It exposes appId and appKey from
        // the fields, fixed values for consent and the flags, and delegates the two host getters
        // to the SDK's DefaultImpls.
        MSPInitializationParameters parameters =
                new MSPInitializationParameters() {
                    @Override
                    public int getAppId() {
                        return appId;
                    }

                    @Override
                    public int getOrgId() {
                        // organisation id issued by MSP
                        return 0;
                    }

                    @NonNull
                    @Override
                    public String getConsentString() {
                        return "";
                    }

                    @Override
                    public boolean hasUserConsent() {
                        return true;
                    }

                    @NonNull
                    @Override
                    public String getNovaServerApiHost() {
                        // Delegates to the interface's default implementation, so the SDK's
                        // built-in host is used.
                        return MSPInitializationParameters.DefaultImpls.getNovaServerApiHost(this);
                    }

                    @NonNull
                    @Override
                    public String getPrebidHostUrl() {
                        return "https://msp.newsbreak.com/openrtb2/auction";
                    }

                    @NonNull
                    @Override
                    public String getPrebidAPIKey() {
                        // Reads the field when MSP calls it, so it returns the key that was set
                        // just above.
                        return appKey;
                    }

                    @Override
                    public boolean isDoNotSell() {
                        return false;
                    }

                    @Override
                    public boolean isAgeRestrictedUser() {
                        return false;
                    }

                    @Override
                    public boolean isInTestMode() {
                        return false;
                    }

                    @NonNull
                    @Override
                    public Map<String, Object> getParameters() {
                        // Returns a new empty map on each call, so no extra init parameters are
                        // passed.
                        return new HashMap<>();
                    }

                    @NonNull
                    @Override
                    public String getMesHostUrl() {
                        return MSPInitializationParameters.DefaultImpls.getMesHostUrl(this);
                    }
                };

        // The MSP logger level follows BaseMinovexAd.isShowLog(), not LogUtil's flag.
        Logger.INSTANCE.setLogLevel(BaseMinovexAd.isShowLog() ? 2 : Integer.MAX_VALUE);

        // MSP reports status and error through the callback. Only MSPInitStatus.SUCCESS counts as
        // success; any other status forwards the error text as an AdapterInitFail.
        MSP.INSTANCE.init(
                application,
                parameters,
                (status, error) -> {
                    if (status == MSPInitStatus.SUCCESS) {
                        // The success line is logged whether or not LogUtil.isShowLog() is on.
                        LogUtil.i(TAG, "init msp success: ");
                        ThreadUtils.runOnUiThread(initListener::onSuccess);
                    } else {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "init msp fail: " + error);
                        }
                        ThreadUtils.runOnUiThread(
                                () ->
                                        initListener.onError(
                                                AdError.AdapterInitFail.createExtraMsgError(
                                                        error)));
                    }
                },
                false);
    }

    /**
     * Tells MSP that this ad lost the auction, with the winner's name and price narrowed to float.
     * The wrapper is looked up by mediationId, and the request id defaults to an empty string when
     * none is stored.
     */
    @Override
    public void notifyLoss(String mediationId, String winnerBidder, double winnerPrice) {
        MspAdWrapper cosmoAdWrapper = (MspAdWrapper) adWrappers.get(mediationId);
        String mspRequestId = requestIds.getOrDefault(mediationId, "");
        // Anything thrown here is logged and not rethrown, including a failed cast or lookup of
        // the wrapper's ad.
        try {
            MSP.INSTANCE.notifyLoss(
                    winnerBidder,
                    (float) winnerPrice,
                    mspRequestId,
                    (MSPAd) cosmoAdWrapper.getAd());
            if (LogUtil.isShowLog()) {
                LogUtil.i(
                        TAG,
                        "notifyLoss sent, mediationId="
                                + mediationId
                                + ", winnerBidder="
                                + winnerBidder
                                + ", winnerPrice="
                                + winnerPrice
                                + ", mspRequestId="
                                + mspRequestId);
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "notifyLoss error: " + t.getMessage());
        }
    }

    /**
     * Builds an interstitial request for the placement and loads it with a new AdLoader. Results
     * come back through the listener's map-carrying callbacks.
     */
    @Override
    public void doLoadInterstitialAd(String placement, TrackingContext trackingContext) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadInterstitialAd：" + placement);
        }
        AdRequest.Builder requestBuilder =
                new AdRequest.Builder(AdFormat.INTERSTITIAL)
                        .setContext(getApplicationCtx())
                        .setPlacement(placement);

        // Shared request settings from MspAdUtils are applied after context and placement and
        // before build(), so they are part of the built request.
        MspAdUtils.applyRequestParams(requestBuilder);

        AdRequest adRequest = requestBuilder.build();
        AdLoader adLoader = new AdLoader();
        adLoader.loadAd(
                placement,
                new AdListener() {
                    @Override
                    public void onAdLoaded(@NonNull String adUnit) {
                        // 不捕获该回调
                    }

                    // Only this overload carries the properties map, so the request id is taken
                    // from here. The id is stored against the placement through putRequestId, and
                    // notifyLoss later looks ids up in requestIds by mediation id.
                    @Override
                    public void onAdLoaded(
                            @NonNull String adUnit, @NonNull Map<String, ?> properties) {
                        Object requestId = properties.get("request_id");
                        if (requestId instanceof String) {
                            putRequestId(placement, (String) requestId);
                            if (LogUtil.isShowLog()) {
                                LogUtil.i(
                                        TAG,
                                        "InterstitialAd onAdLoaded msp request id : " + requestId);
                            }
                        }
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "InterstitialAd onAdLoaded: " + placement);
                        }
                        // A load callback alone is not enough: if the loader has no ad for the
                        // unit, the load is reported as failed with "no cache ad".
                        MSPAd ad = adLoader.getAd(adUnit);
                        if (ad == null) {
                            ThreadUtils.runOnUiThread(() -> onNoCacheAd(placement, trackingContext));
                            return;
                        }
                        // Interstitials get an expiry timer only when MspAdUtils says the ad can
                        // expire, whereas native loads always schedule one.
                        if (MspAdUtils.isExpirable(ad)) {
                            scheduleCacheExpiry(placement, trackingContext);
                        }
                        ThreadUtils.runOnUiThread(() -> onAdReady(ad, placement, trackingContext));
                    }

                    @Override
                    public void onError(@NonNull String s) {
                        // 不捕获该回调
                    }

                    // The single-argument onError is ignored, so load failures are reported only
                    // from this overload, on the UI thread.
                    @Override
                    public void onError(@NonNull String s, @NonNull Map<String, ?> map) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "InterstitialAd onError: " + s);
                        }
                        ThreadUtils.runOnUiThread(() -> onAdError(placement, trackingContext, s));
                    }

                    private void onAdReady(MSPAd ad, String placement, TrackingContext tc) {
                        // Hands the ad and the info built from it to the base class's
                        // onMspAdLoaded.
                        onMspAdLoaded(ad, placement, tc, MspAdInfoBuilder.build(ad));
                    }

                    private void onNoCacheAd(String placement, TrackingContext trackingContext) {
                        notifyLoadError(
                                placement,
                                trackingContext,
                                AdError.AdLoadFail.createExtraMsgError("no cache ad"));
                    }

                    private void onAdError(String placement, TrackingContext tc, String error) {
                        notifyLoadError(
                                placement, tc, AdError.AdLoadFail.createExtraMsgError(error));
                    }

                    @Override
                    public void onAdImpression(@NonNull MSPAd ad) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "InterstitialAd onAdImpression " + placement);
                        }
                        // The tracker is told before impression revenue is reported, using the
                        // same ad.
                        MspAdTracker.getInstance().onImpression(ad);
                        notifyAdImpressionRevenue(placement, trackingContext, MspAdUtils.getAdExtra(ad));
                    }

                    @Override
                    public void onAdDismissed(@NonNull MSPAd ad) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "InterstitialAd onAdDismissed " + placement);
                        }
                        // Only interstitials report close; the native listener's dismiss callback
                        // does nothing.
                        notifyAdClose(placement, trackingContext, MspAdUtils.getAdExtra(ad));
                    }

                    @Override
                    public void onAdClicked(@NonNull MSPAd ad) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "InterstitialAd onAdClicked " + placement);
                        }
                        notifyAdClick(placement, trackingContext, MspAdUtils.getAdExtra(ad));
                    }
                },
                adRequest);

        // Runs right after loadAd returns, not from a callback, so the network request is recorded
        // whatever the load outcome.
        notifyNetworkRequest(placement, trackingContext);
    }

    /**
     * Loads a multi-format ad that may come back as a banner or a native ad. The request carries
     * both an adaptive banner size and a fixed size.
     */
    @Override
    public void doLoadNativeAd(
            String placement, TrackingContext trackingContext, Map<String, Object> setting) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "loadNativeAd：" + placement);
        }

        // The width is the screen width in pixels divided by density, truncated. For example, 1080
        // px at density 2.75 gives 392.7, which becomes 392 dp for the adaptive size.
        Context appContext = getApplicationCtx();
        // The adaptive banner size comes from the full screen width converted from pixels to dp.
        // It is sent together with the fixed size chosen below.
        AdSize adSize =
                AdSize.getLargeAnchoredAdaptiveBannerAdSize(
                        appContext,
                        (int) (DeviceUtil.getScreenWidthPx(appContext)
                                / appContext.getResources().getDisplayMetrics().density));
        AdRequest.Builder requestBuilder =
                new AdRequest.Builder(AdFormat.MULTI_FORMAT)
                        .setContext(getApplicationCtx())
                        .setPlacement(placement)
                        .setAdaptiveBannerSize(
                                new com.almevia.msp.api.AdSize(
                                        adSize.getWidth(), adSize.getHeight(), false, true));

        // A banner setting asks for 320x50; anything else, including a setting that is not a
        // banner, asks for 300x250.
        if (MspAdUtils.isBannerSize(setting)) {
            requestBuilder.setAdSize(
                    new com.almevia.msp.api.AdSize(320, 50, false, false));
        } else {
            requestBuilder.setAdSize(
                    new com.almevia.msp.api.AdSize(300, 250, false, false));
        }

        MspAdUtils.applyRequestParams(requestBuilder);

        AdRequest adRequest = requestBuilder.build();

        AdLoader adLoader = new AdLoader();
        adLoader.loadAd(
                placement,
                new AdListener() {
                    @Override
                    public void onAdLoaded(@NonNull String adUnit) {}

                    // Works like the interstitial handler, but it logs no request id and always
                    // schedules expiry whenever an ad is present.
                    @Override
                    public void onAdLoaded(
                            @NonNull String adUnit, @NonNull Map<String, ?> properties) {
                        Object requestId = properties.get("request_id");
                        if (requestId instanceof String) {
                            putRequestId(placement, (String) requestId);
                        }
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "NativeAd onAdLoaded: " + placement);
                        }
                        MSPAd ad = adLoader.getAd(adUnit);
                        if (ad == null) {
                            ThreadUtils.runOnUiThread(() -> onNoCacheAd(placement, trackingContext));
                            return;
                        }
                        scheduleCacheExpiry(placement, trackingContext);
                        ThreadUtils.runOnUiThread(() -> onAdReady(ad, placement, trackingContext));
                    }

                    @Override
                    public void onError(@NonNull String s) {}

                    @Override
                    public void onError(@NonNull String s, @NonNull Map<String, ?> map) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "NativeAd onError: " + s);
                        }
                        ThreadUtils.runOnUiThread(() -> onAdError(placement, trackingContext, s));
                    }

                    private void onAdReady(MSPAd ad, String placement, TrackingContext tc) {
                        onMspAdLoaded(ad, placement, tc, MspAdInfoBuilder.build(ad));
                    }

                    private void onNoCacheAd(String placement, TrackingContext trackingContext) {
                        notifyLoadError(
                                placement,
                                trackingContext,
                                AdError.AdLoadFail.createExtraMsgError("no cache ad"));
                    }

                    private void onAdError(String placement, TrackingContext tc, String error) {
                        notifyLoadError(
                                placement, tc, AdError.AdLoadFail.createExtraMsgError(error));
                    }

                    @Override
                    public void onAdImpression(@NonNull MSPAd ad) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "NativeAd onAdImpression " + placement);
                        }
                        MspAdTracker.getInstance().onImpression(ad);
                        notifyAdImpressionRevenue(placement, trackingContext, MspAdUtils.getAdExtra(ad));
                    }

                    // Left empty, so no close event is sent for native or banner ads.
                    @Override
                    public void onAdDismissed(@NonNull MSPAd ad) {

                    }

                    @Override
                    public void onAdClicked(@NonNull MSPAd ad) {
                        if (LogUtil.isShowLog()) {
                            LogUtil.i(TAG, "NativeAd onAdClicked " + placement);
                        }
                        notifyAdClick(placement, trackingContext, MspAdUtils.getAdExtra(ad));
                    }
                },
                adRequest);
        // Recorded synchronously after the load starts, as in doLoadInterstitialAd.
        notifyNetworkRequest(placement, trackingContext);
    }

    /**
     * Shows the interstitial on the home activity. Without one it reports a show error and nothing
     * else runs.
     */
    @Override
    public void doShowInterstitialAd(String placement, TrackingContext trackingContext, InterstitialAd adData) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showInterstitialAd: " + placement);
        }
        Activity homeActivity = getHomeActivity();
        if (homeActivity == null) {
            notifyShowError(
                    placement, AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // Expiry is cancelled only after show() is called, so a shown ad is not later reported as
        // expired. Tracking and the show notice follow in that order.
        adData.show(homeActivity);
        cancelCacheExpiry(placement);
        MspAdTracker.getInstance().onShow(adData);
        notifyCallAdShow(placement, trackingContext, false, MspAdUtils.getAdExtra(adData));
    }

    /**
     * Turns the MSP ad into a View and puts it in the container. A BannerAdView supplies its own
     * view, while a NativeAd is inflated from layoutId with the MSP view ids bound.
     */
    @Override
    public void doShowNativeAd(
            String placement,
            TrackingContext trackingContext,
            MSPAd ad,
            ViewGroup container,
            int layoutId) {
        // When the caller passes -100, the layout is picked by device type: the 90 variant on
        // tablets and the 50 variant otherwise.
        if (layoutId == -100) {
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                layoutId = MspLayouts.ad_msp_native_banner_90;
            } else {
                layoutId = MspLayouts.ad_msp_native_banner_50;
            }
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showNativeAd: " + placement);
        }

        View adView = null;

        if (ad instanceof BannerAdView) {
            LogUtil.i(TAG, "showNativeAd: banner");
            adView = (View) ((BannerAdView) ad).getAdView();
        }
        // This is a separate check rather than an else. If an ad matched both types, this native
        // view would replace the banner view.
        if (ad instanceof NativeAd) {
            LogUtil.i(TAG, "showNativeAd: native");
            NativeAdViewBinder nativeAdViewBinder =
                    new NativeAdViewBinder.Builder()
                            .layoutResourceId(layoutId)
                            .titleTextViewId(MspViewIds.adTitleTv)
                            .bodyTextViewId(MspViewIds.adDescTv)
                            .callToActionViewId(MspViewIds.adBtn)
                            .mediaViewId(MspViewIds.adMediaView)
                            .build();
            adView = new NativeAdView((NativeAd) ad, nativeAdViewBinder, getApplicationCtx());
        }
        // Existing children are removed first, so the container holds only this ad. A hidden
        // container is also made visible.
        if (adView != null) {
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.addView(adView);
            cancelCacheExpiry(placement);
            MspAdTracker.getInstance().onShow(ad);
            notifyCallAdShow(placement, trackingContext, false, MspAdUtils.getAdExtra(ad));
        } else {
            // Reached when the ad is neither a BannerAdView nor a NativeAd, so nothing is added
            // and the container is left untouched.
            notifyShowError(placement, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    /**
     * Returns the stored info for MSP wrappers, and an empty Bundle for an unknown id or any other
     * wrapper type.
     */
    @Override
    public Bundle getAdInfo(String unitId) {
        CosmoAdWrapper cosmoAdWrapper = adWrappers.get(unitId);
        if (cosmoAdWrapper instanceof MspAdWrapper) {
            return ((MspAdWrapper) cosmoAdWrapper).getAdInfo();
        }
        return new Bundle();
    }

    /**
     * Builds a new set on each call, holding the full class names of the activities these ad SDKs
     * open while an ad is shown.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("org.prebid.mobile.rendering.views.browser.AdBrowserActivity");
        set.add("com.almevia.android.ads.browser.BrowserActivity");
        set.add("com.almevia.android.ads.AdActivity");
        set.add("com.facebook.ads.AudienceNetworkActivity");
        return set;
    }

    /**
     * Stops the pending expiry for the placement. It is called from both show paths once the ad is
     * displayed.
     */
    protected void cancelCacheExpiry(String placement) {
        cacheExpiryTimer.cancel(placement);
    }

    // Reports the cached ad as expired one hour after it was loaded.
    protected void scheduleCacheExpiry(String placement, TrackingContext trackingContext) {
        // The schedule time is captured here so the callback can report how old the ad was when
        // the timer fired.
        long now = System.currentTimeMillis();
        cacheExpiryTimer.schedule(
                placement,
                3600000L,
                (extra) -> onCacheExpired(placement, trackingContext, now, extra));
    }

    /**
     * Reports the elapsed time in milliseconds. For example, an ad scheduled at 1,000,000 and
     * expiring at 4,600,000 reports 3,600,000. The extra value from the timer is not used.
     */
    private void onCacheExpired(
            String placement, TrackingContext trackingContext, long ts, String extra) {
        notifyExpired(placement, trackingContext, System.currentTimeMillis() - ts);
    }
}

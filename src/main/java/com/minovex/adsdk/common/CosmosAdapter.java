package com.minovex.adsdk.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.common.util.AdError;

import java.util.HashSet;
import java.util.Map;

/**
 * One mediation SDK as the ad engine drives it: init, load and show per unit id, the state of each
 * unit's cached ad, and bid results. Load and show results come back through the listeners given
 * with each call.
 */
public abstract class CosmosAdapter {

    /** Hears a unit's load: the network request, the fill, a failure, and the fill's expiry. */
    public interface IAdLoadListener {
        void onNetworkRequest(String adId, TrackingContext trackingContext);

        void onLoadSuccess(String adId, TrackingContext trackingContext, Bundle bundle, boolean replace);

        void onLoadError(String adId, TrackingContext trackingContext, AdError adError);

        void onExpired(String adId, TrackingContext trackingContext, long delta);
    }

    /** Hears a unit's show: shown, clicked, closed, rewarded, failed, and its revenue. */
    public interface IAdShowListener {
        void onADShow(String adId, TrackingContext trackingContext, boolean showRewarded, Bundle extraBundle);

        void onADClick(String adId, TrackingContext trackingContext, Bundle extraBundle);

        void onADClose(String adId, TrackingContext trackingContext, Bundle extraBundle);

        void onRewardedVideoCompleted(String adId, TrackingContext trackingContext, Bundle extraBundle);

        void onShowError(String adId, TrackingContext trackingContext, AdError adError, Bundle extraBundle);

        void onAdRevenue(String adId, TrackingContext trackingContext, Bundle bundle);
    }

    /** Starts the SDK with the app's id on the network and the config's parameters. */
    public void init(Context context, String appId, Map<String, Object> params, IInitListener listener) {
        initSdk((Application) context.getApplicationContext(), appId, params, listener);
    }

    public abstract void initSdk(Application application, String appId, Map<String, Object> params, IInitListener listener);

    public abstract String getPlatform();

    public String getPlatformVersion() {
        return "";
    }

    public String getMediationVersion() {
        return "";
    }

    /** The SDK's own activities that show ads. */
    public HashSet<String> getAdShowActivitySet() {
        return new HashSet<>();
    }

    /** What the network tells of a unit's cached ad; null when none. */
    public Bundle getAdInfo(String unitId) {
        return null;
    }

    public boolean runInitOnMainThread() {
        return false;
    }

    public boolean runLoadOnMainThread() {
        return false;
    }

    public void updateConfig(Map<String, Object> config) {
    }

    public abstract boolean isValid(String unitId);

    public abstract boolean canLoad(String unitId);

    public abstract boolean isRunning(String unitId);

    public abstract void destroyCacheAd(String unitId);

    public void destroyLastShowAd(String unitId) {
    }

    /** Drops a cached ad that another unit's win made useless; most networks keep theirs. */
    public void clearCacheAdIfNeed(String unitId) {
    }

    /** Whether the cached ad's value may have changed since its fill, as with expiring bids. */
    public boolean shouldUpdateAdValue(String unitId) {
        return false;
    }

    public Bundle updateAdValueIfNeeded(String unitId) {
        return null;
    }

    public void notifyWin(String unitId) {
    }

    public void notifyLoss(String unitId, String winner, double winnerPrice) {
    }

    /** A format the network does not serve fails at once. */
    private static void unsupportedLoad(RequestAd requestAd, IAdLoadListener listener, String format) {
        listener.onLoadError(requestAd.getUnitId(), TrackingContext.fromExtras(requestAd), AdError.AdLoadFail.createExtraMsgError(format + " not supported"));
    }

    private static void unsupportedShow(String unitId, IAdShowListener listener, String format) {
        listener.onShowError(unitId, null, AdError.AdShowFail.createExtraMsgError(format + " not supported"), null);
    }

    public void loadBannerAd(RequestAd requestAd, BannerSize bannerSize, IAdLoadListener listener) {
        unsupportedLoad(requestAd, listener, "banner");
    }

    public void loadNativeAd(RequestAd requestAd, IAdLoadListener listener) {
        unsupportedLoad(requestAd, listener, "native");
    }

    public void loadInterstitialAd(RequestAd requestAd, IAdLoadListener listener) {
        unsupportedLoad(requestAd, listener, "interstitial");
    }

    public void loadRewardedAd(RequestAd requestAd, IAdLoadListener listener) {
        unsupportedLoad(requestAd, listener, "rewarded");
    }

    public void loadAppOpenAd(RequestAd requestAd, IAdLoadListener listener) {
        unsupportedLoad(requestAd, listener, "app open");
    }

    public void showBannerAd(String unitId, ViewGroup container, IAdShowListener listener) {
        unsupportedShow(unitId, listener, "banner");
    }

    public void showNativeAd(String unitId, ViewGroup container, int height, IAdShowListener listener) {
        unsupportedShow(unitId, listener, "native");
    }

    public void showInterstitialAd(String unitId, IAdShowListener listener) {
        unsupportedShow(unitId, listener, "interstitial");
    }

    public void showRewardedAd(String unitId, IAdShowListener listener) {
        unsupportedShow(unitId, listener, "rewarded");
    }

    public void showAppOpenAd(String unitId, IAdShowListener listener) {
        unsupportedShow(unitId, listener, "app open");
    }
}

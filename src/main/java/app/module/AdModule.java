package app.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.admobmediation.AdmobAdapter;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import ads.mixer.AdConfigSettings;
import ads.mixer.AdMixer;
import ads.mixer.AdUnitInfo;

import tracking.AdEventTracker;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

import session.DeviceIdentity;

/**
 * Static facade over AdMixer. Only init is package-private; the other methods delegate without
 * checking sInitialized.
 */
public class AdModule {
    private static volatile boolean sInitialized;

    private static void initAdSdk(ModuleConfig config) {
        final ModuleCallback callback = config.getCallback();
        Context context = config.getContext();

        // Requires getApplicationContext to return an Application. A failed cast is a
        // ClassCastException, which init logs.
        AdConfigSettings.Builder adConfigSettings = new AdConfigSettings.Builder((Application) context.getApplicationContext())
                .setProductionId(config.getProductionId())
                .setConfigPath("config/ad_config.json")
                .setDebug(config.isDebug())
                .setShowLog(config.isShowLog())
                .setVerboseDebug(config.isDebug())
                .setTestMode(config.isAdTestMode())
                .setUserId(DeviceIdentity.get(context));
        // The result arrives later through this listener. sInitialized is set as soon as initSdk
        // returns, so onError does not reset it and the SDK is not initialized again.
        AdMixer.initSdk(adConfigSettings.build(), new IInitListener() {
            @Override
            public void onError(AdError error) {
                Logger.info("AdModule", "onAdInitError: " + error);
                if (callback != null) {
                    callback.onAdInitError(error);
                }
            }

            @Override
            public void onSuccess() {
                Logger.info("AdModule", "onAdInitSuccess");
                if (callback != null) {
                    callback.onAdInitSuccess();
                }
            }
        });
    }

    public static void setAdTag(String tag){
        AdMixer.setTag(tag);
    }
    public static void release() {
        AdMixer.release();
    }

    public static String getAdInfo() {
        return AdMixer.getAdInfo();
    }

    public static AdUnitInfo getAdSource(String adUnitId, String adType) {
        return AdMixer.getAdSource(adUnitId, adType);
    }

    /**
     * Reached through ModuleManager.initModulesRelyPrivacy, on a TaskExecutor task.
     */
    static void init(ModuleConfig config) {
        try {
            if (sInitialized) {
                return;
            }

            AdModule.initAdSdk(config);
            sInitialized = true;
        } catch (Throwable e) {
            Logger.error("AdModule", "init AdModule error", e);
        }
    }

    public static boolean isAdAvailable(String adUnitId, String adType, String sceneId) {
        return AdMixer.isAdAvailable(adUnitId, adType, sceneId);
    }

    public static boolean isAdLoaded(String adUnitId, String adType) {
        return AdMixer.isAdLoaded(adUnitId, adType);
    }

    public static void preloadAd(String adUnitId) {
        AdMixer.preloadAd(adUnitId);
    }

    public static void setAdDebug(boolean debug) {
        AdMixer.setDebug(debug);
    }

    /**
     * Any Throwable is swallowed, so failing to open the debug view never reaches the caller.
     */
    public static void openAdmobDebugView(Activity activity){
        try {
            AdmobAdapter.openDebugView(activity);
        } catch (Throwable e) {
        }
    }

    public static void openMaxDebugView(Activity activity){
        try {
            MaxAdapter.K(activity);
        } catch (Throwable e) {
        }
    }


    public static void removeAd(String adUnitId) {
        AdMixer.removeAd(adUnitId);
    }

    public static void showAd(Context context, String adUnitId) {
        AdMixer.showAd(context, adUnitId);
    }

    public static void hideAd(String adUnitId) {
        AdMixer.hideAd(adUnitId);
    }


    public static void setAdListener(String adUnitId, IADListener adListener) {
        AdMixer.setAdListener(adUnitId, adListener);
    }

    public static void registerAdEvent(AdEventTracker.Listener listener) {
        AdMixer.registerAdEvent(listener);
    }

    public static void reportAdEvent(String appMethod, String appTime, String adUnitId){
        AdMixer.reportAdEvent(appMethod, appTime, adUnitId);
    }

    /**
     * Leverage the Ads framework to display a banner ad.
     * @param adUnitId The ad unit ID.
     * @param viewGroup The ViewGroup intended to present the banner ad.
     * @param sceneId The identifier for the scene where the ad will be displayed.
     */
    public static void showBannerAd(String adUnitId, ViewGroup viewGroup, String sceneId){
        AdMixer.showBannerAd(adUnitId,viewGroup,sceneId);
    }

    public static void destroyAds(){
        AdMixer.destroyAds();
    }

}

/*
 * Starts the mediated ad SDK once from a ModuleConfig and forwards the game's ad calls to the
 * AdMixer, AdManager and AdEventTracker singletons. init builds AdConfigSettings from the config,
 * with the user's learnings id as user id. It passes an init listener that logs the outcome and
 * relays it to the config's ModuleCallback. ModuleManager posts init to TaskDispatcher only from
 * initModulesRelyPrivacy, so ads start with that call rather than with the modules in initModules.
 * Apart from the init flag, no state is kept here.
 */
package app.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.mediation.admobmediation.AdmobAdapter;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;

import adconfig.AdConfigLoader;
import ads.context.ConfigTrigger;
import ads.core.AdManager;
import ads.mixer.AdConfigSettings;
import ads.mixer.AdMixer;
import ads.mixer.AdUnitInfo;

import tracking.AdEventTracker;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

import app.ui.GoogleAdIdProvider;

/**
 * Static facade over AdMixer, one method for each Unity ad call. Only init is package-private; the
 * other methods delegate without checking sInitialized.
 */
public class AdModule {
    /**
     * Becomes true once initSdk returns without an exception, not when the SDK reports success. An
     * error reported later through onError leaves it true, so that failure does not cause a retry.
     */
    private static volatile boolean sInitialized;

    /**
     * getApplicationContext is cast to Application for the builder; if the cast fails, init
     * catches and logs the ClassCastException. Verbose debug follows the debug flag, and test mode
     * has its own config switch.
     */
    private static void initAdSdk(ModuleConfig config) {
        final ModuleCallback callback = config.getCallback();
        Context context = config.getContext();

        AdConfigSettings.Builder adConfigSettings = new AdConfigSettings.Builder((Application) context.getApplicationContext())
                .setProductionId(config.getProductionId())
                .setConfigPath("config/ad_config.json")
                .setDebug(config.isDebug())
                .setShowLog(config.isShowLog())
                .setVerboseDebug(config.isDebug())
                .setTestMode(config.isAdTestMode())
                .setUserId(GoogleAdIdProvider.getLearningsId(context));
        // The listener is how the outcome reaches the game. onError hands the AdError on
        // unchanged, onSuccess carries nothing, and both only log when the config has no callback.
        AdMixer.getInstance().initSdk(adConfigSettings.build(), new IInitListener() {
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

    public static void destroyAd(String placementId) {
        AdMixer.getInstance().destroyAd(placementId);
    }

    public static void disableAdaptiveBanner() {
        AdaptiveBannerUtil.disableAdaptiveBanner();
    }

    /** Each placement's plan, strategy and flow domain: the ad A/B test the user is in. */
    public static String getAdAbTestTag() {
        return AdManager.getInstance().getStrategyInfoList();
    }

    public static AdUnitInfo getValidAdInfo(String placementId, String relationKey) {
        return AdMixer.getInstance().checkValid(placementId, relationKey);
    }

    /**
     * Reached through ModuleManager.initModulesRelyPrivacy, on a TaskDispatcher task.
     */
    static void init(ModuleConfig config) {
        // A Throwable here is logged and leaves sInitialized false, so a later
        // initModulesRelyPrivacy call posts another attempt.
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

    public static boolean isReady(String placementId, String level, String relationKey) {
        return AdMixer.getInstance().isPlacementReady(placementId, level, relationKey);
    }

    public static boolean isValid(String placementId) {
        return AdMixer.getInstance().isPlacementValid(placementId);
    }

    public static void loadAd(String placementId) {
        AdMixer.getInstance().loadAd(placementId);
    }

    public static void muteAds(boolean mute) {
        AdMixer.getInstance().muteAds(mute);
    }

    /**
     * Any Throwable from the mediation adapter's debug view is swallowed without a log, so the
     * call simply does nothing when the view cannot open; openMaxDebugView below behaves the same
     * way.
     */
    public static void openAdmobDebugView(Activity activity){
        try {
            AdmobAdapter.openDebugView(activity);
        } catch (Throwable e) {
        }
    }

    public static void openMaxDebugView(Activity activity){
        try {
            MaxAdapter.showDebugger(activity);
        } catch (Throwable e) {
        }
    }


    public static void pauseAd(String placementId) {
        AdMixer.getInstance().pauseAd(placementId);
    }

    /** The UID2 token the networks may target with (read back by MaxAdUtil). */
    public static void registerUid2(Context context, String token) {
        // The token is written under the key uid2_token in the SDK's shared store rather than
        // passed to AdMixer.
        SharedProxy.getAdSdkSharedProxy(context).setString("uid2_token", token);
    }

    public static void resumeAd(String placementId) {
        AdMixer.getInstance().resumeAd(placementId);
    }

    public static void setAdListener(String placementId, IADListener adListener) {
        AdMixer.getInstance().setAdListener(placementId, adListener);
    }

    public static void setAdImpressionListener(AdEventTracker.Listener listener) {
        AdEventTracker.getInstance().setListener(listener);
    }

    public static void showAd(String placementId, String coolingTime, String relationKey) {
        AdMixer.getInstance().showAd(placementId, coolingTime, relationKey);
    }

    /**
     * Leverage the Ads framework to display a banner ad.
     * @param placementId The banner placement.
     * @param viewGroup The ViewGroup intended to present the banner ad.
     * @param sceneId The identifier for the scene where the ad will be displayed.
     */
    public static void showBannerAd(String placementId, ViewGroup viewGroup, String sceneId){
        AdMixer.getInstance().showBanner(placementId, viewGroup, sceneId);
    }

    public static void updateAdConfig() {
        // Always requests every config type and marks the request as a remote-control trigger.
        AdMixer.getInstance().updateAdConfig(AdConfigLoader.AdConfigType.CONFIG_TYPE_ALL, ConfigTrigger.REMOTE_CONTROL);
    }

}

/*
 * Routes an app's ad calls to one ad object per placement and keeps the remote ad config fresh.
 * initSdk fetches the config, enables its mediations and passes it to init, which stores it and
 * defers onInitComplete; that call sets the initialized flag and runs the loads that loadAd queued
 * before then. Every placement call first looks up the placement's group in AdManager, then gets
 * or creates that placement's AdInstance by ad type and delegates to it. updateAdConfig and
 * fetchRemoteConfig refresh the config, retrying network or server failures under one task id, and
 * a changed config reloads every placement whose load has started.
 */
package ads.mixer;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.AdRelyTaskManager;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.AdConfigResult;
import com.minovex.adsdk.core.config.model.OptionMediationUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adconfig.AdConfigError;
import adconfig.AdConfigLoader.AdConfigType;
import adunit.AdInstance;
import adunit.BannerAd;
import adunit.InterstitialAd;
import adunit.NativeAd;
import adunit.RewardedAd;
import adunit.SplashAd;
import ads.context.AdConfigManager;
import ads.context.AdDisplayManager;
import ads.context.PrivacyManager;
import ads.tracking2.AdShowHistory;
import ads.context.ConfigTrigger;
import context.AdConfigSource;
import ads.core.AdEventReporter;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.SessionManager;
import debug.DebugSettings;
import app.mediation.MediationManager;
import app.retry.IntervalRetryPolicy;
import app.retry.RetryPolicy;
import app.retry.RetryScheduler;
import app.util.ClientIdUtils;
import app.util.ElapsedTimer;

public class AdMixer {
    /**
     * Minimum gap between accepted show calls for one placement; the check uses <=, so a call
     * exactly 1000 ms after the last one is still dropped.
     */
    private final long showIntervalMs = 1000;
    /**
     * Holds the elapsedRealtime of the last accepted show per placement; entries are only ever
     * put, never removed.
     */
    private final Map<String, Long> lastShowTimes = new HashMap<>();
    /**
     * Holds the placements whose load was issued; loadPlacement uses it to skip repeated loads,
     * and loadAllAds reloads exactly this set after a config change.
     */
    private final Set<String> loadingPlacements = new HashSet<>();
    /**
     * Supplies delay steps 60, 120 and 180 for config refetches; it is asked and reset under the
     * single id "CONFIG_FETCH_TASK_ID".
     */
    private final RetryPolicy taskScheduler = new IntervalRetryPolicy(new long[]{60L, 120L, 180L});
    /**
     * Runs the delayed refetch; schedule and cancel use the same id as the policy.
     */
    private final RetryScheduler<String> retryExecutor = new RetryScheduler<>("ConfigFetchRetry");
    /**
     * Volatile so that the write in flushPendingTasks is seen by threads that later call loadAd,
     * updateAdConfig or fetchRemoteConfig.
     */
    private volatile boolean initialized;
    /**
     * Created lazily by the first loadAd before init; flushPendingTasks drains it in insertion
     * order.
     */
    private List<Runnable> pendingTasks;

    private AdMixer() {
        adInstances = new HashMap<>(2);
    }

    public static AdMixer getInstance() {
        // The holder class is initialized on the first call, so the JVM builds the single instance
        // once, lazily and without explicit locking.
        return SingletonHolder.getInstance();
    }

    /**
     * Does nothing before init or when debug settings are on; the trigger mode decides whether a
     * failure may be retried.
     */
    private void fetchRemoteConfig(final AdConfigType type, final ConfigTrigger mode) {
        if (!initialized) return;
        if (DebugSettings.getInstance().isDebugEnabled()) return;
        AdConfigManager.getInstance().refreshConfig(type, new AdConfigManager.ConfigCallback() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();

                AdConfigError error = AdConfigError.fromThrowable(t);
                AdEventReporter.reportConfigUpdateError(error.getCode(), error.getMessage());

                // Fatal errors are reported but never retried, and the retry state is left as it
                // is.
                if (error.isFatal()) {
                    return;
                }

                // The policy is asked before the trigger is checked, so its step advances even
                // when the mode forbids a retry; the else branch then resets it.
                RetryPolicy.RetryDecision retryDecision = taskScheduler.next("CONFIG_FETCH_TASK_ID");
                // A retried fetch passes RETRY as its own trigger, so a run of network failures
                // keeps rescheduling until the policy stops it. The log shows delayMillis / 1000
                // as seconds.
                if (retryDecision.shouldRetry && AdMixer.this.shouldRetry(mode, error)) {
                    LogUtil.w("ADSDK_Mixer", "getRemoteConfig failed. Scheduling retry in " + retryDecision.delayMillis / 1000 + " seconds.");
                    retryExecutor.schedule("CONFIG_FETCH_TASK_ID", () -> fetchRemoteConfig(type, ConfigTrigger.RETRY), retryDecision.delayMillis);
                } else {
                    LogUtil.e("ADSDK_Mixer", "getRemoteConfig failed and retry limit reached. Stopping retries." + error.getMessage());
                    // Resetting and cancelling here makes the next updateAdConfig start again from
                    // the first delay.
                    taskScheduler.reset("CONFIG_FETCH_TASK_ID");
                    retryExecutor.cancel("CONFIG_FETCH_TASK_ID");
                }
            }

            @Override
            public void onSuccess(final AdConfigResult result) {
                // A null result is ignored without resetting the retry step.
                if (result == null) {
                    return;
                }
                taskScheduler.reset("CONFIG_FETCH_TASK_ID");
                ThreadUtils.runOnUiThread(() -> {
                    // The config is applied before the change check, and its return flag is kept
                    // for the unchanged case.
                    boolean exp = AdManager.getInstance().applyConfig(result);
                    if (!AdManager.getInstance().isConfigChanged(result)) {
                        LogUtil.i("ADSDK_Mixer", "config not change, just return");
                        // Even when the config is unchanged, the in-house config is refreshed if
                        // applyConfig returned true.
                        if (exp) MediationManager.getInstance().updateInHouseConfig();
                        return;
                    }
                    // A changed config refreshes adapters first (a network it adds gets its own),
                    // then reloads every placement that has started loading.
                    enableMediations(result);
                    MediationManager.getInstance().updateAllConfigs();
                    MediationManager.getInstance().initPendingAdapters();
                    AdEventReporter.reportCoreUpdate();
                    getInstance().loadAllAds();
                });
            }
        }, mode);
    }

    // Marks init as done and runs the loads queued before it.
    private void flushPendingTasks() {
        // The flag is set before draining, so any loadAd issued while a queued task runs goes
        // straight to loadPlacement instead of back into the queue.
        initialized = true;
        while (pendingTasks != null && !pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    /**
     * Caches by placement id alone. The type matters only on first creation, so a later config
     * that gives the same id another type still returns the old instance. An unmatched type
     * returns null and is not cached, so the next call tries again.
     */
    private AdInstance getOrCreateAd(AdType type, String placementId) {
        if (adInstances.containsKey(placementId)) {
            return adInstances.get(placementId);
        }
        AdInstance ad = null;
        switch (type) {
            case REWARDED:
                ad = new RewardedAd(placementId);
                break;
            case SPLASH:
                ad = new SplashAd(placementId);
                break;
            case INTERSTITIAL:
                ad = new InterstitialAd(placementId);
                break;
            case BANNER:
                ad = new BannerAd(placementId);
                break;
            case NATIVE:
                ad = new NativeAd(placementId);
                break;
        }
        if (ad != null) adInstances.put(placementId, ad);
        return ad;
    }

    /**
     * Order matters: adapters start, the second timer mark and init report follow, queued loads
     * run, and the listener hears success. Only then, with initialized true so updateAdConfig is
     * not ignored, is a full refresh started if the config did not come from the remote source.
     */
    private void onInitComplete(IInitListener listener) {
        MediationManager.getInstance().initPendingAdapters();
        ElapsedTimer.markSecondStop();
        AdEventReporter.reportCoreInit();
        flushPendingTasks();
        if (listener != null) {
            listener.onSuccess();
        }

        if (!AdConfigSource.REMOTE.getValue().equals(AdManager.getInstance().getConfigSource())) {
            // The RETRY trigger lets this refresh reschedule itself on network or server errors.
            updateAdConfig(AdConfigType.CONFIG_TYPE_ALL, ConfigTrigger.RETRY);
        }
    }

    private void dealTaskAfterInit(IInitListener listener) {
        // Hands onInitComplete to AdRelyTaskManager under the app-enter-front key, which decides
        // when it runs.
        AdRelyTaskManager.getInstance().dealTask("task_key_app_enter_front", () -> onInitComplete(listener));
    }

    private void runDeferredLoad(String placementId) {
        loadPlacement(placementId);
    }

    /**
     * Returns true only for a RETRY trigger together with a network or server error; for example,
     * a server error under any other trigger is not retried.
     */
    private boolean shouldRetry(ConfigTrigger mode, AdConfigError error) {
        boolean canRetry = ConfigTrigger.RETRY == mode;
        boolean shouldRetry = error.isNetworkError() || error.isServerError();
        return canRetry && shouldRetry;
    }

    /**
     * Unknown placements are logged and ignored; a known one gets its instance created if needed
     * before resume.
     */
    public void resumeAd(String placementId) {
        AdGroup group = AdManager.getInstance().findGroup(placementId);
        if (group == null) {
            LogUtil.i("ADSDK_Mixer", "resume error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = group.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) ad.resume();
    }

    /**
     * Returns an empty AdUnitInfo when the placement has no config or the call is throttled.
     * Example: an accepted show at 10000 ms and a call at 10800 ms give 800 <= 1000, so it is
     * dropped. A call at 11500 ms is measured from 10000 ms, not 10800 ms, so 1500 passes.
     */
    public AdUnitInfo showAd(String placementId, String interstitialCoolingTime, String relationKey) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        // Ignore repeated show calls for the same placement within the interval.
        if (lastShowTimes.containsKey(placementId)) {
            long timeInMs = SystemClock.elapsedRealtime() - lastShowTimes.get(placementId);
            if (timeInMs <= showIntervalMs) {
                LogUtil.i("ADSDK_Mixer", "placementId : " + placementId + " show interval setting is  " + showIntervalMs + " ms, and now interval :" + timeInMs);
                return new AdUnitInfo();
            }
        }

        // The time is stored before show() runs, so a failed show still starts the interval.
        lastShowTimes.put(placementId, SystemClock.elapsedRealtime());
        SessionManager.getInstance().recordAccess(placementId, interstitialCoolingTime, relationKey);

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        // A placement whose type has no instance class yields AdUnitInfo.of(null).
        return AdUnitInfo.of(ad != null ? ad.show() : null);
    }

    /**
     * Returns an empty AdUnitInfo for non-banner placements. Banner shows skip the show-interval
     * throttle.
     */
    public AdUnitInfo showBanner(String placementId, ViewGroup bannerContainer, String color) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "show error not find config for placementId  : " + placementId);
            return new AdUnitInfo();
        }

        AdType type = entry.getAdType();
        if (type != AdType.BANNER) {
            return new AdUnitInfo();
        }
        SessionManager.getInstance().recordBannerAccess(placementId, color);

        AdInstance ad = getOrCreateAd(type, placementId);
        return AdUnitInfo.of(ad != null ? ad.showBanner(bannerContainer) : null);
    }

    /**
     * Package-private; setAdListener calls it when its listener is null.
     */
    void clearAdListener(String placementId) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) ad.setAdListener(null);
    }

    /**
     * An explicit refresh first cancels any pending retry and resets the step, so the schedule
     * restarts. On low-memory devices it stops after that cancel, without fetching.
     */
    public void updateAdConfig(AdConfigType type, ConfigTrigger mode) {
        if (!initialized) {
            LogUtil.w("ADSDK_Mixer", "updateAdConfig called before init completed, ignored");
            return;
        }
        retryExecutor.cancel("CONFIG_FETCH_TASK_ID");
        taskScheduler.reset("CONFIG_FETCH_TASK_ID");
        if (ClientIdUtils.isLowMemoryDevice()) {
            return;
        }
        fetchRemoteConfig(type, mode);
    }

    /**
     * Only banner and native placements can be destroyed. The instance stays cached in adInstances
     * and the id stays in loadingPlacements afterwards.
     */
    public void destroyAd(String placementId) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "destroyView error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = entry.getAdType();
        if (type != AdType.BANNER && type != AdType.NATIVE) {
            LogUtil.i("ADSDK_Mixer", "destroyView only support banner and native, ignore: " + type);
            return;
        }

        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Returns AdUnitInfo.empty() when config or instance is missing; otherwise it wraps whatever
     * isValid() returns.
     */
    public AdUnitInfo checkValid(String placementId, String relationKey) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "isValid error not find config for placementId  : " + placementId);
            return AdUnitInfo.empty();
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad == null) {
            return AdUnitInfo.empty();
        }
        return AdUnitInfo.of(ad.isValid());
    }

    /**
     * Starts the ad SDK: its switches, show history, display rules and CCPA string, then the config
     * (once the app is in front). The config's mediations get their adapters before init hands
     * the config to the ad manager.
     */
    public void initSdk(AdConfigSettings settings, IInitListener listener) {
        // Timer marks: start here, first stop when the config arrives, second stop in
        // onInitComplete.
        ElapsedTimer.markStart();
        LogUtil.setShowLog(settings.isShowLog());
        BaseMinovexAd.setTestMode(settings.isTestMode());
        AdShowHistory.getInstance().init(settings.getApplication());
        AdDisplayManager.getInstance().registerLifecycleListeners();
        PrivacyManager.getInstance().setupCcpaString(settings.getApplication());
        AdConfigManager.getInstance().init(settings);
        AdConfigManager.getInstance().fetchOnAppEnterFront(new AdConfigManager.ConfigCallback() {
            @Override
            public void onSuccess(AdConfigResult result) {
                ElapsedTimer.markFirstStop();
                enableMediations(result);
                init(result, listener);
            }

            @Override
            public void onError(Throwable throwable) {
                // Code 2 marks a failed config fetch; code 1 in init marks a failure while storing
                // the config.
                AdEventReporter.reportCoreInitError(2, throwable.getMessage());
                if (listener != null) {
                    listener.onError(AdError.AdsdkInitFail.createExtraMsgError(throwable.getMessage()));
                }
            }
        });
    }

    /** Enables the config's mediations, marks them to be started and creates the adapters they lack. */
    private static void enableMediations(AdConfigResult result) {
        // Every mediation unit of every strategy is enabled and queued, so a mediation shared by
        // strategies is passed more than once; adapters are loaded after the loop.
        for (AdConfigResult.StrategyResult strategy : result.getStrategyResultMap().values()) {
            for (OptionMediationUnit unit : strategy.getPlan().getOptionMediationUnits()) {
                MediationManager.getInstance().enableMediation(Mediation.fromStr(unit.getMediation()));
                MediationManager.getInstance().addPendingMediation(Mediation.fromStr(unit.getMediation()));
            }
        }
        MediationManager.getInstance().loadAdapters();
    }

    /**
     * If updateConfig throws, the error is reported and sent to the listener on the UI thread.
     * With a null listener nothing is reported at all.
     */
    public void init(AdConfigResult initData, IInitListener listener) {
        try {
            AdManager.getInstance().updateConfig(initData);
            ThreadUtils.runOnUiThread(() -> dealTaskAfterInit(listener));
        } catch (final Throwable t) {
            t.printStackTrace();
            if (listener != null) {
                ThreadUtils.runOnUiThread(() -> {
                    String msg = t.getMessage();
                    AdEventReporter.reportCoreInitError(1, msg);
                    listener.onError(AdError.AdsdkInitFail.createExtraMsgError(msg));
                });
            }
        }
    }

    /**
     * Records the access with the given level, then reports ready only when the instance's
     * isReady() returns non-null.
     */
    public boolean isPlacementReady(String placementId, String level, String relationKey) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "isReady error not find config for placementId  : " + placementId);
            return false;
        }

        SessionManager.getInstance().recordAccess(placementId, level, relationKey);

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        return ad != null && ad.isReady() != null;
    }

    /**
     * Unlike isPlacementReady, this records no session access.
     */
    public boolean isPlacementValid(String placementId) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "isValid error not find config for placementId  : " + placementId);
            return false;
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        return ad != null && ad.isValid() != null;
    }

    /**
     * Before init, each call queues a deferred load, duplicates included; loadPlacement drops the
     * repeats once the queue runs.
     */
    public void loadAd(String placementId) {
        if (initialized) {
            loadPlacement(placementId);
            return;
        }
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }
        pendingTasks.add(() -> runDeferredLoad(placementId));
    }

    /**
     * Reloads each started placement; placements whose group is missing from the new config are
     * skipped, but they stay in the set.
     */
    public void loadAllAds() {
        for (String placementId : loadingPlacements) {
            AdGroup entry = AdManager.getInstance().findGroup(placementId);
            if (entry == null) {
                LogUtil.i("ADSDK_Mixer", "load error not find config for placementId  : " + placementId);
                continue;
            }
            AdType type = entry.getAdType();
            AdInstance ad = getOrCreateAd(type, placementId);
            if (ad != null) ad.load();
        }
    }

    public void muteAds(boolean isMute) {
        AdMute.muteAd(isMute);
    }

    public void pauseAd(String placementId) {
        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "pause error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) ad.pause();
    }

    /**
     * After the first issued load, later calls return early even if that load failed. The id is
     * recorded only after load() is called on a non-null instance, so unmatched types can be tried
     * again.
     */
    public void loadPlacement(String placementId) {
        if (loadingPlacements.contains(placementId)) {
            LogUtil.i("ADSDK_Mixer", "placementId  : " + placementId + " has start load, just return");
            return;
        }

        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "load error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) {
            ad.load();
            loadingPlacements.add(placementId);
        }
    }

    public void setAdListener(String placementId, IADListener listener) {
        if (listener == null) {
            clearAdListener(placementId);
            return;
        }

        AdGroup entry = AdManager.getInstance().findGroup(placementId);
        if (entry == null) {
            LogUtil.i("ADSDK_Mixer", "registerADListener error not find config for placementId  : " + placementId);
            return;
        }

        AdType type = entry.getAdType();
        AdInstance ad = getOrCreateAd(type, placementId);
        if (ad != null) ad.setAdListener(listener);
    }

    /**
     * Holds one instance per placement id, filled by getOrCreateAd and never emptied.
     */
    private final Map<String, AdInstance> adInstances;

    private static class SingletonHolder {
        private static final AdMixer INSTANCE = new AdMixer();

        static AdMixer getInstance() {
            return INSTANCE;
        }
    }
}

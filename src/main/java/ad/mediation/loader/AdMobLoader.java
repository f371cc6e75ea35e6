/*
 * Loads the AdMob mediation's ad units and retries failed ones with a per-unit delay. load and
 * refresh pick loadable units from the current config and hand them to loadAll, which starts each
 * through innerLoad on the thread the adapter asks for. Load-error events go to the retry policy,
 * whose decision schedules retryLoad on the scheduler keyed by mediation id; other events start a
 * fresh load at once. markLoading clears both the queued retry and the policy state for an id, and
 * runs before every fresh load so backoff counting restarts.
 */
package ad.mediation.loader;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import app.retry.RetryPolicyFactory;
import app.retry.RetryPolicy;
import app.retry.RetryScheduler;

import app.mediation.MediationManager;
import app.util.LoadTracker;

import ads.base.BaseLoadStrategy;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.MediationInfo;
import ads.core.SessionManager;

public class AdMobLoader extends AdLoader2 {

    /**
     * Per-unit attempt state; refresh replaces it when the factory yields a different policy.
     */
    private RetryPolicy retryStrategy;

    /**
     * Queued retry runnables keyed by mediation id; load skips ids that have one queued.
     */
    private RetryScheduler<String> retryScheduler;


    protected AdMobLoader(AdGroup globalConfig, MediationInfo configSource, BaseLoadStrategy loadCallback) {
        super(globalConfig, configSource, loadCallback);

        retryStrategy = RetryPolicyFactory.create(Mediation.ADMOBMEDIATION);
        retryScheduler = new RetryScheduler<>("AdMobLoadRetry");
    }


    private void loadAll(List<AdUnitInfo> adUnitList) {

        // Reset once for the batch; innerLoad is told not to repeat it per unit.
        loadCallback.resetLoadNotified();
        for (AdUnitInfo ad : adUnitList) {
            innerLoad(ad, false, true);
        }
    }

    /**
     * shouldResetLoadedState clears the callback's load-notified flag first; realLoad opens a new
     * session request, which retries skip.
     */
    private void innerLoad(AdUnitInfo config, boolean shouldResetLoadedState, boolean realLoad) {
        if (shouldResetLoadedState) {
            loadCallback.resetLoadNotified();
        }
        if (realLoad) {
            SessionManager.getInstance().startRequest(config);
        }
        LogUtil.i("ADSDK_AdMobModeLoader",
                "innerLoad  mediationId " + config.getMediationId() + "  :  " + config.getMediation());
        CosmosAdapter adapter = MediationManager.getInstance()
                .getAdapter(config.getMediation());

        // initAdapterAsync runs before the background check, so it is called even when this load
        // is then refused.
        MediationManager.getInstance().initAdapterAsync(adapter);
        // Built before the background check so even a refused load reports its tracking ids.
        TrackingContext context = TrackingContext.from(SessionManager.getInstance().getRequestId(config.getMediationId()),
                config.getStrategyId(), config.getDomainId(), config.getPlanId(),
                config.getPlanGroupId(), config.getPlanGroupConditionId());

        if (AppStatus.getInstance().isAppInBackground()) {
            // Forbidden loading when app is in background, return failed immediately.
            loadCallback.onLoadError(config.getMediationId(), context, AdError.AppInBackground);
            return;
        }

        // Here only foreground loads reach onLoadStart, so refused loads are not recorded as
        // started.
        SessionManager.getInstance().onLoadStart(config);

        try {
            // The timer spans only posting the work; the ad load itself runs later on the chosen
            // thread.
            long time = System.currentTimeMillis();
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> loadOnMainThread(adapter, config));
            } else {
                ThreadUtils.runOnSingleThread(() -> loadOnBackgroundThread(adapter, config));
            }
            LogUtil.i("ADSDK_AdMobModeLoader",
                    "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - time));
        } catch (Throwable e) {
            // Throwables raised while choosing or posting the thread are reported as a load
            // failure carrying their message.
            loadCallback.onLoadError(config.getMediationId(), context,
                    AdError.AdLoadFail.createExtraMsgError(e.getMessage()));
        }
    }

    private void loadOnMainThread(CosmosAdapter adapter, AdUnitInfo config) {
        loadCallback.loadAdFromAdapter(adapter, config);
    }

    private void loadOnBackgroundThread(CosmosAdapter adapter, AdUnitInfo config) {
        loadCallback.loadAdFromAdapter(adapter, config);
    }

    /**
     * Resets the notified flag but skips startRequest, so a retry does not open a new request.
     */
    private void retryLoad(AdUnitInfo config) {
        innerLoad(config, true, false);
    }

    /**
     * Cancels any queued retry and resets the policy's state for the id, so the next failure
     * starts backoff afresh.
     */
    private void markLoading(String mediationId) {
        if (retryScheduler != null) {
            retryScheduler.cancel(mediationId);
        }
        if (retryStrategy != null) {
            retryStrategy.reset(mediationId);
        }
    }

    @Override
    public void load() {
        LoadTracker.onLoadStart(Mediation.ADMOBMEDIATION);
        List<AdUnitInfo> adUnitList = new ArrayList<>();
        currentConfig = configSource.getCurrent();
        if (currentConfig != null) {
            List<AdUnitInfo> list = currentConfig.getAdUnits();
            if (list != null && !list.isEmpty()) {
                // Example: with three units each is marked sampled; a single unit is marked not
                // sampled.
                boolean sample = list.size() > 1;
                for (AdUnitInfo ad : list) {
                    ad.setSampled(sample);
                    if (canLoad2(ad)) {
                        // A unit waiting on a backoff retry is left alone so this load does not
                        // overtake it.
                        if (retryScheduler.isScheduled(ad.getMediationId())) {
                            continue;
                        }
                        markLoading(ad.getMediationId());
                        adUnitList.add(ad);
                    }
                }
                // Nothing to start: loadAll is not called, so the notified flag is not reset.
                if (adUnitList.isEmpty()) {
                    LogUtil.d("ADSDK_AdMobModeLoader", "load :" + globalConfig.getId() + " , is loading or fill just wait");
                    return;
                }
                LogUtil.d("ADSDK_AdMobModeLoader", "load :" + globalConfig.getId() + " , adUnitList : " + adUnitList.size());
                loadAll(adUnitList);
            }
        }
    }

    @Override
    public void refresh() {
        // A new policy replaces the old only when they differ, and the old one is drained first;
        // otherwise the old one is kept with its per-unit attempt state.
        RetryPolicy newStrategy = RetryPolicyFactory.create(Mediation.ADMOBMEDIATION);
        if (retryStrategy.differsFrom(newStrategy)) {
            retryStrategy.drain();
            retryStrategy = newStrategy;
        }
        load();
    }


    @Override
    public void onAdLoaded(String mediationId) {
        // The base hook is a no-op; the reset clears backoff state so a later failure starts over.
        super.onAdLoaded(mediationId);
        retryStrategy.reset(mediationId);
    }

    @Override
    public void handleEvent(String mediationId, AdEventType event) {
        if (isDisabled()) {
            // fill is stopped if admob is not in new config
            markLoading(mediationId);
            LogUtil.i("ADSDK_AdMobModeLoader", "has switch config, admob mediation is not in new config, stop load");
            return;
        }
        AdUnitInfo config = AdManager.getInstance().getAdUnitInfo(mediationId);
        // Ignores events from units that are not in the latest config snapshot.
        if (currentConfig == null || !currentConfig.getAdUnits().contains(config)) {
            LogUtil.d("ADSDK_AdMobModeLoader", "reload stop, mediationId：" + config.getMediationId() + " is not new id");
            return;
        }

        if (event == AdEventType.LOAD_ERROR) {
            // next() advances the unit's retry state. delayMillis is the wait before retryLoad runs.
            RetryPolicy.RetryDecision decision = retryStrategy.next(mediationId);
            if (decision.shouldRetry) {
                LogUtil.d("ADSDK_AdMobModeLoader", "Scheduling retry for " + mediationId + " with exponential backoff in " + decision.delayMillis + "ms");
                Runnable runnable = () -> retryLoad(config);
                retryScheduler.schedule(mediationId, runnable, decision.delayMillis);
            } else {
                LogUtil.i("ADSDK_AdMobModeLoader", "Retry strategy decided to stop retrying for " + mediationId);
            }
        } else {
            // Any event other than LOAD_ERROR triggers an immediate real load after clearing retry
            // state.
            markLoading(mediationId);
            innerLoad(config, true, true);
        }
    }

    @Override
    public void reload() {
        // Same path as load, including the skip of units with a queued retry.
        load();
    }
}

/*
 * Loads the MAX mediation's ad units and retries failed ones with a per-unit delay from a retry
 * policy. load, also used by refresh and reload, takes units the adapter accepts from the current
 * config, skips those with a queued retry, clears their retry state and starts them through
 * innerLoad. A load-error event asks the policy for a decision and schedules retryLoad keyed by
 * mediation id; any other event starts a fresh load at once. refresh first swaps in a changed
 * policy.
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

public class MaxLoader extends AdLoader2 {

    /**
     * Per-unit attempt state, replaced only when refresh finds a different policy.
     */
    private RetryPolicy retryStrategy;

    /**
     * Queued retries keyed by mediation id.
     */
    private RetryScheduler<String> retryScheduler;


    protected MaxLoader(AdGroup globalConfig, MediationInfo configSource, BaseLoadStrategy loadCallback) {
        super(globalConfig, configSource, loadCallback);

        retryStrategy = RetryPolicyFactory.create(Mediation.MAX);
        retryScheduler = new RetryScheduler<>("MaxLoadRetry");
    }


    private void loadAll(List<AdUnitInfo> adUnitList) {

        // One reset for the batch; innerLoad gets false so it is not repeated.
        loadCallback.resetLoadNotified();
        for (AdUnitInfo ad : adUnitList) {
            innerLoad(ad, false, true);
        }
    }

    /**
     * shouldResetLoadedState clears the notified flag; realLoad opens a session request before the
     * tracking context reads its id.
     */
    private void innerLoad(AdUnitInfo config, boolean shouldResetLoadedState, boolean realLoad) {
        if (shouldResetLoadedState) {
            loadCallback.resetLoadNotified();
        }
        if (realLoad) {
            SessionManager.getInstance().startRequest(config);
        }
        LogUtil.i("ADSDK_MaxAdGroupLoader",
                "innerLoad  mediationId " + config.getMediationId() + "  :  " + config.getMediation());
        CosmosAdapter adapter = MediationManager.getInstance()
                .getAdapter(config.getMediation());

        // initAdapterAsync runs before the background check, so it is called even for a refused
        // load.
        MediationManager.getInstance().initAdapterAsync(adapter);
        TrackingContext context = TrackingContext.from(SessionManager.getInstance().getRequestId(config.getMediationId()),
                config.getStrategyId(), config.getDomainId(), config.getPlanId(),
                config.getPlanGroupId(), config.getPlanGroupConditionId());

        if (AppStatus.getInstance().isAppInBackground()) {// 应用切到后台不产生素材加载
            loadCallback.onLoadError(config.getMediationId(), context, AdError.AppInBackground);
            return;
        }

        // Here only foreground loads reach onLoadStart.
        SessionManager.getInstance().onLoadStart(config);

        try {
            // Times only the posting; the load runs later on the chosen thread.
            long time = System.currentTimeMillis();
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> loadOnMainThread(adapter, config));
            } else {
                ThreadUtils.runOnSingleThread(() -> loadOnBackgroundThread(adapter, config));
            }
            LogUtil.i("ADSDK_MaxAdGroupLoader",
                    "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - time));
        } catch (Throwable e) {
            // Throwables from choosing or posting the thread are reported as a load failure with
            // their message.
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
     * No startRequest is made for a retry; only the notified flag is reset before loading.
     */
    private void retryLoad(AdUnitInfo config) {
        innerLoad(config, true, false);
    }

    /**
     * Cancels a queued retry and resets the id's attempt state, so backoff starts afresh on the
     * next failure.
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
        // Counted on every load, including those run by refresh and reload.
        LoadTracker.onLoadStart(Mediation.MAX);
        List<AdUnitInfo> adUnitList = new ArrayList<>();
        currentConfig = configSource.getCurrent();
        for (AdUnitInfo ad : currentConfig.getAdUnits()) {
            if (canLoad2(ad)) {
                // A unit waiting on a retry is not loaded again now.
                if (retryScheduler.isScheduled(ad.getMediationId())) {
                    continue;
                }
                markLoading(ad.getMediationId());
                adUnitList.add(ad);
            }
        }
        // Nothing to start, so loadAll and its flag reset are skipped.
        if (adUnitList.isEmpty()) {
            LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , is loading or fill just wait");
            return;
        }
        LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , adUnitList : " + adUnitList.size());
        loadAll(adUnitList);
    }

    @Override
    public void refresh() {
        // Drains and swaps only when the policy differs; an equal policy keeps its attempt state.
        RetryPolicy newStrategy = RetryPolicyFactory.create(Mediation.MAX);
        if (retryStrategy.differsFrom(newStrategy)) {
            retryStrategy.drain();
            retryStrategy = newStrategy;
        }
        load();
    }


    @Override
    public void onAdLoaded(String mediationId) {
        // A success clears backoff state for the id.
        retryStrategy.reset(mediationId);
    }

    @Override
    public void handleEvent(String mediationId, AdEventType event) {
        if (isDisabled()) {
            // fill is stopped if max group is not in new config
            markLoading(mediationId);
            LogUtil.i("ADSDK_MaxAdGroupLoader", "has switch config, max group is not in new config, stop load");
            return;
        }
        AdUnitInfo config = AdManager.getInstance().getAdUnitInfo(mediationId);
        // Events for units outside the latest snapshot are ignored.
        if (!currentConfig.getAdUnits().contains(config)) {
            LogUtil.d("ADSDK_MaxAdGroupLoader", "reload stop, mediationId：" + config.getMediationId() + " is not new id");
            return;
        }
        if (event == AdEventType.LOAD_ERROR) {
            // next() advances attempt state. The retry runs after delayMillis on the scheduler.
            RetryPolicy.RetryDecision decision = retryStrategy.next(mediationId);
            if (decision.shouldRetry) {
                LogUtil.d("ADSDK_MaxAdGroupLoader", "Scheduling retry for " + mediationId + " with exponential backoff in " + decision.delayMillis + "ms");
                Runnable runnable = () -> retryLoad(config);
                retryScheduler.schedule(mediationId, runnable, decision.delayMillis);
            } else {
                LogUtil.i("ADSDK_MaxAdGroupLoader", "Retry strategy decided to stop retrying for " + mediationId);
            }
        } else {
            // Non-error events clear retry state and start a real load right away.
            markLoading(mediationId);
            innerLoad(config, true, true);
        }
    }

    @Override
    public void reload() {
        // Same as load, so units with a queued retry are still skipped.
        load();
    }
}

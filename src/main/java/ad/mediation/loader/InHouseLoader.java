/*
 * Loads the in-house mediation's ad units with per-unit retry, and defers new loads while any
 * in-house unit in the group is still running. load hands every unit canLoad2 accepts to loadAll;
 * refresh and reload go through loadWithFilter, which also swaps in a changed retry policy, skips
 * units with a queued retry and filters by shouldLoad unless forced. A unit deferred there is kept
 * in pendingIds and started when that id reports loaded, or dropped when it is dismissed. Load
 * errors schedule retryLoad after the policy's delay; other events start a fresh load.
 */
package ad.mediation.loader;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.retry.RetryPolicyFactory;
import app.retry.RetryPolicy;
import app.retry.RetryScheduler;

import app.mediation.MediationManager;

import ads.base.BaseLoadStrategy;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.MediationInfo;
import ads.core.SessionManager;

public class InHouseLoader extends AdLoader2 {

    private RetryPolicy retryStrategy;

    /**
     * Queued retry runnables keyed by mediation id.
     */
    private final RetryScheduler<String> retryScheduler;
    /**
     * Ids deferred because a unit was running; loadWithFilter clears it before each add, so it
     * holds at most one id.
     */
    private final Set<String> pendingIds = new HashSet<>();


    protected InHouseLoader(AdGroup globalConfig, MediationInfo configSource, BaseLoadStrategy loadCallback) {
        super(globalConfig, configSource, loadCallback);

        retryStrategy = RetryPolicyFactory.create(Mediation.IN_HOUSE);
        retryScheduler = new RetryScheduler<>("InHouseLoadRetry");
    }

    private boolean shouldLoad(AdUnitInfo adGroupConfig, AdType adType) {
        // Banners always ask the adapter; other ad types skip that check while the manager flag is set
        if (AdType.BANNER == adType || !AdManager.getInstance().isPreloadEnabled()) {
            return MediationManager.getInstance().getAdapter(adGroupConfig.getMediation()).canLoad(adGroupConfig.getMediationId());
        }

        return true;
    }

    /**
     * Scans every unit of the whole group, not only the current snapshot, and returns true as soon
     * as an in-house unit's adapter reports its id running; units of other mediations are skipped.
     */
    private boolean hasRunningUnit() {
        List<AdUnitInfo> list = globalConfig.getAdUnits();
        for (AdUnitInfo adUnitInfo : list) {
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(adUnitInfo.getMediation());
            if (adUnitInfo.getMediation() != Mediation.IN_HOUSE) {
                continue;
            }
            if (adapter.isRunning(adUnitInfo.getMediationId())) {
                return true;
            }
        }

        return false;
    }

    private void loadAll(List<AdUnitInfo> adUnitList) {
        // Reset once for the batch; each innerLoad is told not to repeat it.
        loadCallback.resetLoadNotified();

        for (AdUnitInfo ad : adUnitList) {
            innerLoad(ad, false, true);
        }
    }

    /**
     * shouldResetLoadedState clears the callback's notified flag; realLoad opens a new session
     * request before the tracking context reads its id.
     */
    private void innerLoad(AdUnitInfo config, boolean shouldResetLoadedState, boolean realLoad) {
        if (shouldResetLoadedState) {
            loadCallback.resetLoadNotified();
        }

        LogUtil.i("ADSDK_MaxAdGroupLoader",
                "innerLoad  mediationId " + config.getMediationId() + "  :  " + config.getMediation());
        if (realLoad) {
            SessionManager.getInstance().startRequest(config);
        }
        CosmosAdapter adapter = MediationManager.getInstance()
                .getAdapter(config.getMediation());

        // initAdapterAsync runs before the background check, so it is called even when the load is
        // refused.
        MediationManager.getInstance().initAdapterAsync(adapter);
        TrackingContext context = TrackingContext.from(SessionManager.getInstance().getRequestId(config.getMediationId()),
                config.getStrategyId(), config.getDomainId(), config.getPlanId(),
                config.getPlanGroupId(), config.getPlanGroupConditionId());

        if (AppStatus.getInstance().isAppInBackground()) {
            loadCallback.onLoadError(config.getMediationId(), context, AdError.AppInBackground);
            return;
        }
        // Here only foreground loads reach onLoadStart.
        SessionManager.getInstance().onLoadStart(config);

        try {
            // Measures posting only; the load itself runs later on the chosen thread.
            long time = System.currentTimeMillis();
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> loadOnMainThread(adapter, config));
            } else {
                ThreadUtils.runOnSingleThread(() -> loadOnBackgroundThread(adapter, config));
            }
            LogUtil.i("ADSDK_MaxAdGroupLoader",
                    "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - time));

        } catch (Throwable e) {
            // Throwables from choosing or posting the thread become a load failure with their
            // message.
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
     * Skips startRequest, so a retry does not open a new request; the notified flag is reset.
     */
    private void retryLoad(AdUnitInfo config) {
        innerLoad(config, true, false);
    }

    /**
     * force bypasses shouldLoad but not the skip of units with a queued retry.
     */
    private void loadWithFilter(boolean force) {
        // The old policy is drained and replaced only when the factory's policy differs, keeping
        // attempt state otherwise.
        RetryPolicy newStrategy = RetryPolicyFactory.create(Mediation.IN_HOUSE);
        if (retryStrategy.differsFrom(newStrategy)) {
            retryStrategy.drain();
            retryStrategy = newStrategy;
        }

        List<AdUnitInfo> adUnitList = new ArrayList<>();

        currentConfig = configSource.getCurrent();
        for (AdUnitInfo ad : currentConfig.getAdUnits()) {
            if (retryScheduler.isScheduled(ad.getMediationId())) {
                continue;
            }
            if (force || shouldLoad(ad, globalConfig.getAdType())) {
                // Runs before the running check, so even a deferred unit loses its queued retry
                // and attempt state.
                markLoading(ad.getMediationId());
                // Example: with units A and B eligible while any in-house unit is running, both
                // are deferred, pendingIds ends as {B}, and adUnitList stays empty so nothing
                // loads now.
                if (hasRunningUnit()) {
                    pendingIds.clear();
                    pendingIds.add(ad.getMediationId());
                    continue;
                }
                adUnitList.add(ad);
            }
        }

        // Also reached when every eligible unit was deferred; the notified flag is then left
        // untouched.
        if (adUnitList.isEmpty()) {
            LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , is loading or fill just wait");
            return;
        }
        LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , adUnitList : " + adUnitList.size());
        loadAll(adUnitList);
    }

    private void markLoading(String adId) {
        if (retryScheduler != null) {
            retryScheduler.cancel(adId);
        }
        if (retryStrategy != null) {
            retryStrategy.reset(adId);
        }
    }

    @Override
    public void load() {
        // Unlike loadWithFilter, this neither swaps the policy nor checks for running units;
        // markLoading cancels any queued retry of each chosen unit.
        List<AdUnitInfo> adUnitList = new ArrayList<>();

        currentConfig = configSource.getCurrent();
        for (AdUnitInfo ad : currentConfig.getAdUnits()) {
            if (canLoad2(ad)) {
                markLoading(ad.getMediationId());
                adUnitList.add(ad);
            }
        }
        if (adUnitList.isEmpty()) {
            LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , is loading or fill just wait");
            return;
        }
        LogUtil.d("ADSDK_MaxAdGroupLoader", "load :" + globalConfig.getId() + " , adUnitList : " + adUnitList.size());
        loadAll(adUnitList);
    }

    @Override
    public void refresh() {
        // Clearing every queued retry first means loadWithFilter's isScheduled skip passes all
        // units, and force skips the shouldLoad filter.
        retryScheduler.cancelAll();
        loadWithFilter(true);
    }

    @Override
    public void onAdDismiss(String adId) {
        // A dismissed id no longer waits for a deferred load.
        pendingIds.remove(adId);
    }

    @Override
    public void onAdLoaded(String mediationId) {
        retryStrategy.reset(mediationId);
        // remove returns true only if the id was deferred; it is then loaded now through the
        // non-error path of handleEvent.
        if (pendingIds.remove(mediationId)) {
            handleEvent(mediationId, AdEventType.POST_LOAD_SUCCESS); // Delay load
        }
    }

    @Override
    public void handleEvent(String mediationId, AdEventType event) {
        // With the mediation switched out, the id's queued retry is cancelled and no load starts.
        if (isDisabled()) {
            // fill is stopped if max group is not in new config
            LogUtil.i("ADSDK_MaxAdGroupLoader", "has switch config, max group is not in new config, stop load");
            markLoading(mediationId);
            return;
        }
        AdUnitInfo config = AdManager.getInstance().getAdUnitInfo(mediationId);
        // Events for units outside the latest snapshot are ignored.
        if (!currentConfig.getAdUnits().contains(config)) {
            LogUtil.d("ADSDK_MaxAdGroupLoader", "reload stop, mediationId：" + config.getMediationId() + " is not new id");
            return;
        }

        // The policy decides whether and when to retry; the retry is queued on the scheduler under
        // the mediation id.
        if (event == AdEventType.LOAD_ERROR) {
            RetryPolicy.RetryDecision decision = retryStrategy.next(mediationId);
            if (decision.shouldRetry) {
                LogUtil.d("ADSDK_MaxAdGroupLoader", "scheduling retry for " + mediationId + " in " + decision.delayMillis + "ms");
                Runnable runnable = () -> retryLoad(config);
                retryScheduler.schedule(mediationId, runnable, decision.delayMillis);
            } else {
                LogUtil.i("ADSDK_MaxAdGroupLoader", "retry limit reached for " + mediationId + ". Stopping retry.");
            }
        } else {
            // Any other event, including the deferred POST_LOAD_SUCCESS from onAdLoaded, clears
            // retry state and starts a real load.
            markLoading(mediationId);
            innerLoad(config, true, true);
        }
    }

    @Override
    public void reload() {
        // Unforced: keeps queued retries and applies the shouldLoad filter.
        loadWithFilter(false);
    }
}

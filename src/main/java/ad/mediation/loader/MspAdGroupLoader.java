/*
 * Loads a group's MSP ad units and retries units whose load failed, after a delay chosen by a
 * retry policy. load() reads the current config and keeps units that canLoad2 accepts and that
 * have no pending retry. It clears their retry state and hands them to innerLoad, which starts the
 * adapter load on the UI thread or on a single worker thread. handleEvent closes the loop:
 * LOAD_ERROR schedules retryLoad through the scheduler, and any other event cancels that unit's
 * pending retry and loads it again at once. retryPolicy and retryScheduler are shared by every
 * unit of the group and keyed by id strings.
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

import ads.base.BaseLoadStrategy;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.MediationInfo;
import ads.core.SessionManager;

import app.mediation.MediationManager;

import app.retry.RetryPolicyFactory;
import app.retry.RetryPolicy;
import app.retry.RetryScheduler;

/**
 * MspAdGroupLoader - Loader dành riêng cho mediation MSP.
 *
 * Khi load lỗi, lên lịch retry theo RetryPolicy (xử lý trong {@link #handleEvent}).
 */
public class MspAdGroupLoader extends AdLoader2 {

    /**
     * Not final because refresh() swaps in a new policy when the configured MSP policy differs. It
     * holds per-id retry state that reset() clears.
     */
    private RetryPolicy retryPolicy = RetryPolicyFactory.create(Mediation.MSP);
    /**
     * Shared by all units of the group; pending retries are checked, scheduled and cancelled by id
     * string.
     */
    private final RetryScheduler<String> retryScheduler = new RetryScheduler<>("MspLoadRetry");

    protected MspAdGroupLoader(AdGroup group, MediationInfo mediationInfo, BaseLoadStrategy loadStrategy) {
        super(group, mediationInfo, loadStrategy);
    }

    // ================================================================
    // LOAD
    // ================================================================

    private void loadAll(List<AdUnitInfo> list) {
        // The notified state is reset once for the whole batch; innerLoad resets it on each call
        // only for retries.
        loadCallback.resetLoadNotified();
        for (AdUnitInfo unitInfo : list) {
            innerLoad(unitInfo, false, true);
        }
    }

    /**
     * Callers use three flag pairs: loadAll passes (false, true), retryLoad (true, false) and
     * handleEvent for non-error events (true, true). isMainLoad decides whether a new
     * SessionManager request is opened.
     */
    private void innerLoad(AdUnitInfo info, boolean isRetry, boolean isMainLoad) {
        if (isRetry) {
            loadCallback.resetLoadNotified();
        }
        if (isMainLoad) {
            // Runs before the tracking context is built, because that context reads this unit's
            // request id from SessionManager.
            SessionManager.getInstance().startRequest(info);
        }

        LogUtil.i("ADSDK_MspAdGroupLoader", "innerLoad  mediationUnit " + info.getMediationId() + "  :  " + info.getMediation().name);
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(info.getMediation());

        // Initialization starts asynchronously, and the load below is dispatched without waiting
        // for it.
        MediationManager.getInstance().initAdapterAsync(adapter);

        TrackingContext trackingContext = TrackingContext.from(SessionManager.getInstance().getRequestId(info.getMediationId()), info.getStrategyId(), info.getDomainId(), info.getPlanId(), info.getPlanGroupId(), info.getPlanGroupConditionId());
        // Checked after the tracking context exists, so the error carries it. It also comes before
        // onLoadStart, so an app in the background reports AppInBackground without recording a
        // load start.
        if (AppStatus.getInstance().isAppInBackground()) {
            loadCallback.onLoadError(info.getMediationId(), trackingContext, AdError.AppInBackground);
            return;
        }
        SessionManager.getInstance().onLoadStart(info);
        try {
            long time = System.currentTimeMillis();
            // The adapter decides which thread its load must run on.
            if (adapter.runLoadOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> this.loadOnUiThread(adapter, info));
            } else {
                ThreadUtils.runOnSingleThread(() -> this.loadOnSingleThread(adapter, info));
            }

            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_MspAdGroupLoader", "innerLoad  real load diff duration :  " + (System.currentTimeMillis() - time));
            }
        } catch (Throwable e) {
            // Only exceptions thrown while dispatching reach this catch; a posted task that fails
            // when it runs later is not caught here.
            loadCallback.onLoadError(info.getMediationId(), trackingContext,
                    AdError.AdLoadFail.createExtraMsgError(e.getMessage()));
        }
    }

    /**
     * Same body as loadOnSingleThread; the two differ only in the thread innerLoad posts them to.
     */
    private void loadOnUiThread(CosmosAdapter adapter, AdUnitInfo info) {
        loadCallback.loadAdFromAdapter(adapter, info);
    }

    private void loadOnSingleThread(CosmosAdapter adapter, AdUnitInfo info) {
        loadCallback.loadAdFromAdapter(adapter, info);
    }

    // ================================================================
    // RETRY
    // ================================================================

    private void retryLoad(AdUnitInfo info) {
        // A retry resets the notified state but opens no new request, so tracking uses whatever
        // request id SessionManager already holds for the unit.
        innerLoad(info, true, false);
    }

    /**
     * Cancels any pending retry and resets the policy's state for this id, so the unit starts its
     * next load with no leftover retry state.
     */
    private void clearRetry(String mediationId) {
        RetryScheduler<String> scheduler = this.retryScheduler;
        if (scheduler != null) {
            scheduler.cancel(mediationId);
        }
        RetryPolicy policy = this.retryPolicy;
        if (policy != null) {
            policy.reset(mediationId);
        }
    }

    // ================================================================
    // PUBLIC INTERFACE
    // ================================================================

    @Override
    protected boolean isDisabled() {
        return super.isDisabled();
    }

    @Override
    public void load() {
        List skywind = new ArrayList<>();
        currentConfig = configSource.getCurrent();
        List<AdUnitInfo> configInfos = currentConfig.getAdUnits();
        for (AdUnitInfo unitInfo : configInfos) {
            // Units waiting on a scheduled retry are skipped, so a manual load does not run
            // alongside that retry. The units that are kept have their retry state cleared first.
            if (canLoad2(unitInfo) && !retryScheduler.isScheduled(unitInfo.getMediationId())) {
                clearRetry(unitInfo.getMediationId());
                skywind.add(unitInfo);
            }
        }
        // Fast exit nếu không còn unit nào cần load (tất cả đang loading/fill
        // hoặc đang waiting retry).
        if (skywind.isEmpty()) {
            // Reached when canLoad2 refuses every unit or every remaining unit already has a retry
            // pending.
            LogUtil.d("ADSDK_MspAdGroupLoader", "load :" + globalConfig.getId() + " , is loading or fill just wait");
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.d("ADSDK_MspAdGroupLoader", "load :" + globalConfig.getId() + " , mediationUnitList : " + skywind.size());
        }
        loadAll(skywind);
    }

    @Override
    public void refresh() {
        // A new policy is built on each refresh, but it replaces the current one only when
        // differsFrom reports a difference. The old policy is drained first, and an unchanged
        // policy keeps its per-id state.
        RetryPolicy newPolicy = RetryPolicyFactory.create(Mediation.MSP);
        if (this.retryPolicy.differsFrom(newPolicy)) {
            this.retryPolicy.drain();
            this.retryPolicy = newPolicy;
        }
        load();
    }

    @Override
    public void onAdLoaded(String mediationId) {
        super.onAdLoaded(mediationId);
        // Resets the unit's retry state after a successful load, so a later failure does not
        // inherit earlier attempts.
        this.retryPolicy.reset(mediationId);
    }

    @Override
    public void handleEvent(String unitId, AdEventType adEventType) {
        // Nếu master switch đã đổi → stop + cancel retry.
        if (isDisabled()) {
            LogUtil.i("ADSDK_MspAdGroupLoader", "has switch config, msp group is not in new config, stop load");
            // Cancels only this unit's pending retry; retries for other units stay scheduled until
            // their own events arrive.
            retryScheduler.cancel(unitId);
            return;
        }
        AdUnitInfo unitInfo = AdManager.getInstance().getAdUnitInfo(unitId);
        // Events for units missing from the current config are dropped here, so no retry or reload
        // is started for them.
        if (!currentConfig.getAdUnits().contains(unitInfo)) {
            LogUtil.d("ADSDK_MspAdGroupLoader", "reload stop, mediationId：" + unitInfo.getMediationId() + " is not new id");
            return;
        }

        if (adEventType == AdEventType.LOAD_ERROR) {
            // Hỏi RetryPolicy xem có được retry không và sau bao lâu.
            RetryPolicy.RetryDecision decision = retryPolicy.next(unitId);
            if (decision.shouldRetry) {
                LogUtil.d("ADSDK_MspAdGroupLoader", "scheduling retry for " + unitId + " in " + decision.delayMillis + "ms");
                Runnable retryTask = () -> this.retryLoad(unitInfo);
                retryScheduler.schedule(unitId, retryTask, decision.delayMillis);
            } else {
                // No retry is scheduled, and the unit stays idle until load(), refresh() or
                // another event starts it. load() clears the policy state before loading.
                LogUtil.i("ADSDK_MspAdGroupLoader", "retry limit reached for " + unitId + ". Stopping retry.");
            }
        } else {
            // Các sự kiện khác → hủy retry cũ (nếu có) + load lại ngay.
            retryScheduler.cancel(unitId);
            // Treated as both a retry and a main load: the notified state is reset and a new
            // request is opened, while the policy's per-id state is left as it is.
            innerLoad(unitInfo, true, true);
        }
    }

    @Override
    public void reload() {
        // Unlike refresh(), this does not rebuild the retry policy.
        load();
    }
}

/*
 * Runs one ad group's life cycle on top of per-network adapters. The constructor looks up the
 * group in AdManager, builds a LoaderManager over it and registers for app-status callbacks, and
 * load() hands the refresh to that loader. Adapter callbacks for request, fill, error, expiry,
 * show, click, close and revenue then come back here. Each callback reports through
 * AdEventReporter, keeps AdCacheManager entries and the group's value order current, passes state
 * changes to the loader and relays mediation names to the optional IADListener. Readiness checks
 * take the first valid unit in the group's current order, so sortByValue changes which ad is
 * offered first.
 */
package ads.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import tracking.AdEventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ad.mediation.loader.AdEventType;
import ad.mediation.loader.LoaderManager;

import app.mediation.MediationManager;

import app.util.ParamUtils;

import ads.tracking2.AdCacheManager;

import ads.core.AdEventReporter;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.PerformanceMonitor;
import ads.core.SessionManager;

import ads.context.AdDisplayManager;

import strategy.LoadStrategy;

public abstract class BaseLoadStrategy implements LoadStrategy, CosmosAdapter.IAdLoadListener, CosmosAdapter.IAdShowListener, AppStatus.AppStatusListener {

    /**
     * Stays null until setListener is called, and every use checks it for null first.
     */
    protected IADListener listener;

    /**
     * Looked up once in the constructor from the group id; getAdGroupId and notifyBidResult check
     * it for null before use.
     */
    public final AdGroup adGroup;
    /**
     * Drives reloading for the group and receives the load, dismiss, show and posted status events
     * from the callbacks below.
     */
    private final LoaderManager loader;

    /**
     * Latches after the first onADLoaded sent to the listener so that later fills don't repeat it;
     * resetLoadNotified reopens it.
     */
    protected boolean loadNotified = false;

    // Keeps the first n valid ads (and every MAX ad) cached and destroys the rest
    public void keepTopN(int n, TrackingContext trackingContext) {
        LogUtil.i("ADSDK_BaseLoadStrategy", "keepTopN: " + n);
        List<AdUnitInfo> keepInfos = new ArrayList<>();
        List<AdUnitInfo> clearInfos = new ArrayList<>();
        // Units with no adapter or no valid ad are skipped and don't use up n. Example: n = 2 over
        // valid A, B and C, with C not on MAX, keeps A and B and destroys C.
        for (AdUnitInfo ad : getAdGroup().getAdUnits()) {
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(ad.getMediation());
            if (adapter == null || !adapter.isValid(ad.getMediationId())) {
                continue;
            }

            if (n > 0) {
                n--;
                LogUtil.i("ADSDK_BaseLoadStrategy", "keepTopN keep Id: " + ad.getMediationId());
                keepInfos.add(ad);
            } else {

                if (Mediation.MAX == ad.getMediation()) {
                    keepInfos.add(ad);
                    continue;
                }

                LogUtil.i("ADSDK_BaseLoadStrategy", "keepTopN clear Id: " + ad.getMediationId());
                clearInfos.add(ad);

                // The adapter's cached ad is destroyed and the unit is marked no-fill, so the
                // cache bookkeeping matches the adapter.
                adapter.destroyCacheAd(ad.getMediationId());

                AdCacheManager.getInstance().markNoFill(ad.getMediationId());
            }
        }
        String reason = "after_show";
        // A clear event is reported only when something was destroyed, and the kept units go into
        // the same bundle.
        if (!clearInfos.isEmpty()) {
            Bundle bundle = AdCacheManager.getInstance().buildClearBundle(reason, keepInfos, clearInfos, 0L);
            AdEventReporter.reportClearCache(getAdGroup().getId(), trackingContext,bundle);
        }
    }

    public AdGroup getAdGroup() {
        return adGroup;
    }

    public String getAdGroupId() {
        return getAdGroup() != null ? getAdGroup().getId() : null;
    }

    @Override
    public void destroy() {

    }

    /**
     * Only passes the unit's mediation name to the listener; trackingContext and error are not
     * used in this base version.
     */
    public void closeAd(String adId, TrackingContext trackingContext, AdError error) {


        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);

        if (listener != null) {
            listener.onADClose(info.getMediation().name);
        }

    }

    public void closeAdWithError(String adId, AdError error) {

        closeAd(adId, null, error);
    }

    /**
     * Subclass hook that starts loading one unit through its adapter.
     */
    public abstract void loadAdFromAdapter(CosmosAdapter adapter, AdUnitInfo ad);

    /**
     * Registering with AppStatus makes this object receive the activity and foreground/background
     * callbacks, which do nothing here unless a subclass overrides them.
     */
    public BaseLoadStrategy(String adGroupId) {
        adGroup = AdManager.getInstance().findGroup(adGroupId);
        loader = new LoaderManager(adGroup, this);
        AppStatus.getInstance().addAppStatusListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onBackToForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void setListener(IADListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        // Results of this refresh come back through onLoadSuccess and onLoadError.
        loader.refreshAll();
    }

    @Override
    public AdUnitInfo show() {
        // The base version offers no ad to show and returns null.
        return null;
    }

    @Override
    public AdUnitInfo getAdToShow(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public AdUnitInfo isReady() {
        // Runs the same check as isValid, but also reports a readiness event.
        return getAd(true);
    }

    @Override
    public AdUnitInfo isValid() {
        return getAd(false);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Returns the first unit, in list order, whose adapter reports a valid ad, or null when none
     * does.
     */
    public AdUnitInfo getValidAd() {
        for (AdUnitInfo ad : adGroup.getAdUnits()) {
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(ad.getMediation());
            if (adapter != null && adapter.isValid(ad.getMediationId())) {
                return ad;
            }
        }
        return null;
    }

    /**
     * A valid ad that AdDisplayManager.canShowAd refuses yields null; with reporting on, it yields
     * a not-ready event with status "shield" instead of the normal one. Otherwise the ready event
     * carries the ad's placement and id, or the group id and a null id when no ad is valid.
     */
    public AdUnitInfo getAd(boolean reportAdReady) {
        AdUnitInfo info = getValidAd();

        boolean validAd = info != null;

        if (validAd) {
            if (!AdDisplayManager.getInstance().canShowAd(info.getMediationId())) {
                if (reportAdReady) {
                    AdEventReporter.reportAdIsReadyWithStatus(info.getPlacement(), info.getMediationId(), false, "shield");
                }
                return null;
            }
        }

        if (reportAdReady) {
            AdEventReporter.reportAdIsReady(validAd ? info.getPlacement() : getAdGroupId(),
                    validAd ? info.getMediationId() : null, validAd);
        }
        return info;
    }

    public void resetLoadNotified() {
        loadNotified = false;
    }

    /**
     * Notifies the listener only once per latch, and only for a known unit.
     */
    private void notifyAdLoaded(AdUnitInfo info) {
        if (loadNotified || info == null || listener == null) {
            return;
        }
        loadNotified = true;
        listener.onADLoaded(info.getMediation().name);
    }

    /**
     * Each unit whose adapter asks for an update has its value cleared and then refilled from the
     * adapter's bundle, so a null bundle leaves it cleared. The group is re-sorted once at the
     * end, and only if some unit was touched.
     */
    protected void refreshAdValues() {
        List<AdUnitInfo> ads = adGroup.getAdUnits();
        if (ads == null || ads.isEmpty()) {
            return;
        }
        boolean final_updated = false;
        for (AdUnitInfo ad : ads) {
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(ad.getMediation());

            if (adapter == null || !adapter.shouldUpdateAdValue(ad.getMediationId())) {
                continue;
            }

            LogUtil.i("ADSDK_BaseLoadStrategy", "updateAdInfo : " + ad.getMediationId() + ", old ecpm: " + ad.getAdValue());
            ad.clear();
            LogUtil.i("ADSDK_BaseLoadStrategy", "updateAdInfo : " + ad.getMediationId() + ", clear ecpm: " + ad.getAdValue());

            Bundle valueBundle = adapter.updateAdValueIfNeeded(ad.getMediationId());

            if (valueBundle != null) {
                LogUtil.d("ADSDK_BaseLoadStrategy", "updateAdInfo : " + ad.getMediationId() + ", valueBundle: " + valueBundle.toString());
                ad.updateFromBundle(valueBundle);
            }

            final_updated = true;
        }

        if (final_updated) {
            adGroup.sortByValue();
        }
    }

    /**
     * Lets each adapter clear its cached ad, if it decides to, for every unit except winAd,
     * matched by mediation id; winAd must not be null.
     */
    protected void clearOtherAds(AdUnitInfo winAd) {
        List<AdUnitInfo> ads = adGroup.getAdUnits();
        if (ads == null || ads.isEmpty()) {
            return;
        }

        for (AdUnitInfo ad : ads) {
            if (winAd.getMediationId().equals(ad.getMediationId())) {
                continue;
            }

            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(ad.getMediation());
            if (adapter != null) {
                adapter.clearCacheAdIfNeed(ad.getMediationId());
            }
        }
    }

    /**
     * The winner's adapter gets notifyWin. Each other unit's adapter gets notifyLoss with the
     * winner's network name and value, but only while that unit still holds a valid ad. The list
     * is copied first, so changes to the group during the callbacks don't affect this loop, and a
     * failure on one unit is logged without stopping the rest.
     */
    protected void notifyBidResult(AdUnitInfo winInfo) {
        if (winInfo == null || winInfo.getMediation() == null || adGroup == null) {
            return;
        }
        String winner = winInfo.getMediation().name;
        double winPrice = winInfo.getAdValue();
        String winnerId = winInfo.getMediationId();

        List<AdUnitInfo> adInfos = new ArrayList<>(adGroup.getAdUnits());
        for (AdUnitInfo info : adInfos) {
            if (info == null) {
                continue;
            }
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(info.getMediation());
            if (adapter == null) {
                continue;
            }
            String loserId = info.getMediationId();
            try {
                if (winnerId.equals(loserId)) {
                    adapter.notifyWin(loserId);
                } else if (adapter.isValid(loserId)) {
                    adapter.notifyLoss(loserId, winner, winPrice);
                }
            } catch (Throwable throwable) {
                LogUtil.e("ADSDK_BaseLoadStrategy", "notifyBidResult error for " + loserId + ": " + throwable.getMessage());
            }
        }
    }

    @Override
    public void onNetworkRequest(String adId, @NonNull TrackingContext trackingContext) {

        AdEventReporter.reportMediationRequest(adId, trackingContext);
        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);
        AdCacheManager.getInstance().markRequesting(info, trackingContext);
    }

    @Override
    public void onLoadSuccess(String adId, TrackingContext trackingContext, Bundle bundle, boolean replace) {

        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);

        notifyAdLoaded(info);

        info.updateFromBundle(bundle);

        // Re-sorts only for a fill with a positive value.
        if (info.getAdValue() > 0) {
            adGroup.sortByValue();
        }

        // A bundle that already has original ids keeps them; otherwise the current context's plan,
        // strategy, domain and plan-group ids are stamped in with a waterfall hit index of 1.
        if (!bundle.containsKey("original_plan_id")) {
            bundle.putString("original_plan_id", ParamUtils.format(trackingContext.getStringValue("plan_id")));
            bundle.putString("original_strategy_id", ParamUtils.format(trackingContext.getStringValue("strategy_id")));

            bundle.putString("original_domain_id", ParamUtils.format(trackingContext.getStringValue("domain_id")));

            bundle.putString("original_plan_group_id", ParamUtils.format(trackingContext.getStringValue("plan_group_id")));
            bundle.putString("original_plan_group_condition_id", ParamUtils.format(trackingContext.getStringValue("plan_group_condition_id")));

            bundle.putInt("wf_hit_index", 1);
        }

        AdCacheManager.getInstance().updateEntry(info, trackingContext, info.getAdValueInUsd(), bundle);

        LogUtil.i("ADSDK_BaseLoadStrategy", "onAdLoadSuccess : " + adId + ", adValueData: " + bundle.toString());

        // When this fill replaced a cached ad, a replace_cache clear event for this unit is
        // reported.
        if (replace) {
            Bundle saveBundle = AdCacheManager.getInstance().buildClearSavedBundle("replace_cache", Collections.singletonList(info));
            AdEventReporter.reportClearCache(info.getPlacement(), trackingContext, saveBundle);
        }

        AdEventReporter.reportMediationFill(adId, trackingContext, SessionManager.getInstance().getLoadSession(adId), bundle);

        // The loader and tracker hear of the fill only after caching and reporting.
        loader.onAdLoaded(adId);

        AdEventTracker.getInstance().onAdLoaded(adId);
    }

    @Override
    public void onExpired(String adId, TrackingContext trackingContext, long delta) {


        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);

        MediationManager.getInstance().getAdapter(info.getMediation()).destroyCacheAd(adId);
        AdCacheManager.getInstance().resetEntryById(adId);

        Bundle bundle = AdCacheManager.getInstance().buildClearBundle("expire", null, Collections.singletonList(info), delta);
        AdEventReporter.reportClearCache(info.getPlacement(), trackingContext, bundle);
        updateStatus(adId, AdEventType.EXPIRED);
    }

    /**
     * Forwards a status event for one unit to the loader.
     */
    protected void updateStatus(String adId, AdEventType adEventType) {
        loader.postEvent(adId, adEventType);
    }


    @Override
    public void onLoadError(String adId, TrackingContext trackingContext, AdError adError) {

        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);
        if (adError != null) {
            AdEventReporter.reportMediationFillError(adId, trackingContext, adError, SessionManager.getInstance().getLoadSession(adId));
        }

        loader.onAdDismiss(adId);

        AdCacheManager.getInstance().resetEntry(adId);

        if (listener != null) {
            listener.onError(info.getMediation().name, adError);
        }
    }

    @Override
    public void onADClick(String adId, TrackingContext trackingContext, Bundle extraBundle) {

        AdEventReporter.reportAdClick(adId, trackingContext, extraBundle);

        if (listener != null) {

            AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);
            listener.onADClick(info.getMediation().name);
        }

        AdDisplayManager.getInstance().preloadAd(adId);
    }

    @Override
    public void onADClose(String adId, TrackingContext trackingContext, Bundle extraBundle) {
        AdEventReporter.reportAdClose(adId, trackingContext, extraBundle);
        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);
        if (info == null) {
            return;
        }


        AdType adType = info.getMediationAdType();
        if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
            PerformanceMonitor.getInstance().trackClose(adId, trackingContext, extraBundle);
        }

        if (listener != null) {
            listener.onADClose(info.getMediation().name);
        }
    }

    @Override
    public void onRewardedVideoCompleted(String adId, TrackingContext trackingContext, Bundle extraBundle) {
        // Only reports the reward; the listener is not told.
        AdEventReporter.reportRewardedCallback(adId, trackingContext, extraBundle);
    }

    @Override
    public void onShowError(String adId, TrackingContext trackingContext, AdError adError, Bundle extraBundle) {

        if (extraBundle != null) {
            AdEventReporter.reportMediationShowError(adId, trackingContext, extraBundle, adError);
        }
        closeAd(adId, trackingContext, adError);
    }

    @Override
    public void onADShow(String adId, TrackingContext trackingContext, boolean showRewarded, Bundle extraBundle) {

        AdUnitInfo info = AdManager.getInstance().getAdUnitInfo(adId);

        if (trackingContext != null && trackingContext.getAdShowId() == null && info != null) {
            // Attach a show id and its context when the tracking context has none yet
            String acquiredAdShowId = SessionManager.getInstance().acquireAdShowId(info.getPlacement());
            trackingContext.setShowContext(acquiredAdShowId, SessionManager.getInstance().getShowContext(info.getPlacement(), acquiredAdShowId));
        }

        AdEventReporter.reportMediationShow(adId, trackingContext, extraBundle);
        SessionManager.getInstance().onAdShow(adId);

        if (info != null) {
            AdType adType = info.getMediationAdType();
            if (adType == AdType.INTERSTITIAL || adType == AdType.REWARDED) {
                PerformanceMonitor.getInstance().trackShow(adId, trackingContext, extraBundle);
            }

            if (listener != null) {
                listener.onADWillShow(info.getMediation().name);
            }
        }

        loader.onAdShow(adId);
    }

    @Override
    public void onAdRevenue(String adId, TrackingContext trackingContext, Bundle bundle) {

        AdEventReporter.reportMediationCallbackReceived(adId, trackingContext, bundle);
        AdEventTracker.getInstance().onAdRevenue(adId, bundle);

        AdDisplayManager.getInstance().showAd(adId, bundle);
    }


}

/*
 * Shows one ad at a time inside a caller-supplied container and keeps replacing it on a timer.
 * getAdToShow stores the container weakly, shows the best valid ad, and posts refreshTask on the
 * UI thread. refreshTask shows the next ad and posts itself again after an interval chosen from
 * the shown network's banner size. Activity pause, resume and destroy callbacks for the
 * container's own activity hide, show or tear down the banner. Hiding and tearing down report how
 * long the banner was visible. getAdToShow must run before resume or pause can reach a container.
 */
package ads.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

import ad.mediation.loader.AdEventType;

import ads.base.BaseLoadStrategy;

import ads.core.AdEventReporter;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.SessionManager;

import app.mediation.MediationManager;

/**
 * Base class for banner loaders that refresh the shown ad automatically.
 */
public abstract class AutoRefreshBanner extends BaseLoadStrategy {
    /**
     * Weak, so the banner does not keep the container or its activity alive; null until
     * getAdToShow or after destroy.
     */
    private WeakReference<ViewGroup> containerRef;
    /**
     * A single Runnable instance, so stopAutoRefresh can cancel exactly the task that
     * startAutoRefresh posted.
     */
    private final Runnable refreshTask;
    /**
     * Clock value from elapsedRealtime at the last show or resume; the start point of the reported
     * visible duration.
     */
    private long lastLoadTime;
    /**
     * Set once a duration is reported, so pause followed by destroy reports only one period;
     * cleared whenever an ad is shown or the banner resumes.
     */
    private boolean refreshStopped;

    /**
     * Seconds; stays 0 until the first resolveRefreshInterval, so a resume before any show would
     * schedule a refresh with no delay.
     */
    private int refreshInterval = 0;

    public AutoRefreshBanner(@NonNull String adGroupId) {
        super(adGroupId);
        refreshTask = this::onAutoRefresh;
    }

    /**
     * Reschedules even when nothing was shown, so a no-fill retries after the group's default
     * interval instead of stopping.
     */
    private void onAutoRefresh() {
        AdUnitInfo adInfo = loadAndShow();
        String message;
        if (adInfo != null) {
            message = "auto refresh to show new native banner:" + adInfo.getMediationId();
        } else {
            message = "auto refresh fail, ad no fill";
        }
        LogUtil.i("ADSDK_BannerLoadApi", message);
        startAutoRefresh(refreshInterval = resolveRefreshInterval(adInfo));
    }

    /**
     * Example: a shown ad from network "AdMob" is looked up as "admob" in the banner size map. A
     * missing size, or an interval of 0 or less for that size, falls back to the default.
     */
    private int resolveRefreshInterval(AdUnitInfo adInfo) {
        if (adInfo == null) {
            return getAdGroup().getDefaultInterval();
        }

        String key = adInfo.getNetworkName();
        String size = AdManager.getInstance().getBannerSizeMap().get(key.toLowerCase());
        if (TextUtils.isEmpty(size)) {
            return getAdGroup().getDefaultInterval();
        }

        int interval = getAdGroup().getIntervalOf(size);
        if (interval <= 0) {
            interval = getAdGroup().getDefaultInterval();
        }
        return interval;
    }

    @Nullable
    private AdUnitInfo loadAndShow() {
        // A null here returns before refreshStopped is touched, so a pending duration report stays
        // armed.
        AdUnitInfo adInfo = getValidAd();
        if (adInfo == null) {
            return null;
        }
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(adInfo.getMediation());
        AdUnitInfo info = null;
        try {
            refreshStopped = false;
            notifyBidResult(adInfo);
            info = showAd(getContainer(), adapter, adInfo);
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable from showAd closes that ad as a show failure and yields null, which
            // makes callers use the default interval.
            closeAdWithError(adInfo.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
            return null;
        }
        // The status update is posted to the UI thread, so it may run after this method returns.
        ThreadUtils.runOnUiThread(() -> onAdShown(adInfo));
        return info;
    }

    private void onAdShown(AdUnitInfo adInfo) {
        updateStatus(adInfo.getMediationId(), AdEventType.BANNER_SHOW);
    }

    /**
     * Used by resume to restart timing from now, and to schedule using the interval from the last
     * show.
     */
    private void markRefreshStarted() {
        refreshStopped = false;
        lastLoadTime = SystemClock.elapsedRealtime();
        startAutoRefresh(refreshInterval);
    }

    private void reportShowDuration() {
        if (refreshStopped) {
            return;
        }
        refreshStopped = true;
        stopAutoRefresh();
        // Milliseconds since the last show or resume.
        long duration = Math.abs(SystemClock.elapsedRealtime() - lastLoadTime);
        AdEventReporter.reportBannerDuration(getAdGroupId(), duration);
    }

    private void updateRefreshStatus(@NonNull Activity activity, boolean resume) {
        // Lifecycle callbacks arrive for every activity; only the one hosting the container pauses
        // or resumes the banner.
        if (!isCurrentActivity(activity)) {
            return;
        }
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_BannerLoadApi", "resetBannerRefreshStatus : " + (resume ? "startAutoRefresh" : "stopAutoRefresh"));
        }
        if (resume) {
            resume();
        } else {
            pause();
        }
    }

    @Nullable
    private Activity findActivity() {
        try {
            View container = getContainer();
            if (container != null) {
                if (container.getContext() instanceof Activity) {
                    return ((Activity) container.getContext());
                } else if (((ContextWrapper) (container.getContext())).getBaseContext() instanceof Activity) {
                    return (Activity) ((ContextWrapper) container.getContext()).getBaseContext();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isCurrentActivity(@NonNull Activity activity) {
        return activity == findActivity();
    }

    public void startAutoRefresh(int time) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_BannerLoadApi", "startAutoRefresh " + getAdGroupId());
        }
        // The caller passes seconds, and the delay is converted to milliseconds.
        ThreadUtils.runOnUiThreadDelay(refreshTask, time * 1000L);
    }

    public void stopAutoRefresh() {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_BannerLoadApi", "stopAutoRefresh " + getAdGroupId());
        }
        ThreadUtils.removeUiThreadCallbacks(refreshTask);
    }

    @Nullable
    @Override
    public AdUnitInfo getAdToShow(@NonNull ViewGroup container) {
        lastLoadTime = SystemClock.elapsedRealtime();
        // A different container starts a new session under the same position with a fresh random
        // id; re-showing into the same container keeps the session.
        if (getContainer() != container) {
            containerRef = new WeakReference<>(container);
            SessionManager.getInstance().updateSession(getAdGroupId(),
                    SessionManager.getInstance().getPosition(getAdGroupId()), UUID.randomUUID().toString());
        }
        AdUnitInfo adInfo = loadAndShow();
        if (adInfo != null) {
            // No refresh is scheduled when nothing could be shown; later, onLoadSuccess re-enters
            // here if the container is still empty.
            startAutoRefresh(refreshInterval = resolveRefreshInterval(adInfo));
        }
        return adInfo;
    }

    @Override
    public void destroy() {
        super.destroy();
        stopAutoRefresh();
        ViewGroup v = getContainer();
        if (v != null) {
            // Runs before the views are removed, and only while a container is still held.
            reportShowDuration();
            try {
                v.removeAllViews();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            containerRef = null;
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        super.onActivityDestroyed(activity);
        if (isCurrentActivity(activity)) {
            destroy();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        super.onActivityPaused(activity);
        updateRefreshStatus(activity, false);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);
        updateRefreshStatus(activity, true);
    }

    @Override
    public void onLoadError(@NonNull String mediationId, @NonNull TrackingContext context, @NonNull AdError adError) {
        super.onLoadError(mediationId, context, adError);
        // Only errors marked as retriable update the load status.
        if (adError.supportRetry()) {
            updateStatus(mediationId, AdEventType.LOAD_ERROR);
        }
    }

    @Override
    public void onLoadSuccess(@NonNull String mediationId, @NonNull TrackingContext context, @NonNull Bundle bundle, boolean onMainThread) {
        super.onLoadSuccess(mediationId, context, bundle, onMainThread);
        // Show right away if the container is still empty
        if (getContainer() != null && getContainer().getChildAt(0) == null) {
            // Re-enters the full show path, which also resets lastLoadTime and schedules the next
            // refresh.
            getAdToShow(getContainer());
        }
    }

    // Shows the ad in the container and returns the shown ad.
    protected abstract AdUnitInfo showAd(@NonNull ViewGroup v, @NonNull CosmosAdapter adapter, @NonNull AdUnitInfo adInfo);

    @Override
    public void pause() {
        // Also cancels the pending refresh through stopAutoRefresh.
        reportShowDuration();

        View container = getContainer();
        if (container != null) {
            // INVISIBLE hides the banner but keeps its layout space; resume relies on this state
            // to detect a paused banner.
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void resume() {
        View container = getContainer();
        if (container == null) {
            Log.e("CosmosSDK", "Resume banner failed! Maybe you should call showBanner method.");
            return;
        }

        // An already visible container means the banner was not paused, so a second schedule is
        // not posted.
        if (container.getVisibility() == View.VISIBLE) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        markRefreshStarted();
    }

    @Nullable
    private ViewGroup getContainer() {
        if (containerRef == null || containerRef.get() == null) {
            return null;
        }
        return containerRef.get();
    }

}

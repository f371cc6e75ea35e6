/*
 * Shows an ad in one banner container and swaps it on a timer while the container's activity is in
 * front. getAdToShow binds the container and calls loadAd, which picks getValidAd, reports the bid
 * result and calls the subclass's showAdInView. When an ad shows, it schedules refreshTask, and
 * each tick repeats loadAd and reschedules with an interval chosen per ad network. Lifecycle
 * callbacks from the container's own activity pause or resume the banner, and that activity's
 * destruction calls destroy.
 */
package sdk.banner;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

import ad.mediation.loader.AdEventType;

import ads.base.BaseLoadStrategy;

import app.mediation.MediationManager;

import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.AdEventReporter;
import ads.core.SessionManager;

/**
 * 可刷新的Banner. </br>
 * 在刷新请求返回有广告的时候替换之前展示的，无广告的时候不替换 </br>
 */
public abstract class RefreshableBanner extends BaseLoadStrategy {

  private static final String TAG = "ADSDK_MRECLoadApi";

  /**
   * Held weakly so this object does not keep the view or its activity alive. It is null until
   * getAdToShow and again after destroy.
   */
  private WeakReference<ViewGroup> bannerContainer;

  /**
   * Seconds between ticks. It stays 0 until a show or tick sets it, so a resume before then
   * schedules a tick with no delay.
   */
  private int refreshInterval = 0;
  /**
   * True once a stop has been reported. It keeps stopRefreshTracking from reporting the same
   * period twice until loadAd or resetRefreshState clears it.
   */
  private boolean refreshStopped;
  private long lastLoadTime;

  /**
   * Uses one shared Runnable, so removeUiThreadCallbacks can cancel the pending tick.
   */
  private final Runnable refreshTask = this::onRefreshTick;

  public RefreshableBanner(String adGroup) {
    super(adGroup);
  }

  private void stopRefreshTracking() {
    if (refreshStopped) {
      return;
    }
    refreshStopped = true;
    stopAutoRefresh();
    AdEventReporter.reportBannerDuration(
        getAdGroupId(),
        Math.abs(SystemClock.elapsedRealtime() - lastLoadTime)
    );
  }

  private void updateRefreshForActivity(Activity listenedActivity, boolean isActivityResumed) {
    // Events from any other activity are ignored.
    if (!isCurrentActivity(listenedActivity)) {
      return;
    }
    if (LogUtil.isShowLog()) {
      LogUtil.i(TAG, "resetBannerRefreshStatus : " + (
          isActivityResumed ?
              "startAutoRefresh"
              : "stopAutoRefresh"));
    }
    if (isActivityResumed) {
      resume();
    } else {
      pause();
    }
  }

  private void resetRefreshState() {
    refreshStopped = false;
    lastLoadTime = SystemClock.elapsedRealtime();
    startAutoRefresh(refreshInterval);
  }

  /**
   * Accepts a context that is an Activity or a ContextWrapper around one. Any other context yields
   * null, including one whose ContextWrapper cast throws.
   */
  private Activity getActivity() {
    try {
      View view = getContainer();
      if (view == null) {
        return null;
      }
      if (view.getContext() instanceof Activity) {
        return (Activity) view.getContext();
      } else if (((ContextWrapper) view.getContext()).getBaseContext() instanceof Activity) {
        return (Activity) (((ContextWrapper) view.getContext()).getBaseContext());
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;


  }

  private ViewGroup getContainer() {
    if (bannerContainer != null && bannerContainer.get() != null) {
      return bannerContainer.get();
    }
    return null;
  }

  /**
   * 按广告网络获取刷新间隔，无配置或配置无效时使用默认值
   */
  private int getRefreshInterval(AdUnitInfo driver) {
    // The network name is lowercased and looked up in AdManager's map. Several cases fall back to
    // the group default: a missing or empty strategy key, an interval of 0 or less, or a null
    // driver after a no-fill tick.
    if (driver == null) {
      return getAdGroup().getDefaultRefreshInterval();
    }
    String network = driver.getNetworkName();
    String strategyKey = AdManager.getInstance().getRefreshIntervals().get(network.toLowerCase());
    if (TextUtils.isEmpty(strategyKey)) {
      return getAdGroup().getDefaultRefreshInterval();
    }
    int interval = getAdGroup().getRefreshIntervalOf(strategyKey);
    if (interval <= 0) {
      interval = getAdGroup().getDefaultRefreshInterval();
    }
    return interval;
  }

  private AdUnitInfo loadAd() {
    AdUnitInfo driver = getValidAd();
    if (driver == null) {
      return null;
    }
    CosmosAdapter adapter = MediationManager.getInstance().getAdapter(driver.getMediation());
    AdUnitInfo finalDriver;
    try {
      // Cleared before showing, so the next pause or destroy reports this ad's time on screen.
      refreshStopped = false;
      notifyBidResult(driver);
      finalDriver = showAdInView(getContainer(), adapter, driver);
      // BANNER_SHOW is posted 2 s later for the chosen driver, only when showAdInView did not throw.
      ThreadUtils.runOnUiThreadDelay(() -> reportShow(driver), 2000L);
    } catch (Throwable e) {
      e.printStackTrace();
      finalDriver = null;
      // A show failure closes the ad with the exception message and returns null, which callers
      // treat like no fill.
      closeAdWithError(driver.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
    }
    return finalDriver;
  }

  private boolean isCurrentActivity(Activity activity) {
    return activity == getActivity();
  }

  private void reportShow(AdUnitInfo driver) {
    updateStatus(driver.getMediationId(), AdEventType.BANNER_SHOW);
  }

  /**
   * Reschedules after every tick, including no-fill ones, so refreshing continues until
   * stopAutoRefresh cancels it.
   */
  private void onRefreshTick() {
    AdUnitInfo finalDriver = loadAd();
    if (LogUtil.isShowLog()) {
      String info = finalDriver != null ?
          ("auto refresh to show new native banner:" + finalDriver.getMediationId())
          : "auto refresh fail, ad no fill";
      LogUtil.i(TAG, info);
    }
    refreshInterval = getRefreshInterval(finalDriver);
    startAutoRefresh(refreshInterval);
  }

  /**
   * 开始自动刷新
   *
   * @param refreshInterval 刷新间隔
   */
  public void startAutoRefresh(int refreshInterval) {
    if (LogUtil.isShowLog()) {
      LogUtil.i(TAG, "startAutoRefresh " + getAdGroupId());
    }

    ThreadUtils.runOnUiThreadDelay(refreshTask, refreshInterval * 1000L);
  }

  /**
   * 停止自动刷新
   */
  public void stopAutoRefresh() {
    if (LogUtil.isShowLog()) {
      LogUtil.i(TAG, "stopAutoRefresh " + getAdGroupId());
    }

    ThreadUtils.removeUiThreadCallbacks(refreshTask);
  }

  @Override
  public AdUnitInfo getAdToShow(ViewGroup container) {
    lastLoadTime = SystemClock.elapsedRealtime();
    // A different container instance is stored, and the group's session is rebound with a new
    // random UUID. Showing again in the same container leaves the session alone.
    if (getContainer() != container) {
      bannerContainer = new WeakReference<>(container);
      SessionManager.getInstance().bindSession(
          getAdGroupId(),
          SessionManager.getInstance().getBoundSession(getAdGroupId()),
          UUID.randomUUID().toString()
      );
    }
    AdUnitInfo adUnitInfo = loadAd();
    // The timer starts only after a show succeeds. Without fill, onLoadSuccess retries the show
    // once an ad loads.
    if (adUnitInfo != null) {
      refreshInterval = getRefreshInterval(adUnitInfo);
      startAutoRefresh(refreshInterval);
    }
    return adUnitInfo;
  }

  @Override
  public void destroy() {
    super.destroy();
    // Beyond super.destroy, this acts only while the container is still reachable. Dropping the
    // reference makes a second call do nothing more.
    if (getContainer() != null) {
      stopRefreshTracking();
      try {
        getContainer().removeAllViews();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      bannerContainer = null;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    super.onActivityDestroyed(activity);
    if (isCurrentActivity(activity)) {
      destroy();
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    super.onActivityPaused(activity);
    updateRefreshForActivity(activity, false);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    super.onActivityResumed(activity);
    updateRefreshForActivity(activity, true);
  }

  @Override
  public void onLoadError(String driverId, TrackingContext context, AdError error) {
    super.onLoadError(driverId, context, error);
    // Only errors marked retryable are recorded as LOAD_ERROR.
    if (error.supportRetry()) {
      updateStatus(driverId, AdEventType.LOAD_ERROR);
    }
  }

  @Override
  public void onLoadSuccess(String driverId, TrackingContext context, Bundle payload, boolean isLoadedImmediate) {
    super.onLoadSuccess(driverId, context, payload, isLoadedImmediate);
    // A bound container with no child means nothing is showing yet, so a freshly loaded ad is
    // shown at once.
    if (getContainer() != null && getContainer().getChildAt(0) == null) {
      getAdToShow(getContainer());
    }
  }

  @Override
  public void pause() {
    stopRefreshTracking();
    View container = getContainer();
    if (container != null) {
      container.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void resume() {
    View container = getContainer();
    if (container == null) {
      Log.e("CosmosSDK", "Resume MREC failed! Maybe you should call showBanner method.");
      return;
    }
    // Already visible means not paused, so returning here avoids queuing a second tick.
    if (container.getVisibility() == View.VISIBLE) {
      return;
    }
    container.setVisibility(View.VISIBLE);
    resetRefreshState();
  }

  protected abstract AdUnitInfo showAdInView(ViewGroup container, CosmosAdapter adapter, AdUnitInfo driver);
}

/*
 * Turns a chosen ad unit into an MREC banner request for the mediation adapter, then shows the
 * loaded banner in the container. RefreshableBanner decides when these run. loadAdFromAdapter
 * builds the request, its extras and the size, and passes this object to the adapter as the
 * callback target.
 */
package sdk.banner;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.LogUtil;

import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.AttachedNetwork;
import ads.core.SessionManager;

public class MrecBanner extends RefreshableBanner {

  public MrecBanner(String adGroup) {
    super(adGroup);
  }

  @Override
  public void loadAdFromAdapter(CosmosAdapter adapter, AdUnitInfo driver) {
    AdType adType = driver.getMediationAdType();
    String pid = driver.getMediationId();
    // The request carries both the mediation id and the ad unit id that SessionManager maps it to.
    String adUnitId = SessionManager.getInstance().getAdUnitId(pid);
    RequestAd requestAd = new RequestAd(pid, adUnitId, adType);
    // Priority goes under "retryType", rank under "rmGoogle" and the attempt count under
    // "preloadNum".
    requestAd.putExtra("retryType", driver.getPriority());
    requestAd.putExtra("strategy_id", driver.getStrategyId());
    requestAd.putExtra("domain_id", driver.getDomainId());
    requestAd.putExtra("plan_id", driver.getPlanId());
    requestAd.putExtra("plan_group_id", driver.getPlanGroupId());
    requestAd.putExtra("plan_group_condition_id", driver.getPlanGroupConditionId());
    requestAd.putExtra("rmGoogle", driver.getRank());
    requestAd.putExtra("loadType", driver.getLoadType());
    requestAd.putExtra("preloadNum", driver.getAttemptCount());

    // apsBannerId is added only when the unit has an attached APS network.
    AttachedNetwork aps = driver.findNetwork(Platform.APS);
    if (aps != null) {
      requestAd.putExtra("apsBannerId", aps.getAdUnitId());
    }
    // Falls back to the default size when the placement has none, so the adapter never gets a null
    // size.
    BannerSize bannerSize = AdManager.getInstance().getBannerSize(driver.getPlacement());
    if (bannerSize == null) {
      bannerSize = BannerSize.getDefault();
    }
    if (LogUtil.isShowLog()) {
      LogUtil.i("ADSDK_MRECLoadImpl", "load banner height:" + bannerSize.getHeightDp());
    }

    adapter.loadBannerAd(requestAd, bannerSize, this);
  }

  @Override
  protected AdUnitInfo showAdInView(ViewGroup container, CosmosAdapter adapter, AdUnitInfo driver) {
    // Returns the unit it was given. An adapter exception instead reaches loadAd's catch, which
    // closes the ad with a show-fail error.
    adapter.showBannerAd(driver.getMediationId(), container, this);
    return driver;
  }
}

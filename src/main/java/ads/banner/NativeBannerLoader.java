/*
 * Loads and shows ads for a banner slot through a mediation adapter, handling both banner-type and
 * native-type ads. The load path builds a RequestAd from the ad's session key and its strategy
 * fields. It then calls the adapter's banner or native loader, with this object as the callback.
 * The show path places the ad into the container that AutoRefreshBanner hands over.
 */
package ads.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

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

public class NativeBannerLoader extends AutoRefreshBanner {

    public NativeBannerLoader(String adGroupId) {
        super(adGroupId);
    }

    @Override
    public void loadAdFromAdapter(CosmosAdapter adapter, AdUnitInfo adInfo) {
        AdType adType = adInfo.getMediationAdType();
        String mid = adInfo.getMediationId();
        String key = SessionManager.getInstance().getSessionKey(mid);

        RequestAd ad = new RequestAd(mid, key, adType);
        ad.putExtra("retryType", adInfo.getPriority());
        ad.putExtra("strategy_id", adInfo.getStrategyId());
        ad.putExtra("domain_id", adInfo.getDomainId());
        ad.putExtra("plan_id", adInfo.getPlanId());
        ad.putExtra("plan_group_id", adInfo.getPlanGroupId());
        ad.putExtra("plan_group_condition_id", adInfo.getPlanGroupConditionId());

        ad.putExtra("rmGoogle", adInfo.getRank());

        ad.putExtra("loadType", adInfo.getLoadType());
        ad.putExtra("preloadNum", adInfo.getAttemptCount());

        switch (adType) {
            case BANNER:
                // The APS unit id is added only when the ad carries an attached APS network.
                AttachedNetwork aps = adInfo.findNetwork(Platform.APS);
                if (aps != null) {
                    ad.putExtra("apsBannerId", aps.getAdUnitId());
                }
                BannerSize size = AdManager.getInstance().getBannerSize(adInfo.getPlacement());
                // A placement with no configured size is loaded with the SDK's default banner
                // size.
                if (size == null) {
                    size = BannerSize.getDefault();
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_BannerLoadImpl", "load banner height:" + size.getHeightDp());
                }
                adapter.loadBannerAd(ad, size, this);
                break;
            case NATIVE:
                ad.putExtra("placementAdType", AdManager.getInstance().findGroup(adInfo.getPlacement()).getAdType());
                adapter.loadNativeAd(ad, this);
                break;
            default:
                break;
        }
    }

    /**
     * A fixed offset that is passed only to native ad display.
     */
    private int getBannerOffset() {
        return -100;
    }

    @Override
    protected AdUnitInfo showAd(@NonNull ViewGroup v, @NonNull CosmosAdapter adapter, @NonNull AdUnitInfo adInfo) {
        AdType adType = adInfo.getMediationAdType();
        switch (adType) {
            case BANNER:
                adapter.showBannerAd(adInfo.getMediationId(), v, this);
                break;
            case NATIVE:
                adapter.showNativeAd(adInfo.getMediationId(), v, getBannerOffset(), this);
                break;
            default:
                break;
        }
        return adInfo;
    }
}

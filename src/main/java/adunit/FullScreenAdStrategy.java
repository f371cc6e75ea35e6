/*
 * Supplies AbstractAdController with the two steps specific to full-screen placements: building
 * and sending a load request, and starting a show. Both pick the adapter call by the ad group's
 * type. REWARDED and SPLASH use the rewarded and app-open calls, and any other type uses the
 * interstitial calls. This controller passes itself as the callback, so the adapter reports back
 * to it.
 */
package adunit;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.RequestAd;

import ads.base2.AbstractAdController;
import ads.core.AdUnitInfo;
import ads.core.SessionManager;

/**
 * Loads and shows a full-screen placement (interstitial, rewarded or app-open splash) through the
 * adapter of each unit.
 */
class FullScreenAdStrategy extends AbstractAdController {
    FullScreenAdStrategy(String placementId) {
        super(placementId);
    }

    @Override
    public void loadAdFromAdapter(CosmosAdapter adapter, AdUnitInfo adInfo) {
        // The request holds the mediation id, the session's request id for that id and the
        // mediation ad type; the extras below add the unit's strategy, domain, plan and plan-group
        // ids and its load type.
        RequestAd ad = new RequestAd(adInfo.getMediationId(), SessionManager.getInstance().getRequestId(adInfo.getMediationId()), adInfo.getMediationAdType());
        ad.putExtra("strategy_id", adInfo.getStrategyId());
        ad.putExtra("domain_id", adInfo.getDomainId());
        ad.putExtra("plan_id", adInfo.getPlanId());
        ad.putExtra("plan_group_id", adInfo.getPlanGroupId());
        ad.putExtra("plan_group_condition_id", adInfo.getPlanGroupConditionId());
        ad.putExtra("loadType", adInfo.getLoadType());
        switch (getAdGroup().getAdType()) {
            case REWARDED:
                adapter.loadRewardedAd(ad, this);
                break;
            case SPLASH:
                adapter.loadAppOpenAd(ad, this);
                break;
            // Covers every type other than REWARDED and SPLASH, so any other type loads as an
            // interstitial.
            default:
                adapter.loadInterstitialAd(ad, this);
        }
    }

    @Override
    protected AdUnitInfo createShownAd(CosmosAdapter adapter, AdUnitInfo info) {
        switch (getAdGroup().getAdType()) {
            case REWARDED:
                adapter.showRewardedAd(info.getMediationId(), this);
                break;
            case SPLASH:
                adapter.showAppOpenAd(info.getMediationId(), this);
                break;
            default:
                adapter.showInterstitialAd(info.getMediationId(), this);
        }
        // The given unit info is returned unchanged; the adapter's show call is started without
        // waiting for its outcome.
        return info;
    }
}

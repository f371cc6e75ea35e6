/*
 * Implements native ad loading and rendering for NativeAdView2. To load, it copies the unit's
 * tracking fields into a RequestAd with a per-unit session id and hands that to the adapter. To
 * render, it asks the adapter to show the ad in the container with the platform segment for this
 * ad group. The loader itself is passed as the listener to both adapter calls.
 */
package app.nativead;

import android.view.ViewGroup;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;

import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.SessionManager;

public class NativeAdLoader extends NativeAdView2
{
    public NativeAdLoader(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected AdUnitInfo renderNativeAd(ViewGroup container, CosmosAdapter adapter, AdUnitInfo info) {
        // The info passed in is returned unchanged, and it becomes the result of getAdToShow.
        adapter.showNativeAd(info.getMediationId(), container, this.resolvePlatform(info), this);
        return info;
    }

    private int resolvePlatform(AdUnitInfo info) {
        // The segment is looked up for this loader's ad group and the Platform parsed from the
        // mediation's name.
        return AdManager.getInstance().getPlatformSegment(this.getAdGroupId(), Platform.fromStr(info.getMediation().name));
    }

    @Override
    public void loadAdFromAdapter(CosmosAdapter adapter, AdUnitInfo info) {
        AdType type = info.getMediationAdType();
        String unitId = info.getMediationId();
        // The session id is looked up for this specific mediation unit id.
        String sessionId = SessionManager.getInstance().getSessionAdUnit(unitId);
        RequestAd requestAd = new RequestAd(unitId, sessionId, type);
        requestAd.putExtra("retryType", info.getPriority());
        requestAd.putExtra("strategy_id", info.getStrategyId());
        requestAd.putExtra("domain_id", info.getDomainId());
        requestAd.putExtra("plan_id", info.getPlanId());
        requestAd.putExtra("plan_group_id", info.getPlanGroupId());
        requestAd.putExtra("plan_group_condition_id", info.getPlanGroupConditionId());
        requestAd.putExtra("rmGoogle", info.getRank());
        requestAd.putExtra("loadType", info.getLoadType());
        requestAd.putExtra("preloadNum", info.getAttemptCount());
        // If no group matches the placement, this line throws before loadNativeAd is called.
        requestAd.putExtra("placementAdType", AdManager.getInstance().getAdGroupByPlacement(info.getPlacement()).getPlacementAdType());
        adapter.loadNativeAd(requestAd, this);
    }
}

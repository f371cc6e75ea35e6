/*
 * Logs an ad unit id at show and at impression through one shared instance; it keeps no state, so
 * the two calls need no order.
 */
package mspsupport;

import com.almevia.msp.api.MSPAd;
import com.minovex.adsdk.common.util.LogUtil;

/** Follows MSP ads from show to impression, for the log. */
public class MspAdTracker {
    private static final MspAdTracker instance = new MspAdTracker();

    public static MspAdTracker getInstance() {
        return instance;
    }

    public void onShow(MSPAd ad) {
        LogUtil.i("ADSDK_MspAdTracker", "show " + ad.getAdUnitId());
    }

    public void onImpression(MSPAd ad) {
        LogUtil.i("ADSDK_MspAdTracker", "impression " + ad.getAdUnitId());
    }
}

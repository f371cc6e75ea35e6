/*
 * Sends bidding outcomes to the network adapter of a bidding ad unit. A loss carries the unit's
 * bid floor, the loss reason and, when the winner is known, its platform, eCPM and waterfall flag.
 * A win carries the unit's own platform, eCPM and waterfall flag. Units that aren't bidding, and
 * platforms without an adapter, are ignored.
 */
package bidding;

import com.minovex.adsdk.inhouse.core.config.model.AdUnit;
import com.minovex.adsdk.inhouse.mediation.LossReason;
import com.minovex.adsdk.inhouse.mediation.ResponseBidResult;
import com.minovex.adsdk.inhouse.mediation.adapter.Adapter;

import adapters.AdapterManager;

import auction.BidResultCallback;
import auction.BidResultCallbackProvider;

import adreport.EventLogger;

public class AdNetworkUtils {
    /**
     * winnerAdUnit may be null, and then only the floor and reason are sent. The per-unit callback
     * from BidResultCallbackProvider, if one exists, is told of the loss after the adapter.
     */
    public static void sendLossToNetwork(AdUnit adUnit, AdUnit winnerAdUnit, LossReason reason) {

        if (adUnit == null ||  !adUnit.isBidding()) {
            return;
        }
        Adapter adapter = AdapterManager.getInstance().getAdapter(adUnit.getPlatform());
        if (adapter != null) {
            ResponseBidResult bidResult = new ResponseBidResult();

            // 最低底价
            bidResult.setBidFloor(adUnit.getBidFloor());
            // 输的原因
            bidResult.setLossReason(reason);

            if (winnerAdUnit != null) {
                bidResult.setWinIsWaterfall(winnerAdUnit.isWaterfall());
                bidResult.setWinPlatform(winnerAdUnit.getPlatformName());
                bidResult.setWinEcpm(winnerAdUnit.getEcpm());
            }

            EventLogger.log("AdNetworkUtils", "sendLossToNetwork bidResult:" + bidResult.toString());
            adapter.setBiddingResult(adUnit.getAdUnitId(), false, bidResult);

            BidResultCallback bidResultCallback = BidResultCallbackProvider.getCallback(adUnit);
            if (bidResultCallback != null) {
                bidResultCallback.onBidResult(adapter, adUnit, false);
            }
        }
    }

    /**
     * Unlike a loss, a win sends no bid floor or reason and invokes no result callback.
     */
    public static void sendWinToNetwork(AdUnit adUnit) {

        if (adUnit == null || !adUnit.isBidding()) {
            return;
        }
        Adapter adapter = AdapterManager.getInstance().getAdapter(adUnit.getPlatform());
        if (adapter == null) {
            return;
        }
        ResponseBidResult bidResult = new ResponseBidResult();

        bidResult.setWinPlatform(adUnit.getPlatformName());
        bidResult.setWinEcpm(adUnit.getEcpm());
        bidResult.setWinIsWaterfall(adUnit.isWaterfall());
        EventLogger.log("AdNetworkUtils", "sendWinToNetwork bidResult:" + bidResult.toString());
        adapter.setBiddingResult(adUnit.getAdUnitId(), true, bidResult);
    }

}

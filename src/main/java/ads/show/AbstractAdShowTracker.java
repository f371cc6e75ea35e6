/*
 * Adds reload and status handling on top of the base load strategy. After an ad is closed or fails
 * to show, a reload starts with the ad config looked up under AdConfigProvider's key, and the
 * unit's status gets the matching event. show() takes a valid cached ad, clears the other ads,
 * reports the bid result and passes the ad and its mediation adapter to the subclass's doShow. Any
 * Throwable from those two calls becomes a show-fail close, and show() returns null.
 */
package ads.show;

import android.os.Bundle;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;

import ad.mediation.loader.AdEventType;

import app.mediation.MediationManager;

import ads.base.BaseLoadStrategy;

import ads.core.AdManager;
import ads.core.AdUnitInfo;

public abstract class AbstractAdShowTracker extends BaseLoadStrategy {

    public AbstractAdShowTracker(String unitId) {
        super(unitId);
    }

    @Override
    public void closeAd(
            String mediationId,
            TrackingContext context,
            AdError error
    ) {
        super.closeAd(mediationId, context, error);
        reloadAds(
                AdManager
                        .getInstance()
                        .getAdConfig(AdConfigProvider.getConfigKey()),
                context
        );
        updateStatus(mediationId, AdEventType.SHOW_ERROR);

    }

    @Override
    public void onADClose(
            String unitId,
            TrackingContext context,
            Bundle extras
    ) {
        super.onADClose(unitId, context, extras);
        reloadAds(
                AdManager
                        .getInstance()
                        .getAdConfig(AdConfigProvider.getConfigKey()),
                context
        );
        updateStatus(unitId, AdEventType.AD_CLOSE);
    }

    @Override
    public void onLoadError(
            String unitId,
            TrackingContext context,
            AdError error
    ) {
        super.onLoadError(unitId, context, error);
        // Only errors that report supportRetry record LOAD_ERROR; other load errors leave the
        // status untouched here.
        if (error.supportRetry()) {
            updateStatus(unitId, AdEventType.LOAD_ERROR);
        }
    }

    @Override
    public AdUnitInfo show() {
        refreshAdValues();
        AdUnitInfo info = getValidAd();
        if (info == null) {
            return null;
        }
        clearOtherAds(info);
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(info.getMediation());
        try {
            notifyBidResult(info);
            return doShow(adapter, info);
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure in notifyBidResult or doShow is closed with the exception message
            // attached, so the caller sees null just as when no valid ad exists.
            closeAdWithError(info.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
        }
        return null;
    }

    /**
     * Subclasses display the ad through the adapter; whatever they return is passed straight out
     * of show().
     */
    protected abstract AdUnitInfo doShow(
            CosmosAdapter adapter,
            AdUnitInfo info
    );

}

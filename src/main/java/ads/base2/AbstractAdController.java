/*
 * Extends the base load strategy with a show path and status updates driven by ad callbacks. Close
 * and close-with-error callbacks first run the base handling, then trim the ad configs for this
 * group's ad type through keepTopN, and then record the event. Load errors are recorded only when
 * the error allows retry. show refreshes values, picks a valid ad, clears the others and hands off
 * to the subclass's createShownAd.
 */
package ads.base2;

import android.os.Bundle;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;

import ad.mediation.loader.AdEventType;

import app.mediation.MediationManager;

import ads.core.AdManager;
import ads.core.AdUnitInfo;

import ads.base.BaseLoadStrategy;

public abstract class AbstractAdController extends BaseLoadStrategy {

    public AbstractAdController(String adGroupId) {
        super(adGroupId);
    }

    @Override
    public void closeAd(String mediation, com.minovex.adsdk.common.TrackingContext context, AdError error) {
        super.closeAd(mediation, context, error);
        keepTopN(AdManager.getInstance().getAdConfigs(getAdGroup().getAdType()), context);
        updateStatus(mediation, AdEventType.SHOW_ERROR);
    }

    @Override
    public void onADClose(String mediation, com.minovex.adsdk.common.TrackingContext context, Bundle extra) {
        super.onADClose(mediation, context, extra);
        keepTopN(AdManager.getInstance().getAdConfigs(getAdGroup().getAdType()), context);
        updateStatus(mediation, AdEventType.AD_CLOSE);
    }

    @Override
    public void onLoadError(String mediation, com.minovex.adsdk.common.TrackingContext context, AdError adError) {
        super.onLoadError(mediation, context, adError);
        if (adError.supportRetry()) {
            updateStatus(mediation, AdEventType.LOAD_ERROR);
        }
    }

    @Override
    public void onRewardedVideoCompleted(String mediation, com.minovex.adsdk.common.TrackingContext context, Bundle extra) {
        super.onRewardedVideoCompleted(mediation, context, extra);
        // Copying the field into a local means the null check and the call use the same reference,
        // even if the field is reassigned between them.
        IADListener listener = this.listener;
        if (listener != null) {
            listener.onRewardedVideoCompleted(mediation);
        }
    }

    @Override
    public AdUnitInfo show() {
        refreshAdValues();
        AdUnitInfo info = getValidAd();
        if (info == null) {
            return null;
        }
        // Runs only once a valid ad is found, so a null result leaves the other ads untouched.
        clearOtherAds(info);
        CosmosAdapter adapter = MediationManager.getInstance().getAdapter(info.getMediation());
        try {
            notifyBidResult(info);
            return createShownAd(adapter, info);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            closeAdWithError(info.getMediationId(), AdError.AdShowFail.createExtraMsgError(throwable.getMessage()));
        }
        return null;
    }

    /**
     * Subclasses build the shown ad from the adapter looked up by the ad's mediation; anything
     * they throw is caught by show.
     */
    protected abstract AdUnitInfo createShownAd(CosmosAdapter adapter, AdUnitInfo info);
}

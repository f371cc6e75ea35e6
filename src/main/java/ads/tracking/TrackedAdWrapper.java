/*
 * Wraps an in-house ad with its TrackingContext and returns the wrapped object as the cached ad.
 * On destroy it calls destroyAd on the wrapped ad when that ad is an in-house banner or
 * interstitial.
 */
package ads.tracking;

import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.inhouse.ads.BannerAd;
import com.minovex.adsdk.inhouse.ads.InterstitialAd;

/** An in-house ad with the tracking ids of its load; destroying it destroys the ad. */
public class TrackedAdWrapper extends CosmoAdWrapper implements AdCacheTracker {
    public TrackedAdWrapper(TrackingContext trackingContext, Object ad) {
        super(trackingContext, ad);
    }

    @Override
    public Object getCachedAd() {
        return getAd();
    }

    @Override
    protected void doDestroy() {
        // Ads of any other class are left untouched, since only these two classes are checked.
        if (getAd() instanceof BannerAd) {
            ((BannerAd) getAd()).destroyAd();
        } else if (getAd() instanceof InterstitialAd) {
            ((InterstitialAd) getAd()).destroyAd();
        }
    }
}

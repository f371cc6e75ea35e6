package re;

import android.content.Context;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.TrackingContext;

import ads.mediation.AdInfoProvider;
import ads.mediation.MaxAdUtil;

/** A loaded MAX ad with the MaxAd that describes it (null when MAX gave none). */
public class MaxAdWrapper extends CosmoAdWrapper implements AdInfoProvider {
    private final MaxAd maxAd;

    public MaxAdWrapper(TrackingContext trackingContext, Object ad, MaxAd maxAd) {
        super(trackingContext, ad);
        this.maxAd = maxAd;
    }

    @Override
    public Bundle getAdInfo(Context context) {
        return maxAd == null ? new Bundle() : MaxAdUtil.buildAdParams(context, maxAd, null);
    }
}

package mspsupport;

import android.os.Bundle;

import com.minovex.adsdk.common.CosmoAdWrapper;
import com.minovex.adsdk.common.TrackingContext;

/** A loaded MSP ad with what its fill told of it. */
public class MspAdWrapper extends CosmoAdWrapper {
    private final Bundle adInfo;

    public MspAdWrapper(TrackingContext trackingContext, Object ad, Bundle adInfo) {
        super(trackingContext, ad);
        this.adInfo = adInfo;
    }

    public Bundle getAdInfo() {
        return new Bundle(adInfo);
    }
}

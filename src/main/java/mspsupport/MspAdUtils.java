package mspsupport;

import android.os.Bundle;

import com.almevia.msp.api.AdRequest;
import com.almevia.msp.api.MSPAd;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.UserPrivacyConfig;

import java.util.Collections;
import java.util.Map;

/** MSP request parameters and ad data for the adapter. */
public class MspAdUtils {
    /** The user's US privacy string goes with each request. */
    public static void applyRequestParams(AdRequest.Builder builder) {
        builder.setCustomParams(Collections.singletonMap("us_privacy", UserPrivacyConfig.getIABUSPrivacyString()));
    }

    /** A cached MSP bid expires; the stand-in's ads are all bids. */
    public static boolean isExpirable(MSPAd ad) {
        return ad != null;
    }

    public static Bundle getAdExtra(MSPAd ad) {
        return MspAdInfoBuilder.build(ad);
    }

    /** A banner load of standard height (the large size is a 300x250 rectangle). */
    public static boolean isBannerSize(Map<String, Object> setting) {
        Object size = setting == null ? null : setting.get("bannerSize");
        return size instanceof BannerSize && size != BannerSize.HEIGHT_LARGE;
    }
}

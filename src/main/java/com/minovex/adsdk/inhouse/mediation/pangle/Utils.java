/*
 * Static helpers for the Pangle adapter. They turn Pangle error codes into mediation AdError
 * values, build revenue bundles with "ad_value" and "currency" keys from Pangle eCPM info, and map
 * the mediation BannerSize to Pangle banner sizes.
 */
package com.minovex.adsdk.inhouse.mediation.pangle;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.DeviceUtil;
import com.minovex.adsdk.inhouse.mediation.utils.AdaptiveBannerUtil;

public class Utils {
    public static AdError convertAdapterInitError(int code, String msg) {
        return AdError.AdapterInitFail.createExtraMsgError("errorCode=" + code + " , msg :" + msg);
    }

    public static AdError getAdBiddingError(int code, String msg) {
        Bundle bundle = new Bundle();
        // The numeric code is stored as a string, e.g. 40000 becomes "40000".
        bundle.putString("network_error_code", String.valueOf(code));
        bundle.putString("network_error_msg", msg);
        return AdError.AdLoadBiddingRequestFail.createExtraBundleError(bundle);
    }

    public static Bundle getAdRevenueBundle(PAGAdEcpmInfo ecpmInfo) {
        return getAdRevenueBundle(ecpmInfo, null);
    }
    public static Bundle getAdUnitBundle(Object ad) {
        Bundle bundle = new Bundle();
        try {
            // If ad is not a PangleAd or getWinEcpm throws, the catch falls through to 0.0 USD. A
            // null ecpmInfo, however, returns the bundle with neither key set.
            PAGAdEcpmInfo  ecpmInfo = ((PangleAd)ad).getWinEcpm();
            return getAdRevenueBundle(ecpmInfo, bundle);
        } catch (Throwable e) {
            // falls through to the default revenue values
        }
        bundle.putDouble("ad_value", 0.0);
        bundle.putString("currency", "USD");
        return bundle;
    }

    public static Bundle getAdRevenueBundle(PAGAdEcpmInfo ecpmInfo, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Null eCPM info gives a bundle without revenue keys, unlike a parse failure, which writes
        // the defaults.
        if (ecpmInfo == null) {
            return bundle;
        }
        try {
            bundle.putString("currency", ecpmInfo.getCurrency());
            // Revenue arrives as a string: "0.0125" gives ad_value 0.0125, while null or "abc"
            // throws and takes the catch below.
            bundle.putDouble("ad_value", Double.parseDouble(ecpmInfo.getRevenue()));
        } catch (Throwable e) {
            // Also overwrites a currency already stored above, so the two keys always stay
            // consistent.
            bundle.putDouble("ad_value", 0.0);
            bundle.putString("currency", "USD");
        }
        return bundle;
    }

    public static PAGBannerSize.BackupSize getPAGBannerBackupSize(BannerSize bannerSize) {
        // HEIGHT_LARGE maps to 300x250; every other size falls back to 320x50.
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            return PAGBannerSize.BackupSize.BANNER_300_250;
        }
        return PAGBannerSize.BackupSize.BANNER_320_50;
    }

    public static PAGBannerSize getPAGBannerSize(Context context, BannerSize bannerSize) {
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            return PAGBannerSize.BANNER_W_300_H_250;
        }
        if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
            return PAGBannerSize.BANNER_W_320_H_50;
        }
        // The screen width in dp is cut to an int, e.g. 411.4 becomes 411, before the adaptive
        // size is chosen for the current orientation.
        return PAGBannerSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) DeviceUtil.getScreenWidthDp(context));
    }


}

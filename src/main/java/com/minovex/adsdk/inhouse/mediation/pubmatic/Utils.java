/*
 * Static helpers that turn PubMatic SDK objects into the mediation layer's types. SDK errors
 * become AdError values with the network code and message in a bundle, and bids and banner views
 * become revenue bundles. Banner sizes map to POBAdSize, and the stored UID2 token is read from
 * the ad SDK's shared preferences.
 */
package com.minovex.adsdk.inhouse.mediation.pubmatic;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.SharedProxy;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBBid;

public class Utils {

    /**
     * Preference key for the UID2 token. It must match the literal key that the adapter's change
     * listener watches.
     */
    private static final String UID2_TOKEN = "uid2_token";
    private static final String VOID_STR = "void";

    public static AdError getAdLoadBiddingError(POBError pobError) {
        // A null error still produces the bidding-failure error, only without the code and message
        // bundle.
        if (pobError == null) {
            return AdError.AdLoadBiddingRequestFail;
        }
        Bundle bundle = new Bundle();
        bundle.putString("network_error_code", String.valueOf(pobError.getErrorCode()));
        bundle.putString("network_error_message", pobError.getErrorMessage());
        return AdError.AdLoadBiddingRequestFail.createExtraBundleError(bundle);
    }

    @NonNull
    public static AdError getAdLoadError(POBError pobError) {
        // One specific error code is reported as plain NoFill with no details. Every other code
        // becomes AdLoadFail with the code, the message and placeholder secondary fields; the
        // message key here is network_error_msg, not the network_error_message used for bidding
        // errors.
        if (pobError.getErrorCode() == 1002) {
            return AdError.NoFill;
        }
        Bundle bundle = new Bundle();
        bundle.putString("network_error_code", String.valueOf(pobError.getErrorCode()));
        bundle.putString("network_error_msg", pobError.getErrorMessage());
        bundle.putString("secondary_error_code", VOID_STR);
        bundle.putString("secondary_error_message", VOID_STR);
        return AdError.AdLoadFail.createExtraBundleError(bundle);
    }

    @NonNull
    public static Bundle getAdUnitBundle(POBBannerView pobBannerView) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("creative_id", pobBannerView.getBid().getCreativeId());
            // The price is divided by 1000, so a price of 2.5 gives an ad_value of 0.0025. If the
            // bid is null or the call throws, ad_value is 0 and creative_id may be missing.
            bundle.putDouble("ad_value", pobBannerView.getBid().getPrice() / 1000D);
        } catch (Throwable ignore) {
            bundle.putDouble("ad_value", 0D);
        }
        // The currency is always USD, whatever the bid.
        bundle.putString("currency", "USD");
        return bundle;
    }

    public static POBAdSize getPOBAdSize(BannerSize size) {
        // Only HEIGHT_LARGE maps to 300x250; any other size, including null, falls back to 320x50.
        if (size == BannerSize.HEIGHT_LARGE) {
            return POBAdSize.BANNER_SIZE_300x250;
        }
        return POBAdSize.BANNER_SIZE_320x50;
    }

    public static String getUI2Token(Context context) {
        // A null context and a missing token both produce an empty string.
        if (context == null) {
            return "";
        }
        return SharedProxy.getAdSdkSharedProxy(context).getString(UID2_TOKEN, "");
    }

    @NonNull
    public static Bundle getAdUnitBundle(POBBid pobBid) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString("creative_id", pobBid.getCreativeId());
            bundle.putDouble("ad_value", pobBid.getPrice() / 1000D);
        } catch (Throwable ignore) {
            bundle.putDouble("ad_value", 0D);
        }
        bundle.putString("currency", "USD");
        return bundle;
    }
}

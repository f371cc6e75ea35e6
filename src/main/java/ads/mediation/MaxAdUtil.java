package ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * MAX helpers for the adapter: the UID2 token on each ad object, the bundles that describe a MAX
 * ad to the engine (with the keys AdBundles gives in-house ads), and MAX errors as the engine's.
 */
public class MaxAdUtil {
    /** The UID2 token the game registered; "" when none. */
    public static String getUid2Token(Context context) {
        return SharedProxy.getAdSdkSharedProxy(context).getString("uid2_token", "");
    }

    public static void configureBannerView(Context context, MaxAdView adView) {
        String token = getUid2Token(context);
        if (!TextUtils.isEmpty(token)) {
            adView.setExtraParameter("uid2_token", token);
        }
    }

    public static void configureInterstitialAd(Context context, MaxInterstitialAd ad) {
        String token = getUid2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter("uid2_token", token);
        }
    }

    public static void configureAppOpenAd(Context context, MaxAppOpenAd ad) {
        String token = getUid2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter("uid2_token", token);
        }
    }

    public static void configureRewardedAd(Context context, MaxRewardedAd ad) {
        String token = getUid2Token(context);
        if (!TextUtils.isEmpty(token)) {
            ad.setExtraParameter("uid2_token", token);
        }
    }

    public static void configureNativeAdLoader(Context context, MaxNativeAdLoader loader) {
        String token = getUid2Token(context);
        if (!TextUtils.isEmpty(token)) {
            loader.setExtraParameter("uid2_token", token);
        }
    }

    /** The engine retries the unit itself (retryType 1), so MAX must not retry it as well. */
    public static boolean isDisableAutoRetry(Map<String, Object> payLoad) {
        return payLoad != null && Integer.valueOf(1).equals(payLoad.get("retryType"));
    }

    /** The ad's network, unit, creative and revenue (USD), and the Amazon bid it ran with. */
    public static Bundle buildAdParams(Context context, MaxAd ad, String bidId) {
        Bundle bundle = new Bundle();
        bundle.putString("network", ad.getNetworkName());
        bundle.putString("payment_network", ad.getNetworkName());
        bundle.putString("ad_unit_id", ad.getNetworkPlacement());
        bundle.putString("creative_id", ad.getCreativeId());
        bundle.putString("ad_type", ad.getFormat().getLabel());
        bundle.putString("currency", "USD");
        bundle.putDouble("ad_value", ad.getRevenue());
        bundle.putInt("precision", "exact".equals(ad.getRevenuePrecision()) ? 1 : 0);
        bundle.putString("precision_string", ad.getRevenuePrecision());
        bundle.putString("aps_bid_id", TextUtils.isEmpty(bidId) ? "void" : bidId);
        return bundle;
    }

    /** No fill stays no fill; any other failure is a load failure with MAX's codes. */
    public static AdError toLoadError(MaxError error) {
        if (error.getCode() == MaxError.NO_FILL) {
            return AdError.NoFill;
        }
        Bundle bundle = new Bundle();
        bundle.putString("network_error_code", String.valueOf(error.getCode()));
        bundle.putString("network_error_msg", error.getMessage());
        bundle.putString("secondary_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
        bundle.putString("secondary_error_message", error.getMediatedNetworkErrorMessage());
        return AdError.AdLoadFail.createExtraBundleError(bundle);
    }

    public static AdError toShowError(MaxError error) {
        Bundle bundle = new Bundle();
        bundle.putString("mediation_error_code", String.valueOf(error.getCode()));
        bundle.putString("mediation_error_message", error.getMessage());
        bundle.putString("network_error_code", String.valueOf(error.getMediatedNetworkErrorCode()));
        bundle.putString("network_error_message", error.getMediatedNetworkErrorMessage());
        return AdError.AdShowFail.createExtraBundleError(bundle);
    }

    public static Bundle buildShowErrorInfo(MaxAd ad, String bidId, MaxError error) {
        Bundle bundle = buildAdParams(null, ad, bidId);
        bundle.putString("error_code", String.valueOf(error.getCode()));
        bundle.putString("error_message", error.getMessage());
        return bundle;
    }

    /** The activities in which MAX shows full-screen ads. */
    public static HashSet<String> getAdShowActivitySet() {
        return new HashSet<>(Arrays.asList("com.applovin.adview.AppLovinFullscreenActivity",
                "com.applovin.mediation.MaxDebuggerActivity"));
    }
}

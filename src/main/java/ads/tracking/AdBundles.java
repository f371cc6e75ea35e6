/*
 * Static helpers that turn in-house SDK ads, revenue and errors into Android Bundles for tracking,
 * and wrap SDK errors as AdError values. Interstitial, rewarded and banner ads are unwrapped to
 * their LiteAd through toLiteAd, which feeds the ad-info, full and revenue bundles. Missing text
 * is written as the placeholder "void" so the fallback bundles still carry every key. The two
 * cache helpers compare LiteAds by their cached system clock time to tell whether the cached ad
 * has been replaced.
 */
package ads.tracking;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.AdRevenue;
import com.minovex.adsdk.inhouse.ads.BannerAd;
import com.minovex.adsdk.inhouse.ads.InterstitialAd;
import com.minovex.adsdk.inhouse.ads.LiteAd;
import com.minovex.adsdk.inhouse.ads.RewardedAd;
import com.minovex.adsdk.inhouse.mediation.BannerSize;

public class AdBundles
{
    /**
     * The same code and message go under both the network and the secondary keys, so code 3 with
     * an empty message gives "3" and "void" twice, attached to AdLoadFail.
     */
    public static AdError createNetworkError(int networkCode, String networkMsg) {
        Bundle bundle = new Bundle();
        bundle.putString("network_error_code", String.valueOf(networkCode));
        bundle.putString("network_error_msg", stringOrVoid(networkMsg));
        bundle.putString("secondary_error_code", String.valueOf(networkCode));
        bundle.putString("secondary_error_message", stringOrVoid(networkMsg));
        return AdError.AdLoadFail.createExtraBundleError(bundle);
    }

    /**
     * A null error returns the bare AdShowFail with no extras. Messages here skip the "void"
     * substitution, so they may be stored as null.
     */
    public static AdError createMediationError(SDKError error) {
        Bundle bundle = new Bundle();
        if (error == null) {
            return AdError.AdShowFail;
        }
        bundle.putString("mediation_error_code", String.valueOf(error.getCode()));
        bundle.putString("mediation_error_message", error.getMessage());
        bundle.putString("network_error_code", String.valueOf(error.getNetworkErrorCode()));
        bundle.putString("network_error_message", error.getNetworkErrorMessage());
        return AdError.AdShowFail.createExtraBundleError(bundle);
    }

    /**
     * Always writes the same seven keys, and waterfall_name is always "void". Values read from a
     * real ad are stored as-is, while an unrecognised or null object gets "void" for every key.
     */
    private static Bundle buildAdInfo(Object adObject) {
        Bundle bundle = new Bundle();
        LiteAd ad = toLiteAd(adObject);
        if (ad != null) {
            bundle.putString("network", ad.getPlatform().getName());
            bundle.putString("payment_network", ad.getPaymentNetwork());
            bundle.putString("ad_unit_id", ad.getAdUnitId());
            bundle.putString("creative_id", ad.getCreativeId());
            bundle.putString("waterfall_name", stringOrVoid(null));
            bundle.putString("id_type", ad.getIdType());
            bundle.putString("ad_type",ad.getAdType().getValue());
        } else {
            bundle.putString("network", stringOrVoid(null));
            bundle.putString("payment_network", stringOrVoid(null));
            bundle.putString("ad_unit_id", stringOrVoid(null));
            bundle.putString("creative_id", stringOrVoid(null));
            bundle.putString("waterfall_name", stringOrVoid(null));
            bundle.putString("id_type", stringOrVoid(null));
            bundle.putString("ad_type", stringOrVoid(null));
        }
        return bundle;
    }

    /**
     * A null revenue yields an empty bundle. The precision type is stored twice, as an int and as
     * its decimal string, so 2 gives 2 and "2".
     */
    public static Bundle buildRevenueBundle(AdRevenue revenue) {
        Bundle bundle = new Bundle();
        if (revenue == null) {
            return bundle;
        }
        bundle.putDouble("ad_value", revenue.getValue());
        bundle.putString("currency", revenue.getCurrencyCode());
        bundle.putInt("precision", revenue.getPrecisionType());
        bundle.putString("precision_string", String.valueOf(revenue.getPrecisionType()));
        return bundle;
    }

    /**
     * Ad info plus four error keys; a null error fills all four with "void", and otherwise the
     * codes are stringified and empty messages become "void".
     */
    public static Bundle buildErrorBundle(Object adObject, SDKError error) {
        Bundle bundle = buildAdInfo(adObject);
        if (error == null) {
            bundle.putString("error_code", stringOrVoid(null));
            bundle.putString("error_message", stringOrVoid(null));
            bundle.putString("secondary_error_code", stringOrVoid(null));
            bundle.putString("secondary_error_message", stringOrVoid(null));
            return bundle;
        }
        bundle.putString("error_code", String.valueOf(error.getCode()));
        bundle.putString("error_message", stringOrVoid(error.getMessage()));
        bundle.putString("secondary_error_code", String.valueOf(error.getNetworkErrorCode()));
        bundle.putString("secondary_error_message", stringOrVoid(error.getNetworkErrorMessage()));
        return bundle;
    }

    /**
     * Only a real Boolean gives its value; null, the string "true" or any other type gives false.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (boolean) value;
        }
        return false;
    }

    private static String stringOrVoid(String value) {
        if (TextUtils.isEmpty(value)) {
            return "void";
        }
        return value;
    }

    /**
     * The Boolean is true only when the tracker holds an ad whose cached clock time differs from
     * newAd's, or whose object is not a LiteAd type. With no tracker or no cached ad it is false,
     * and is_current_cache is 0. With a cached time of 1000, newAd at 1000 gives (false, 1) and
     * newAd at 2000 gives (true, 0).
     */
    public static Pair<Boolean,Bundle> checkCurrentCache(
            AdCacheTracker tracker, LiteAd newAd
    ) {
        Bundle bundle = AdBundles.buildFullBundle(newAd);
        if (tracker == null || tracker.getCachedAd() == null) {
            bundle.putInt("is_current_cache", 0);
            return new Pair<>(false, bundle);
        }
        LiteAd currentAd = AdBundles.toLiteAd(tracker.getCachedAd());
        int isCurrentCache = 0;
        if (currentAd != null) {
            if (newAd.getCachedSystemClockTime() == currentAd.getCachedSystemClockTime()) {
                isCurrentCache = 1;
            }
        }
        bundle.putInt("is_current_cache", isCurrentCache);
        return new Pair<>(isCurrentCache == 0, bundle);
    }

    /**
     * Compares by identity: only the common default instance maps to the in-house default, and
     * every other size maps to the tablet default.
     */
    public static BannerSize toBannerSize(com.minovex.adsdk.common.BannerSize size) {
        if (size == com.minovex.adsdk.common.BannerSize.getDefault()) {
            return BannerSize.getDefault();
        }
        else {
            return BannerSize.getTabletDefault();
        }
    }

    /**
     * Null or any unlisted type returns null, which callers treat as "no ad".
     */
    private static LiteAd toLiteAd(Object adObject) {
        if (adObject instanceof InterstitialAd) {
            return ((InterstitialAd) adObject).getLiteAd();
        }
        if (adObject instanceof RewardedAd) {
            return ((RewardedAd) adObject).getLiteAd();
        }
        if (adObject instanceof BannerAd) {
            return ((BannerAd) adObject).getLiteAd();
        }
        if (adObject instanceof LiteAd) {
            return (LiteAd) adObject;
        }
        return null;
    }
    /**
     * Revenue is taken from the ad itself. If the object is not a known ad, only the all-"void" ad
     * info is returned, with no revenue keys.
     */
    public static Bundle buildFullBundle(Object adObject) {
        Bundle bundle = new Bundle();
        LiteAd ad = toLiteAd(adObject);
        bundle.putAll(buildAdInfo(ad));
        if (ad == null) {
            return bundle;
        }
        bundle.putAll(buildRevenueBundle(ad.getAdRevenue()));
        return bundle;
    }

    /**
     * Unlike buildFullBundle, the revenue is supplied by the caller; a null revenue adds no
     * revenue keys.
     */
    public static Bundle buildAdRevenueBundle(Object adObject, AdRevenue revenue) {
        Bundle bundle = new Bundle();
        bundle.putAll(buildAdInfo(adObject));
        bundle.putAll(buildRevenueBundle(revenue));
        return bundle;
    }

    /**
     * Returns false whenever either tracker, or either cached ad as a LiteAd, is missing. It is
     * true only when both exist and their cached clock times differ.
     */
    public static boolean isDifferentCache(AdCacheTracker tracker,
                                           AdCacheTracker anotherTracker) {
        if (tracker == null || anotherTracker == null) {
            return false;
        }
        LiteAd currentAd = toLiteAd(tracker.getCachedAd());
        LiteAd anotherAd = toLiteAd(anotherTracker.getCachedAd());
        if (currentAd == null || anotherAd == null) {
            return false;
        }
        return currentAd.getCachedSystemClockTime() != anotherAd.getCachedSystemClockTime();
    }

    /**
     * Public twin of stringOrVoid with the same rule: null or empty becomes "void".
     */
    public static String valueOrVoid(String value) {
        if (TextUtils.isEmpty(value)) {
            return "void";
        }
        return value;
    }

}

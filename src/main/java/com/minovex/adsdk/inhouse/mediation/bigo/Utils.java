/*
 * Converts Bigo SDK errors and ad objects into the Bundles and AdError values the mediation layer
 * reports. It also keeps a fixed lookup from each in-house platform name to a bidder label. Every
 * method is static and holds no state apart from the map, which the static block fills once.
 * Several bundles write the "void" placeholder instead of leaving a key out.
 */
package com.minovex.adsdk.inhouse.mediation.bigo;

import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.mediation.AdError;

import java.util.HashMap;
import java.util.Map;

import sg.bigo.ads.api.Ad;

public class Utils {

    /**
     * Placeholder for fields that have no value, such as the secondary error and waterfall keys,
     * and for empty text passed through getDefaultString.
     */
    private static final String VOID_STR = "void";

    /**
     * Public mutable map filled in the static block below. Keys are Platform.getName() strings, so
     * a lookup must use that same form, and a name not listed gets null from get.
     */
    public static final Map<String, String> BIGO_BIDDER_NAME_MAP = new HashMap<>();

    static {
        BIGO_BIDDER_NAME_MAP.put(Platform.FACEBOOK.getName(), "Facebook");
        BIGO_BIDDER_NAME_MAP.put(Platform.ADMOB.getName(), "AdMob");
        BIGO_BIDDER_NAME_MAP.put(Platform.APPLOVIN.getName(), "AppLovin");
        BIGO_BIDDER_NAME_MAP.put(Platform.IRONSOURCE.getName(), "ironSource");
        BIGO_BIDDER_NAME_MAP.put(Platform.ADCOLONY.getName(), "AdColony");
        BIGO_BIDDER_NAME_MAP.put(Platform.INMOBI.getName(), "InMobi");
        BIGO_BIDDER_NAME_MAP.put(Platform.PANGLE.getName(), "Pangle");
        BIGO_BIDDER_NAME_MAP.put(Platform.UNITY.getName(), "Unity");
        BIGO_BIDDER_NAME_MAP.put(Platform.MINTEGRAL.getName(), "Mintegral");
        BIGO_BIDDER_NAME_MAP.put(Platform.YANDEX.getName(), "Yandex");
    }

    /**
     * 获取 竞价请求错误信息
     *
     * @param error error
     * @return AdError
     */
    public static AdError getAdLoadBidingError(sg.bigo.ads.api.AdError error) {
        // A null error still yields the bidding-failure code, just without the network_error_code
        // and network_error_message extras.
        if (error == null) {
            return AdError.AdLoadBiddingRequestFail;
        }
        Bundle extraInfo = new Bundle();
        extraInfo.putString("network_error_code", String.valueOf(error.getCode()));
        extraInfo.putString("network_error_message", error.getMessage());
        return AdError.AdLoadBiddingRequestFail.createExtraBundleError(extraInfo);
    }

    /**
     * 获取 AdLoadError
     *
     * @param adError Bigo AdError
     * @return AdError
     */
    public static AdError getAdLoadError(sg.bigo.ads.api.AdError adError) {
        // 1004: no fill
        if (adError.getCode() == 1004) {
            return AdError.NoFill;
        }
        // Every other code becomes AdLoadFail carrying the raw code and message. getCode is called
        // directly above, so adError must be non-null.
        Bundle extraInfo = new Bundle();
        extraInfo.putString("network_error_code", String.valueOf(adError.getCode()));
        extraInfo.putString("network_error_msg", adError.getMessage());
        extraInfo.putString("secondary_error_code", VOID_STR);
        extraInfo.putString("secondary_error_message", VOID_STR);
        return AdError.AdLoadFail.createExtraBundleError(extraInfo);
    }

    /**
     * 获取 AdUnitInfo
     *
     * @param ad Ad
     * @return Bundle
     */
    public static Bundle getAdUnitBundle(Ad ad) {
        Bundle bundle = new Bundle();
        if (ad != null) {
            try {
                bundle.putString("creative_id", ad.getCreativeId());
                if (ad.getBid() != null) {
                    // The bid price is divided by 1000 before storing, so a price of 2.5 gives an
                    // ad_value of 0.0025. When getBid returns null, no ad_value key is written.
                    bundle.putDouble("ad_value", ad.getBid().getPrice() / 1000d);
                }
            } catch (Throwable ignored) {
                // If reading the creative id or the bid throws, ad_value falls back to 0. Any
                // creative_id already put stays in the bundle.
                bundle.putDouble("ad_value", 0d);
            }
        }
        // Currency is set even for a null ad, so the returned bundle is never empty.
        bundle.putString("currency", "USD");
        return bundle;
    }

    /**
     * 获取 Bigo AdUnitInfo
     *
     * @param ad Ad
     * @return Bundle
     */
    public static Bundle getBigoAdUnitBundle(Ad ad, String placeId) {
        Bundle bundle = new Bundle();
        // Unlike getAdUnitBundle, this reads ad without a null check, so ad must be non-null. An
        // empty creative id becomes "void", and placeId is not read.
        bundle.putString("creative_id", getDefaultString(ad.getCreativeId()));
        bundle.putString("secondary_network", VOID_STR);
        bundle.putString("secondary_ad_unit_id", VOID_STR);
        bundle.putString("waterfall_name", VOID_STR);
        return bundle;
    }

    /**
     * 获取 展示异常信息
     *
     * @param error AdError
     * @return Bundle
     */
    public static Bundle getBigoShowError(sg.bigo.ads.api.AdError error) {
        Bundle extra = new Bundle();
        // A null error still returns all four keys, each set to the placeholder.
        if (error == null) {
            extra.putString("error_code", VOID_STR);
            extra.putString("error_message", VOID_STR);
            extra.putString("secondary_error_code", VOID_STR);
            extra.putString("secondary_error_message", VOID_STR);
            return extra;
        }
        extra.putString("error_code", String.valueOf(error.getCode()));
        extra.putString("error_message", getDefaultString(error.getMessage()));
        extra.putString("secondary_error_code", VOID_STR);
        extra.putString("secondary_error_message", VOID_STR);
        return extra;
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so both become "void", while a value such as "x"
     * passes through unchanged.
     */
    private static String getDefaultString(String str) {
        return TextUtils.isEmpty(str) ? VOID_STR : str;
    }
}

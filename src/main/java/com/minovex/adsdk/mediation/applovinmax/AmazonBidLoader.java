/*
 * Looks up an APS ad unit id for an ad type in the extras map and sends one APS bid request for a
 * banner, interstitial or rewarded slot. Each load method first calls isApsUnavailable. If that
 * check fails, the caller's onBidReady runs at once on the calling thread and the method returns.
 * Otherwise the method builds a DTBAdRequest for the MAX network with one size and forwards the
 * DTB onFailure or onSuccess to the caller after logging it. The class has no fields, so calls
 * share no state and can come in any order.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.aps.ads.model.ApsAdNetwork;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.Map;

/**
 * Requests APS bids through DTBAdRequest aimed at the MAX network and reports the result through
 * AmazonBidCallback. When APS cannot be used, no request is sent.
 */
class AmazonBidLoader {

    /**
     * 通过AdType获取APS广告单元id
     * @param adType 3W广告类型
     * @param extras extras参数
     */
    public static String getBidId(AdType adType, Map<String, Object> extras) {
        // Stays null for any ad type other than interstitial, rewarded and banner, or when the
        // matching key is absent. A null id later makes isApsUnavailable true, so the load methods
        // answer with onBidReady. extras must be non-null, and each matched value must be a String
        // or the cast throws ClassCastException.
        String apsAdUnitId = null;
        if (adType == AdType.INTERSTITIAL) {
            if (extras.containsKey("apsInterId")) {
                apsAdUnitId = (String) extras.get("apsInterId");
            }
        } else if (adType == AdType.REWARDED) {
            if (extras.containsKey("apsRewardId")) {
                apsAdUnitId = (String) extras.get("apsRewardId");
            }
        } else if (adType == AdType.BANNER) {
            if (extras.containsKey("apsBannerId")) {
                apsAdUnitId = (String) extras.get("apsBannerId");
            }
        }
        return apsAdUnitId;
    }

    private static boolean isApsUnavailable(String aspUnitId) {
        // True when the APS SDK is not initialized or the id is null or empty. Callers then get
        // onBidReady instead of onFailure.
        return !AdRegistration.isInitialized() || TextUtils.isEmpty(aspUnitId);
    }

    /**
     * Adds a third outcome to success and failure. onBidReady fires synchronously and no
     * request is sent; the other two come from the DTB callback.
     */
    interface AmazonBidCallback extends DTBAdCallback {

        /**
         * APS 未初始化或广告单元 id 为空时回调
         */
        void onBidReady();
    }

    /**
     * AD type banner
     *
     * @param context         a context reference
     * @param apsAdUnitId     the ad unit id
     * @param bannerSize      the Banner Size
     * @param loadCallback    callback method
     */
    public static void loadBannerBid(Context context,
                                  String apsAdUnitId,
                                  BannerSize bannerSize,
                                  AmazonBidCallback loadCallback) {
        LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner load start");

        // Checked before any size or request is built. When the id is empty and APS is also not
        // initialized, the log below reports the empty id, because that test comes first in the
        // message.
        if (isApsUnavailable(apsAdUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner not load, " +
                        (TextUtils.isEmpty(apsAdUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }

            // A null callback is allowed on every path: here the method still returns early, and
            // after a request is sent its result is only logged.
            if (loadCallback != null) {
                loadCallback.onBidReady();
            }
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner DTBAdRequest start：" + apsAdUnitId);
        }
        final DTBAdSize dtbAdSize;
        // HEIGHT_LARGE gets the fixed 300 by 250 size. Every other BannerSize, null included, uses
        // the width and height that MaxAdFormat.BANNER reports.
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            //the mrect dtb ad.
            dtbAdSize = new DTBAdSize(300, 250, apsAdUnitId);
        } else {
            // the normal banner dtb ad.
            AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
            dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), apsAdUnitId);
        }
        // A new request object is made for each call and tagged with ApsAdNetwork.MAX. The
        // anonymous callback below wraps loadCallback so the result is logged before it is
        // forwarded.
        final DTBAdRequest adLoader = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        adLoader.setSizes(dtbAdSize);
        // The outcome arrives through one of the two callback methods, not as a return value;
        // loadBannerBid itself reports nothing after this call.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onFailure："
                            + adError.getCode() + " " + adError.getMessage());
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });
    }


    /**
     * AD type in inter
     *
     * @param context         a context reference
     * @param aspUnitId       the Ads unit id
     * @param loadCallback    callback method
     */
    public static void loadInterstitialBid(Context context, String aspUnitId,
                                        AmazonBidCallback loadCallback) {
        // Uses the same gate and the same forwarding as loadBannerBid; only the requested size
        // differs.
        LogUtil.i("ADSDK_ApplovinMax_Aps", "Inter load start");

        if (isApsUnavailable(aspUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax_Aps", "Inter not load, " +
                        (TextUtils.isEmpty(aspUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (loadCallback != null) {
                loadCallback.onBidReady();
            }
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax_Aps", "Inter DTBAdRequest start：" + aspUnitId);
        }
        final DTBAdRequest adLoader = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        // Asks for a DTBVideo slot of 320 by 480, the same size loadRewardedBid uses, so the two
        // requests differ only in their log tags.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, aspUnitId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Inter DTBAdCallback onFailure："
                            + adError.getCode() + " " + adError.getMessage());
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Inter DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    /**
     * AD type in reward
     *
     * @param context         a context reference
     * @param aspUnitId       the Ads unit id
     * @param loadCallback    callback method
     */
    public static void loadRewardedBid(Context context, String aspUnitId,
                                    AmazonBidCallback loadCallback) {
        LogUtil.i("ADSDK_ApplovinMax_Aps", "Reward load start");

        // A null or empty id, or an uninitialized APS, ends here with onBidReady and never with
        // onFailure, so callers must treat onBidReady as a third possible end of a load.
        if (isApsUnavailable(aspUnitId)) {
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_ApplovinMax_Aps", "Reward not load, " +
                        (TextUtils.isEmpty(aspUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (loadCallback != null) {
                loadCallback.onBidReady();
            }
            return;
        }

        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_ApplovinMax_Aps", "Reward DTBAdRequest start：" + aspUnitId);
        }
        final DTBAdRequest adLoader = new DTBAdRequest(context, new DTBAdNetworkInfo(ApsAdNetwork.MAX));
        // Same DTBVideo size as loadInterstitialBid; only the log tag tells the two requests
        // apart.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, aspUnitId));
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Reward DTBAdCallback onFailure："
                            + adError.getCode() + " " + adError.getMessage());
                }
                // Both results are passed on unchanged, so the caller sees the same AdError or
                // DTBAdResponse the APS SDK delivered.
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_ApplovinMax_Aps", "Reward DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });
    }
}

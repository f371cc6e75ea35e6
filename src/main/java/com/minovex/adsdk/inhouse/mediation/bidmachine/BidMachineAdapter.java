/*
 * Connects the BidMachine SDK to the in-house mediation layer for interstitial, rewarded and
 * banner ads, in two stages per ad unit. A doLoad*BiddingRequest method builds and sends a
 * BidMachine auction request, keeps it in mRefAdRequestMaps, and reports the request object back
 * through notifyBiddingSuccess. A doLoad*BiddingAd method later takes the request held in the
 * inherited mAdRequestMap for that unit, creates an ad instance cached in mRefAdCacheMaps, and
 * loads it. SDK callbacks are turned into notify* calls on the base class, and setBiddingResult
 * passes the mediation win or loss back to the request. Both caches hold at most one object per
 * unit id, and the previous one is destroyed before it is replaced.
 */
package com.minovex.adsdk.inhouse.mediation.bidmachine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import banner.BannerAd;
import banner.BannerAdRequest;

import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.core.RequestAd;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.LossReason;
import com.minovex.adsdk.inhouse.mediation.ResponseBidResult;
import com.minovex.adsdk.inhouse.mediation.listener.IInitListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;

import errors.BidMachineError;

import interstitial.InterstitialAd;
import interstitial.InterstitialAdRequest;

import io.bidmachine.AdFullScreenListener;
import io.bidmachine.AdListener;
import io.bidmachine.AdPlacementConfig;
import io.bidmachine.AdRequest;
import io.bidmachine.AdRewardedListener;
import io.bidmachine.AdView;
import io.bidmachine.BidMachine;
import io.bidmachine.BidMachineAd;
import io.bidmachine.FullScreenAdObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import models.AdCallback;
import models.AuctionResult;

import params.AdShowOptions;

import rewarded.RewardedAd;
import rewarded.RewardedAdRequest;

/**
 * Both caches are keyed by unit id. destroyAd can release any object from either cache, because it
 * accepts both ads and auction requests.
 */
public class BidMachineAdapter extends BidMachineMediationAdapter {

    private static final String TAG = "BidMachineAdapter";

    //用来缓存 request
    private final Map<String, Object> mRefAdRequestMaps = new HashMap<>();

    //用来缓存广告实例
    private final Map<String, Object> mRefAdCacheMaps = new HashMap<>();


    @Override
    public void initSdk(@NonNull Application context, @NonNull AdOptions adOptions, @NonNull String unitIds, @Nullable Map<String, Object> extra, @NonNull IInitListener listener) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "initSdk, appId = " + unitIds);
        }

        // Every privacy and debug flag is pushed into the static BidMachine settings before
        // initialize runs, so the SDK starts with them already set. The consent config is given a
        // null consent string, so only the consent flag is set.
        BidMachine.setLoggingEnabled(adOptions.isDebug());
        BidMachine.setTestMode(adOptions.isTestMode());
        BidMachine.setCoppa(adOptions.isCoppa());
        BidMachine.setConsentConfig(adOptions.isUserConsent(), null);
        BidMachine.setSubjectToGDPR(adOptions.isGDPRConsent());
        String ccpaString = adOptions.getCCPAString();
        LogUtil.i(TAG, "init ccpaString : " + ccpaString);
        BidMachine.setUSPrivacyString(ccpaString);

        // The listener is told of success only inside this completion callback. This method has no
        // failure branch, so it never calls the listener with an error.
        BidMachine.initialize(context, unitIds, () -> {
            LogUtil.i(TAG, "BidMachine Init Successful");
            listener.onSuccess();
        });
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string is returned as the reported version. It is not read from the SDK at
        // runtime.
        return "3.5.1.3";
    }

    @Override
    public String getPlatform() {
        return Platform.BIDMACHINE.getName();
    }

    @Override
    public boolean runInitOnMainThread() {
        // This returns false, as runLoadOnMainThread and runBidOnMainThread also do, so none of
        // init, load or bid asks for the main thread.
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }

    @Override
    public boolean runBidOnMainThread() {
        return false;
    }

    @Override
    public void doLoadInterstitialBiddingAd(@NonNull String unitId) {
        //必须保证 Object 的类型 和
        //notifyLoadSuccess(Object ad, String unitId, String adRequestId, Bundle info) ad 的类型一致，否者强转的时候将 Crash
        Object adRequest = mAdRequestMap.get(unitId);
        // The instanceof test also fails on null. A unit with no stored request, or with a
        // rewarded or banner request stored under it, therefore gets the "bid is null" load error,
        // and nothing is created.
        if (!(adRequest instanceof InterstitialAdRequest)) {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.createExtraMsgError("bid is null"));
            return;
        }

        //destroy 缓存的广告实例
        destroyAd(mRefAdCacheMaps.remove(unitId));
        // The request is the one that won the auction in doLoadInterstitialBiddingRequest. Loading
        // it binds this ad instance to that bid.
        InterstitialAdRequest request = (InterstitialAdRequest) adRequest;
        BidMachineAd<InterstitialAd, InterstitialAdRequest, FullScreenAdObject<InterstitialAdRequest>, AdCallback, AdShowOptions, Object> ad = new InterstitialAd(getApplicationCtx());

        //缓存 ad 实例
        mRefAdCacheMaps.put(unitId, ad);

        //同时实现加载回调和全屏回调
        class InterstitialAdListener implements AdListener<InterstitialAd>, AdFullScreenListener<InterstitialAd> {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdLoaded: " + unitId);
                notifyLoadSuccess(ad, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(request));
            }

            @Override
            public void onAdLoadFailed(@NonNull InterstitialAd ad, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "InterstitialAd onAdLoadFailed: " + unitId);
                //加载失败销毁；
                destroyAd(mRefAdCacheMaps.remove(unitId));
                notifyLoadError(unitId, getAdRequestId(unitId), Utils.getAdError(bidMachineError));
            }

            @Override
            public void onAdShowFailed(@NonNull InterstitialAd ad, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "InterstitialAd onAdShowFailed: " + unitId);
                // The bundle describes the ad and also carries the SDK error code and message. The
                // rewarded listener takes a different route and uses the extra bundle from
                // Utils.getAdShowError.
                Bundle bundle = Utils.getAdUnitBundle(ad);
                //针对返回渲染原因消息做 扩展
                bundle.putString("error_code", String.valueOf(bidMachineError.getCode()));
                bundle.putString("error_message", bidMachineError.getMessage());

                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail, bundle);
            }

            @Override
            public void onAdClicked(@NonNull InterstitialAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdClicked: " + unitId);
                notifyAdClick(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onAdExpired(@NonNull InterstitialAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdExpired: " + unitId);
                // An expired ad is reported to the mediation layer as a Timeout load error, not as
                // a separate expiry event.
                notifyLoadError(unitId, getAdRequestId(unitId), AdError.Timeout);
            }

            @Override
            public void onAdImpression(@NonNull InterstitialAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdImpression1: " + unitId);
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true, Utils.getAdUnitBundle(ad));
            }

            @Override
            public void onAdClosed(@NonNull InterstitialAd ad, boolean b) {
                LogUtil.i(TAG, "InterstitialAd onAdClosed: " + unitId);
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }
        }
        ad.setListener(new InterstitialAdListener());

        // The network request is recorded before load() starts, so it is logged before any load
        // callback for this attempt can arrive.
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        ad.load(request);
    }

    @Override
    public void doLoadRewardBiddingAd(@NonNull String unitId) {
        //必须保证 Object 的类型 和
        //notifyLoadSuccess(Object ad, String unitId, String adRequestId, Bundle info) ad 的类型一致，否者强转的时候将 Crash
        Object adRequest = mAdRequestMap.get(unitId);
        if (!(adRequest instanceof RewardedAdRequest)) {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.createExtraMsgError("bid is null"));
            return;
        }

        // Any earlier rewarded instance for this unit is destroyed first, so only one live ad per
        // unit is ever kept in mRefAdCacheMaps.
        destroyAd(mRefAdCacheMaps.remove(unitId));
        RewardedAdRequest request = (RewardedAdRequest) adRequest;
        BidMachineAd<RewardedAd, RewardedAdRequest, FullScreenAdObject<RewardedAdRequest>, AdCallback, AdShowOptions, Object> ad = new RewardedAd(getApplicationCtx());

        mRefAdCacheMaps.put(unitId, ad);

        //同时实现加载回调、全屏回调和奖励回调
        class RewardedAdListener implements AdListener<RewardedAd>, AdFullScreenListener<RewardedAd>, AdRewardedListener<RewardedAd> {
            @Override
            public void onAdRewarded(@NonNull RewardedAd ad) {
                LogUtil.i(TAG, "AdRewarded onAdRewarded: " + unitId);
                notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                LogUtil.i(TAG, "AdRewarded onAdLoaded: " + unitId);
                notifyLoadSuccess(ad, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(request));
            }

            @Override
            public void onAdLoadFailed(@NonNull RewardedAd ad, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "AdRewarded onAdLoadFailed: " + unitId);
                destroyAd(mRefAdCacheMaps.remove(unitId));
                notifyLoadError(unitId, getAdRequestId(unitId), Utils.getAdError(bidMachineError));
            }

            @Override
            public void onAdShowFailed(@NonNull RewardedAd ad, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "AdRewarded onAdShowFailed: " + unitId);
                // Utils.getAdShowError builds the error details, and only its extra bundle is
                // forwarded with the generic AdShowFail error.
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail, Utils.getAdShowError(bidMachineError).getExtraBundle());
            }

            @Override
            public void onAdClicked(@NonNull RewardedAd ad) {
                LogUtil.i(TAG, "AdRewarded onAdClicked: " + unitId);
                notifyAdClick(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onAdExpired(@NonNull RewardedAd ad) {
                LogUtil.i(TAG, "AdRewarded onAdExpired: " + unitId);
                // As with interstitials, an expired rewarded ad becomes a Timeout load error.
                notifyLoadError(unitId, getAdRequestId(unitId), AdError.Timeout);
            }

            @Override
            public void onAdImpression(@NonNull RewardedAd ad) {
                LogUtil.i(TAG, "AdRewarded onAdImpression: " + unitId);
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true, Utils.getAdUnitBundle(ad));
            }

            @Override
            public void onAdClosed(@NonNull RewardedAd ad, boolean b) {
                LogUtil.i(TAG, "AdRewarded onAdClosed: " + unitId);
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }
        }
        ad.setListener(new RewardedAdListener());

        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        ad.load(request);
    }

    @Override
    public void doLoadBannerBiddingAd(@NonNull String unitId, @NonNull String adRequestId) {
        //必须保证 Object 的类型 和
        //notifyLoadSuccess(Object ad, String unitId, String adRequestId, Bundle info) ad 的类型一致，否者强转的时候将 Crash
        Object adRequest = mAdRequestMap.get(unitId);
        if (!(adRequest instanceof BannerAdRequest)) {
            // Unlike the full-screen loaders, banners use the adRequestId passed in by the caller.
            // Every callback below captures that value instead of looking it up again.
            notifyLoadError(unitId, adRequestId, AdError.AdLoadFail.createExtraMsgError("bid is null"));
            return;
        }

        destroyAd(mRefAdCacheMaps.remove(unitId));
        BannerAdRequest request = (BannerAdRequest) adRequest;
        // A banner is a View. The same instance that is cached and loaded here is the one later
        // added to a container in doShowBannerBiddingAd.
        AdView adView = new BannerAd(getApplicationCtx());
        mRefAdCacheMaps.put(unitId, adView);
        adView.setListener(new AdListener<BannerAd>() {

            @Override
            public void onAdLoaded(@NonNull BannerAd adView) {
                LogUtil.i(TAG, "Banner onAdLoaded: " + unitId);
                notifyLoadSuccess(adView, unitId, adRequestId, Utils.getAdUnitBundle(request));
            }

            @Override
            public void onAdLoadFailed(@NonNull BannerAd adView, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "Banner onAdLoadFailed: " + unitId);
                destroyAd(mRefAdCacheMaps.remove(unitId));
                notifyLoadError(unitId, adRequestId, Utils.getAdError(bidMachineError));
            }

            @Override
            public void onAdShowFailed(@NonNull BannerAd adView, @NonNull BidMachineError bidMachineError) {
                LogUtil.i(TAG, "Banner onAdShowFailed: " + unitId + ",error: " + bidMachineError.getMessage());
                notifyShowError(unitId, adRequestId, AdError.AdShowFail, Utils.getAdShowError(bidMachineError).getExtraBundle());
            }

            @Override
            public void onAdImpression(@NonNull BannerAd adView) {
                LogUtil.i(TAG, "Banner onAdImpression: " + unitId);
                notifyAdShowReceived(unitId, adRequestId, true, Utils.getAdUnitBundle(adView));
            }

            // Banner expiry produces no notification. Staleness is caught only through canShow in
            // isValid.
            @Override
            public void onAdExpired(@NonNull BannerAd adView) {
            }

            @Override
            public void onAdClicked(@NonNull BannerAd adView) {
                LogUtil.i(TAG, "Banner onAdClicked: " + unitId);
                notifyAdClick(unitId, adRequestId);
            }

        });

        // This listener is a plain AdListener and has no close callback, so a banner never calls
        // notifyAdClose.
        notifyNetworkRequest(unitId, adRequestId);
        adView.load(request);

    }

    @Override
    public void doShowInterstitialBiddingAd(@NonNull Activity activity, @NonNull String unitId, @NonNull InterstitialAd ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "doShowInterstitialBiddingAd: " + unitId);
        }

        // The show call is recorded before ad.show(), so it comes ahead of any impression or
        // show-failure callback from the SDK. The activity argument is not passed to show().
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        ad.show();
    }

    @Override
    public void doShowRewardBiddingAd(@NonNull Activity activity, @NonNull String unitId, @NonNull RewardedAd ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "doShowRewardBiddingAd: " + unitId);
        }
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        ad.show();
    }

    @Override
    public void doShowBannerBiddingAd(@NonNull String unitId, @NonNull BannerAd adView, @NonNull ViewGroup container) {
        // The banner and its container are both made visible. A banner attached to a hidden
        // container would otherwise never appear or fire an impression.
        adView.setVisibility(View.VISIBLE);
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // The container is emptied so that it holds only this banner. For example, a banner from
        // an earlier show is removed before the new one is added.
        container.removeAllViews();
        // The banner fills the full width, takes its own height, and is centred.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Android will not add a view that already has a parent, so the banner is first detached
        // by clearing every child of its current parent, which removes any siblings as well.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        // The show is recorded before addView, because attaching the view can trigger the
        // impression callback.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        container.addView(adView, params);
    }

    @Override
    public void doLoadInterstitialBiddingRequest(@NonNull String unitId) {
        LogUtil.i(TAG, "doLoadInterstitialBiddingRequest: " + unitId);
        // The previous request for this unit is destroyed before a new auction starts. This keeps
        // one outstanding request per unit in mRefAdRequestMaps.
        destroyAd(mRefAdRequestMaps.remove(unitId));

        AdPlacementConfig config = AdPlacementConfig.interstitialBuilder().withPlacementId(unitId).build();
        InterstitialAdRequest request = new InterstitialAdRequest.Builder(config)
            .setListener(new AdRequest.AdRequestListener<InterstitialAdRequest>() {
                @Override
                public void onRequestSuccess(@NonNull InterstitialAdRequest bidRequest, @NonNull AuctionResult auctionResult) {
                    // The request object itself is handed over as the bid.
                    // doLoadInterstitialBiddingAd accepts only an InterstitialAdRequest from
                    // mAdRequestMap, so the class passed here must match.
                    notifyBiddingSuccess(bidRequest, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(bidRequest));
                }

                @Override
                public void onRequestFailed(@NonNull InterstitialAdRequest bidRequest, @NonNull BidMachineError bidMachineError) {
                    //clear
                    destroyAd(mRefAdRequestMaps.remove(unitId));
                    // A failed auction is removed from the cache and destroyed before the failure
                    // is reported, so a later load cannot find it here.
                    notifyBiddingFail(unitId, getAdRequestId(unitId), Utils.getAdBiddingError(bidMachineError));
                }

                @Override
                public void onRequestExpired(@NonNull InterstitialAdRequest bidRequest) {
                }
            })
            .build();
        // The request is cached before request() is called, so it is already tracked if a callback
        // fires right away.
        mRefAdRequestMaps.put(unitId, request);
        notifyBiddingRequest(unitId, getAdRequestId(unitId));
        request.request(getApplicationCtx());

    }

    @Override
    public void doLoadRewardBiddingRequest(@NonNull String unitId) {
        LogUtil.i(TAG, "doLoadRewardBiddingRequest: " + unitId);
        destroyAd(mRefAdRequestMaps.remove(unitId));

        // This works like the interstitial request, but with a rewarded placement config. Its
        // successful bid is what doLoadRewardBiddingAd expects to find.
        AdPlacementConfig config = AdPlacementConfig.rewardedBuilder().withPlacementId(unitId).build();
        RewardedAdRequest request = new RewardedAdRequest.Builder(config)
            .setListener(new AdRequest.AdRequestListener<RewardedAdRequest>() {
                @Override
                public void onRequestSuccess(@NonNull RewardedAdRequest bidRequest, @NonNull AuctionResult auctionResult) {
                    // Passing the RewardedAdRequest here is what lets the rewarded load step pass
                    // its instanceof check.
                    notifyBiddingSuccess(bidRequest, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(bidRequest));
                }

                @Override
                public void onRequestFailed(@NonNull RewardedAdRequest bidRequest, @NonNull BidMachineError bidMachineError) {
                    //clear
                    destroyAd(mRefAdRequestMaps.remove(unitId));
                    notifyBiddingFail(unitId, getAdRequestId(unitId), Utils.getAdBiddingError(bidMachineError));
                }

                @Override
                public void onRequestExpired(@NonNull RewardedAdRequest bidRequest) {
                }
            })
            .build();
        mRefAdRequestMaps.put(unitId, request);
        notifyBiddingRequest(unitId, getAdRequestId(unitId));
        request.request(getApplicationCtx());

    }

    @Override
    public void doLoadBannerBiddingRequest(@NonNull RequestAd ad, BannerSize size) {
        // Both ids come from the RequestAd and are captured by the listener below. A later request
        // for the same unit therefore does not change which ids these callbacks report.
        String unitId = ad.getUnitId();
        String adRequestId = ad.getAdRequestId();
        LogUtil.i(TAG, "doLoadBannerBiddingRequest: " + unitId);
        destroyAd(mRefAdRequestMaps.remove(unitId));

        // The mediation BannerSize is converted to the SDK size by Utils.getBannerSize before the
        // placement config is built.
        AdPlacementConfig config = AdPlacementConfig.bannerBuilder(Utils.getBannerSize(size)).withPlacementId(unitId).build();
        BannerAdRequest request = new BannerAdRequest.Builder(config)
            .setListener(new AdRequest.AdRequestListener<BannerAdRequest>() {
                @Override
                public void onRequestSuccess(@NonNull BannerAdRequest bidRequest, @NonNull AuctionResult auctionResult) {
                    // The BannerAdRequest handed over here is the object doLoadBannerBiddingAd
                    // later checks for in mAdRequestMap.
                    notifyBiddingSuccess(bidRequest, unitId, adRequestId, Utils.getAdUnitBundle(bidRequest));
                }

                @Override
                public void onRequestFailed(@NonNull BannerAdRequest bidRequest, @NonNull BidMachineError bidMachineError) {
                    //clear
                    destroyAd(mRefAdRequestMaps.remove(unitId));
                    notifyBiddingFail(unitId, adRequestId, Utils.getAdBiddingError(bidMachineError));
                }

                @Override
                public void onRequestExpired(@NonNull BannerAdRequest bidRequest) {
                }
            })
            .build();
        mRefAdRequestMaps.put(unitId, request);
        notifyBiddingRequest(unitId, adRequestId);
        request.request(getApplicationCtx());
    }

    @Override
    public void setBiddingResult(@NonNull String unitId, boolean isWin, @NonNull ResponseBidResult result) {
        // Every failure while reporting, from the map lookup to the SDK calls, is caught and
        // dropped, so the auction outcome never throws back to the caller.
        try {
            AdRequest request = mAdRequestMap.get(unitId);
            // With no stored request for the unit, nothing is sent to the SDK, whether the bid won
            // or lost.
            if (request == null) {
                LogUtil.i(TAG, "setBiddingResult adRequest is null");
                return;
            }
            if (isWin) {
                request.notifyMediationWin();
            } else {

                // A bid under the floor is reported as losing to the floor price. For example, a
                // floor of 0.8 sends notifyMediationLoss("internal_auction_floor", 0.8). Any other
                // loss sends the winning platform and its ecpm instead.
                if (result.getLossReason() == LossReason.LOWER_THAN_BIDFLOOR) {
                    request.notifyMediationLoss("internal_auction_floor", result.getBidFloor());
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "setBiddingResult：adUnitId：" + unitId + " result：" + isWin + " lossReason：LOWER_THAN_BIDFLOOR bidFloor：" + result.getBidFloor());
                    }
                } else {
                    request.notifyMediationLoss(result.getWinPlatform(), result.getWinEcpm());
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "setBiddingResult：adUnitId：" + unitId + " result：" + isWin + " lossReason：LOWER_THAN_HIGHEST_PRICE Platform：" + result.getWinPlatform() + " ecpm：" + result.getWinEcpm());
                    }
                }

            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void destroyAd(Object ad) {
        // Null is ignored, so callers can pass a map's remove() result directly even when the unit
        // had no entry.
        if (ad == null) {
            return;
        }

        // Ad types and request types are checked in two separate steps. The same method therefore
        // releases entries from both mRefAdCacheMaps and mRefAdRequestMaps, and objects of any
        // other type are left alone.
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).destroy();
        } else if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).destroy();
        } else if (ad instanceof BannerAd) {
            ((BannerAd) ad).destroy();
        }

        if (ad instanceof AdRequest) {
            ((AdRequest) ad).destroy();
        }

    }

    @Override
    public void destroyAd2(String unitId, Object ad, boolean playStart) {
        // unitId and playStart are not used. Destruction depends only on the object's type.
        destroyAd(ad);
    }

    @Override
    public boolean isValid(Object ad) {
        // Known ad types are valid only while the SDK's canShow() holds. Any other object,
        // including null, falls through and is treated as valid.
        if (ad instanceof InterstitialAd) {
            return ((InterstitialAd) ad).canShow();
        } else if (ad instanceof RewardedAd) {
            return ((RewardedAd) ad).canShow();
        } else if (ad instanceof BannerAd) {
            return ((BannerAd) ad).canShow();
        }
        return true;
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        //渲染的时候自动跳转的界面
        HashSet<String> adShowActivitySet = new HashSet<>();
        // These are the fully qualified names of the SDK activities that can open while an ad is
        // shown. A new set is built on each call, so changing the returned set does not affect
        // later calls.
        adShowActivitySet.add("io.bidmachine.nativead.view.VideoPlayerActivity");
        adShowActivitySet.add("io.bidmachine.rendering.ad.fullscreen.FullScreenActivity");
        adShowActivitySet.add("io.bidmachine.iab.mraid.MraidActivity");
        adShowActivitySet.add("io.bidmachine.iab.vast.activity.VastActivity");
        return adShowActivitySet;
    }

}

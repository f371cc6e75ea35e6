/*
 * Connects an ad network SDK to a mediation base class: it initializes the network with privacy
 * flags, loads and shows banner, interstitial and rewarded ads, and turns each network callback
 * into the matching notify method, keyed by unit id and request id. Banners are per-instance
 * BannerAd objects returned to the caller, while interstitial and rewarded ads are driven only by
 * unit id through static calls, with the MaticooIds from the load callback reported as the loaded
 * ad. Each load registers its listener, calls notifyNetworkRequest and only then starts the load;
 * each show calls notifyCallAdShow before asking the network to show.
 */
package com.minovex.adsdk.inhouse.mediation.vallania;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.maticoo.sdk.InitConfiguration;
import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.InitCallback;
import com.maticoo.sdk.core.MaticooAds;
import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.listener.IInitListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;
import com.vallania.sdk.ads.rewardads.MaticooRewardInfo;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.flow.model.ComponentError;

import java.util.HashSet;
import java.util.Map;

public class MaticooAdapter extends MaticooMediationAdapter {
    private static final String TAG = "MaticooAdapter";

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> adClassList = new HashSet<>();
        adClassList.add("com.vallania.sdk.flow.components.AdActivity");
        return adClassList;
    }

    @Override
    public boolean runBidOnMainThread() {
        return false;
    }

    @Override
    public void initSdk(Application context, AdOptions options, String appKey, Map<String, Object> configuration, IInitListener listener) {
        // Network logging follows the same debug flag that gates LogUtil output.
        InitConfiguration initConfiguration = new InitConfiguration.Builder()
                .appKey(appKey)
                .logEnable(LogUtil.isShowLog())
                .build();

        MaticooAds.setGDPRConsent(options.isGDPRConsent());
        // Do-not-track is the inverse of US privacy consent: agreed sends 0, not agreed sends 1;
        // COPPA true sends 1, false sends 0.
        MaticooAds.setDoNotTrackStatus(getApplicationCtx(), (!options.isUSPrivacyAgreed()) ? 1 : 0);
        MaticooAds.setCoppa(getApplicationCtx(), options.isCoppa() ? 1 : 0);
        LogUtil.i(TAG, "init usPrivacyAgreed : " + options.isUSPrivacyAgreed() + ", doNotTrackStatus : " + ((!options.isUSPrivacyAgreed()) ? 1 : 0));
        MaticooAds.init(initConfiguration, new InitCallback() {
            @Override
            public void onError(ComponentError error) {
                LogUtil.i(TAG, "MaticooAdapter init error: " + error.getMessage());
                // The network's error code and message are folded into the extra message of an
                // AdapterInitFail error, e.g. "errorCode=5 , msg :timeout".
                listener.onError(AdError.AdapterInitFail.createExtraMsgError("errorCode=" + error.getErrorCode() + " , msg :" + error.getMessage()));
            }

            @Override
            public void onSuccess() {
                LogUtil.i(TAG, "MaticooAdapter init success");
                listener.onSuccess();
            }
        });
    }

    @Override
    public boolean runInitOnMainThread() {
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }

    @Override
    public String getPlatformVersion() {
        return "2.0.5.0.1";
    }

    @Override
    public String getPlatform() {
        return Platform.MATICOO.getName();
    }

    @Override
    public void destroyAd(String unitId, Object ad) {
        LogUtil.i(TAG, "destroyAd: " + unitId + ",obj: " + ad);
        // Banners are destroyed through their own instance.
        if (ad instanceof BannerAd) {
            ((BannerAd) ad).destroy();
        }
        // MaticooIds is what interstitial and rewarded loads report as the ad, and it does not say
        // which format it came from, so both static destroys are called for the unit id.
        if (ad instanceof MaticooIds) {
            LogUtil.i(TAG, "destroyAd invoke ");
            InterstitialAd.destroy(unitId);
            RewardedVideoAd.destroy(unitId);
        }
    }

    @Override
    public BannerAd doLoadBannerAd(String unitId, String requestId, BannerSize bannerSize, Map<String, Object> extraConfiguration) {
        BannerAdOptions.Builder builder = new BannerAdOptions.Builder(unitId);
        // Auto refresh is off, so the banner does not fetch new content by itself; each new banner
        // ad comes through another call to this method.
        builder.setAutoRefresh(false);
        BannerAd bannerAd = new BannerAd(getApplicationCtx(), builder.build());
        bannerAd.setAdListener(new BannerAdListener() {
            @Override
            public void onBannerAdReady(MaticooIds maticooIds, View view) {
                LogUtil.i(TAG, "maticoo banner onAdLoaded: " + unitId);
                Bundle bundle = new Bundle();
                // The BannerAd itself, the same object this method returns, is reported as the
                // loaded ad, not the View given to the callback.
                notifyLoadSuccess(bannerAd, unitId, requestId, bundle);
            }

            @Override
            public void onBannerAdFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "matico banner load fail: " + unitId + ",errorCode:" + componentError.getErrorCode()
                        + ",errorMsg:" + componentError.getMessage()
                        + ",internalMsg:" + componentError.getInternalMessage());
                notifyLoadError(unitId, requestId, Utils.getAdLoadError(componentError));
            }

            @Override
            public void onBannerAdClicked(MaticooIds maticooIds) {
                LogUtil.i(TAG, "matico banner clicked: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdClick(unitId, requestId, bundle);
            }

            @Override
            public void onBannerAdShow(MaticooIds maticooIds) {
                LogUtil.i(TAG, "matico banner show success: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdShowReceived(unitId, requestId, true, bundle);
            }

            @Override
            public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "matico banner show fail: " + unitId);
                // Show failures pass both an AdShowFail carrying the network message and the error
                // mapped by Utils from the network error.
                notifyShowError(unitId, requestId, AdError.AdShowFail.createExtraMsgError(componentError.getMessage()), Utils.getAdShowError(componentError));
            }

            @Override
            public void onBannerAdClosed(MaticooIds maticooIds) {

            }
        });
        // The listener is attached before the request is announced and the load starts, so a
        // callback fired during loading still reaches it.
        notifyNetworkRequest(unitId, requestId);

        bannerAd.loadAd();
        return bannerAd;
    }

    @Override
    public void doShowBannerAd(String unitId, BannerAd bannerAd, ViewGroup viewGroup) {
        // The request id is looked up from the unit id because this method is not given one.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        LogUtil.i(TAG, "showBanner: " + unitId);
        bannerAd.setVisibility(View.VISIBLE);
        if (viewGroup.getVisibility() != View.VISIBLE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        // The container is cleared, then the banner is detached from any earlier parent, because
        // Android throws IllegalStateException when adding a View that already has a parent; that
        // earlier parent loses all its other children as well.
        viewGroup.removeAllViews();
        // Full width, height sized to the banner, centered in the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (bannerAd.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerAd.getParent()).removeAllViews();
        }
        viewGroup.addView(bannerAd, layoutParams);
    }


    @Override
    public void doLoadInterstitialAd(String unitId, String requestId) {
        LogUtil.i(TAG, "doLoadInterstitialAd: " + unitId);
        // The listener is keyed by unit id and captures this call's requestId, so every event it
        // receives is reported under that request.
        InterstitialAd.setAdListener(unitId, new InterstitialAdListener() {
            @Override
            public void onAdLoadSuccess(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdLoadSuccess: " + unitId);
                Bundle bundle = new Bundle();
                // The MaticooIds object is reported as the loaded ad; destroyAd recognizes it by
                // this type.
                notifyLoadSuccess(maticooIds, unitId, requestId, bundle);
            }

            @Override
            public void onAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdLoadFailed: " + unitId + ", error code: " + componentError.getErrorCode() + ", error message: " + componentError.getMessage());
                notifyLoadError(unitId, requestId, Utils.getAdLoadError(componentError));
            }

            @Override
            public void onAdDisplayed(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdDisplayed: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdShowReceived(unitId, requestId, true, bundle);
            }

            @Override
            public void onAdClicked(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdClicked: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdClick(unitId, requestId, bundle);
            }

            @Override
            public void onAdDisplayFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdDisplayFailed: " + unitId + ", error code: " + componentError.getErrorCode() + ", error message: " + componentError.getMessage());
                notifyShowError(unitId, requestId, AdError.AdShowFail.createExtraMsgError(componentError.getMessage()), Utils.getAdShowError(componentError));
            }

            @Override
            public void onAdClosed(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdClosed: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdClose(unitId, requestId, bundle);
            }
        });
        notifyNetworkRequest(unitId, requestId);
        InterstitialAd.loadAd(unitId);
    }

    @Override
    public void doLoadRewardAd(String unitId, String requestId) {
        LogUtil.i(TAG, "doLoadRewardAd: " + unitId);
        RewardedVideoAd.setAdListener(unitId, new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdRewarded(MaticooIds maticooIds, MaticooRewardInfo maticooRewardInfo) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdRewarded: " + unitId);
                // Unlike the other callbacks, the reward uses the request id the base class
                // currently maps to the unit, not the requestId captured at load time.
                notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdLoadSuccess: " + unitId);
                Bundle bundle = new Bundle();
                notifyLoadSuccess(maticooIds, unitId, requestId, bundle);
            }

            @Override
            public void onRewardedVideoAdShowed(MaticooIds maticooIds) {

                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdShowed: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdShowReceived(unitId, requestId, true, bundle);
            }

            @Override
            public void onRewardedVideoAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdShowFailed: " + unitId + ", error code: " + componentError.getErrorCode()
                        + ", error message: " + componentError.getMessage());
                notifyShowError(unitId, requestId, AdError.AdShowFail.createExtraMsgError(componentError.getMessage()), Utils.getAdShowError(componentError));

            }

            @Override
            public void onRewardedVideoAdClicked(MaticooIds maticooIds) {

                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdClicked: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdClick(unitId, requestId, bundle);
            }

            @Override
            public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdClosed: " + unitId);
                Bundle bundle = new Bundle();
                notifyAdClose(unitId, requestId, bundle);
            }

            @Override
            public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdCompleted: " + unitId);
            }

            @Override
            public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardedVideoAdLoadFailed: " + unitId + ", error code: " + componentError.getErrorCode() + ", error message: " + componentError.getMessage());
                notifyLoadError(unitId, requestId, Utils.getAdLoadError(componentError));
            }
        });
        notifyNetworkRequest(unitId, requestId);
        RewardedVideoAd.loadAd(unitId);
    }

    @Override
    public void doShowInterstitialAd(Activity activity, String unitId) {
        LogUtil.i(TAG, "doShowInterstitialAd:" + unitId);
        // With no activity the show fails at once through the overload without a request id, and
        // notifyCallAdShow is never sent for this attempt.
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        // The activity is used only for the null check; the network shows by unit id alone.
        notifyCallAdShow(unitId, this.getAdRequestId(unitId), false);
        InterstitialAd.showAd(unitId);
    }

    @Override
    public void doShowRewardAd(Activity activity, String unitId) {
        LogUtil.i(TAG, "doShowRewardAd:" + unitId);
        // Same null handling as the interstitial path: the failure is reported without a request
        // id and no show call is announced.
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        notifyCallAdShow(unitId, this.getAdRequestId(unitId), false);
        RewardedVideoAd.showAd(unitId);
    }

}

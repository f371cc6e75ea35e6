/*
 * Adapts the PAG ad SDK to the mediation layer for four formats: interstitial, banner, rewarded
 * and app-open. initSdk must finish first; it builds a PAGMConfig from the privacy flags in the
 * adOptions field and passes the SDK's init result to the listener. Each format then follows three
 * steps: a bidding request loads an ad and reports it through notifyBiddingSuccess or
 * notifyBiddingFail, a load step accepts an ad object and reports success only if it has that
 * format's SDK type, and a show step attaches an interaction callback and displays the ad. Banners
 * differ: their callback is attached at load time with ids taken from the RequestAd, and showing
 * one means placing its view into a container.
 */
package com.minovex.adsdk.inhouse.mediation.pangle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.PAGMInitSuccessModel;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGMConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGMSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGAdEcpmInfo;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadCallback;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.core.RequestAd;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.listener.IInitListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;

import java.util.HashSet;
import java.util.Map;

/**
 * 穿山甲媒介适配器.
 */
public class PangleAdapter extends PangleMediationAdapter {

    /**
     * Log tag shared by every message this adapter writes, including those from the anonymous SDK
     * callbacks.
     */
    private static final String TAG = "PangleAdapter";

    /**
     * Each of the three thread hooks here returns false, so bidding, loading and init are all
     * reported as not needing the main thread.
     */
    @Override
    public boolean runBidOnMainThread() {
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }

    @Override
    public boolean runInitOnMainThread() {
        return false;
    }

    @Override
    public String getPlatform() {
        return Platform.PANGLE.getName();
    }

    /**
     * The version is a fixed literal, not read from the SDK at run time, so it stays the same
     * whatever SDK build is packaged.
     */
    @Override
    public String getPlatformVersion() {
        return "8.1.0.5";
    }

    /**
     * appKey is passed on as the SDK app id, and the result arrives asynchronously through the
     * PAGMInitCallback. iInitListener is called without a null check, so it must not be null. The
     * options map plays no part in the config.
     */
    @Override
    public void initSdk(Application application, AdOptions adOptions, String appKey, Map<String, Object> options,
                        IInitListener iInitListener) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "init pangle : " + appKey);
        }
        // The config, including its consent values, is fixed when init is called; later changes to
        // adOptions are not seen by this call.
        PAGMSdk.init(application, buildNewConfig(appKey), new PAGMSdk.PAGMInitCallback() {
            @Override
            public void success(PAGMInitSuccessModel pagmInitSuccessModel) {
                LogUtil.i(TAG, "init pangle success: ");
                // Success is forwarded as is; the PAGMInitSuccessModel is not inspected.
                iInitListener.onSuccess();
            }

            @Override
            public void fail(PAGErrorModel pagErrorModel) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "init pangle fail: " + pagErrorModel.getErrorCode() + ",message: " + pagErrorModel.getErrorMessage());
                }
                // The raw SDK code and message are turned into the mediation layer's init error by
                // Utils.convertAdapterInitError before the listener sees them.
                iInitListener.onError(Utils.convertAdapterInitError(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage()));
            }
        });
    }

    /**
     * Reads the adOptions field, not the initSdk parameter of the same name, so that field must be
     * set before init or the calls below throw a NullPointerException.
     */
    private PAGMConfig buildNewConfig(String appId) {
        // US privacy consent becomes two opposite SDK flags. If the user agreed, paConsent is 1
        // and doNotSell is 0; if not, paConsent is 0 and doNotSell is 1, so the two always add up
        // to 1.
        int paConsent = adOptions.isUSPrivacyAgreed() ? 1 : 0;
        int doNotSell = adOptions.isUSPrivacyAgreed() ? 0 : 1;
        int gdprConsent = adOptions.isGDPRConsent() ? 1 : 0;
        // The COPPA flag maps straight onto the child-directed setting: true gives 1, false gives
        // 0.
        int childDirected = adOptions.isCoppa() ? 1 : 0;
        LogUtil.i(TAG, "init usPrivacyAgreed : " + adOptions.isUSPrivacyAgreed() + ", gdprConsent : " +
                adOptions.isGDPRConsent() + ", paConsent : " + paConsent);
        return new PAGMConfig.Builder()
                .appId(appId)
                .debugLog(LogUtil.isShowLog())
                .setPAConsent(paConsent)
                .setDoNotSell(doNotSell)
                .setGDPRConsent(gdprConsent) //GDPR
                .setChildDirected(childDirected)
                .build();
    }

    @Override
    public void doShowInterstitialBiddingAd(Activity activity, String unitId, final PAGInterstitialAd ad) {
        LogUtil.i(TAG, "showInterstitialAd: " + unitId);
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }

        // The callback is set before show so that events fired during show reach the listeners.
        // Each event looks up getAdRequestId(unitId) when it fires rather than capturing it now.
        ad.setAdInteractionCallback(new PAGInterstitialAdInteractionCallback() {
            @Override
            public void onAdShowed() {
                // The SDK's showed event is only logged; the mediation show event is sent by
                // notifyCallAdShow just before show is called.
                LogUtil.i(TAG, "InterstitialAd onAdShowed " + unitId);
            }

            @Override
            public void onAdClicked() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onAdDismissed() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdDismissed " + unitId);
                }
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdReturnRevenue " + unitId +",network: " + pagAdEcpmInfo.getAdnName()
                            +",revenue: " + pagAdEcpmInfo.getRevenue() );
                }
                // Revenue arrives as PAGAdEcpmInfo and is converted by Utils.getAdRevenueBundle
                // before it is passed on with the flag true.
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true, Utils.getAdRevenueBundle(pagAdEcpmInfo));
            }

            @Override
            public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "InterstitialAd onAdShowFailed " + unitId + ",errorCode: " + pagErrorModel.getErrorCode()
                            + ",errorMessage: " + pagErrorModel.getErrorMessage());
                }
                // This show error uses the four-argument overload with the request id and an empty
                // Bundle, unlike the early null-activity exit, which passes only the unit id.
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail.createExtraMsgError(pagErrorModel.getErrorMessage()), new Bundle());
            }
        });
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        ad.show(activity);
    }

    @Override
    public void doLoadInterstitialBiddingAd(String unitId, Object obj) {
        LogUtil.i(TAG, "loadInterBiddingAd: " + unitId);
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        if (obj instanceof PAGInterstitialAd) {
            notifyLoadSuccess(obj, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(obj));
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void doLoadInterstitialBiddingRequest(String unitId) {
        LogUtil.i(TAG, "doLoadInterstitialBiddingRequest: " + unitId);
        final PAGInterstitialRequest request = new PAGInterstitialRequest(getApplicationCtx());
        request.setMute(adOptions.isMute());

        notifyBiddingRequest(unitId, getAdRequestId(unitId));
        PAGInterstitialAd.loadAd(unitId, request, new PAGInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                LogUtil.i(TAG, "InterstitialAd onAdLoaded: " + unitId);
                notifyBiddingSuccess(ad, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(ad));
            }

            @Override
            public void onError(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "InterstitialAd onError: " + pagErrorModel.getErrorCode() + ",message: " + pagErrorModel.getErrorMessage());
                // SDK load errors are converted by Utils.getAdBiddingError, so bidding failures
                // use the mediation layer's error model, not raw SDK codes.
                notifyBiddingFail(unitId, getAdRequestId(unitId), Utils.getAdBiddingError(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage()));
            }
        });
    }

    @Override
    public void doLoadBannerBiddingAd(final RequestAd requestAd, Object ads) {
        final String unitId = requestAd.getUnitId();
        final String requestId = requestAd.getAdRequestId();
        LogUtil.i(TAG, "doLoadBannerBiddingAd：" + requestAd);
        notifyNetworkRequest(unitId, requestId);
        if (ads instanceof PAGBannerAd) {
            // The banner's interaction callback is attached here, at load time, because
            // doShowBannerBiddingAd only inserts the view and sets no callback.
            setAdInteractionListener(unitId, requestId, (PAGBannerAd) ads);
            notifyLoadSuccess(ads, unitId, requestId, Utils.getAdUnitBundle(ads));
        } else {
            notifyLoadError(unitId, requestId, AdError.AdLoadFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void doShowBannerBiddingAd(String unitId, PAGBannerAd object, ViewGroup adView) {
        final PAGBannerAd adViewFinal = (PAGBannerAd) object;
        final View expressView = adViewFinal.getBannerView();

        if (expressView == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("adview is null"));
            return;
        }

        // The container is made visible and emptied first, so after this call it holds exactly one
        // child, this banner.
        if (adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
        }
        adView.removeAllViews();
        final FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        // Android refuses to add a view that still has a parent, so the banner view is detached
        // first. This empties that whole former parent, not only the banner view.
        if (expressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) expressView.getParent()).removeAllViews();
        }
        expressView.setVisibility(View.VISIBLE);

        // The show event is reported before addView; any error thrown while adding the view
        // happens after that report has already gone out.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        adView.addView(expressView, bannerLayoutParams);
    }

    @Override
    public void doLoadBannerBiddingRequest(final RequestAd requestAd, BannerSize size) {
        final String adUnitId = requestAd.getUnitId();
        final String requestId = requestAd.getAdRequestId();
        notifyBiddingRequest(adUnitId, requestId);
        // The mediation BannerSize is converted into a PAGBannerSize using the app context, and a
        // backup size from the same input is attached. bannerSize is used without a null check, so
        // Utils.getPAGBannerSize must return an object.
        PAGBannerSize bannerSize = Utils.getPAGBannerSize(getApplicationCtx(), size);
        LogUtil.i(TAG, "banner size width: " + bannerSize.getWidth() + ",height: " + bannerSize.getHeight());
        bannerSize.setBackupSize(Utils.getPAGBannerBackupSize(size));
        PAGBannerRequest bannerRequest = new PAGBannerRequest(getApplicationCtx(), bannerSize);
        // Only bidding events come from this callback; the PAGBannerAd it delivers is later given
        // to doLoadBannerBiddingAd, where the interaction callback is attached.
        PAGBannerAd.loadAd(adUnitId, bannerRequest, new PAGBannerAdLoadCallback() {
            @Override
            public void onError(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "banner bidding onError: " + pagErrorModel.getErrorCode() + ",message: " + pagErrorModel.getErrorMessage());
                notifyBiddingFail(adUnitId, requestId, Utils.getAdBiddingError(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(PAGBannerAd bannerAd) {
                LogUtil.i(TAG, "banner bidding onAdLoaded: " + adUnitId);
                notifyBiddingSuccess(bannerAd, adUnitId, requestId, Utils.getAdUnitBundle(bannerAd));
            }
        });
    }

    /**
     * The ids are copied into final locals, and every event below reports with these captured
     * values instead of asking for the current request id.
     */
    private void setAdInteractionListener(final String adUnitId, final String requestId, PAGBannerAd ad) {
        final String unitId = adUnitId;
        final String adRequestId = requestId;

        ad.setAdInteractionCallback(new PAGBannerAdInteractionCallback() {
            // Shown, dismissed and size-refresh events are only logged; click, revenue and show
            // failure are the ones forwarded to the mediation layer.
            @Override
            public void onAdShowed() {
                LogUtil.i(TAG, "onAdShowed: " + unitId);
            }

            @Override
            public void onAdClicked() {
                LogUtil.i(TAG, "onAdClicked: " + unitId);
                notifyAdClick(unitId, adRequestId);
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i(TAG, "onAdDismissed: " + unitId);
            }

            @Override
            public void onAdRefreshAdSize(PAGBannerSize pagBannerSize) {
                LogUtil.i(TAG, "onAdRefreshAdSize: " + unitId + ",bannerSize: " + pagBannerSize.getType());
            }

            @Override
            public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                LogUtil.i(TAG, "onAdReturnRevenue: " + unitId);
                notifyAdShowReceived(unitId, adRequestId, true, Utils.getAdRevenueBundle(pagAdEcpmInfo));
            }

            @Override
            public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "onAdShowFailed: " + unitId
                        + ",errorCode: " + pagErrorModel.getErrorCode()
                        + ",errorMessage: " + pagErrorModel.getErrorMessage());
                notifyShowError(unitId, adRequestId, AdError.AdShowFail.createExtraMsgError(pagErrorModel.getErrorMessage()), new Bundle());
            }
        });
    }

    @Override
    public void destroyAd(Object object) {
        if (object instanceof PAGBannerAd) {
            ((PAGBannerAd)object).destroy();
        }
    }

    @Override
    public void doLoadRewardBiddingRequest(String unitId) {
        notifyBiddingRequest(unitId, getAdRequestId(unitId));
        PAGRewardedAd.loadAd(unitId, new PAGRewardedRequest(getApplicationCtx()), new PAGRewardedAdLoadCallback() {
            @Override
            public void onError(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "doLoadRewardBiddingRequest onError: " + pagErrorModel.getErrorCode()
                        + ",message: " + pagErrorModel.getErrorMessage());
                notifyBiddingFail(unitId, getAdRequestId(unitId), Utils.getAdBiddingError(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(PAGRewardedAd ad) {
                LogUtil.i(TAG, "doLoadRewardBiddingRequest onAdLoaded: " + unitId);
                notifyBiddingSuccess(ad, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(ad));
            }
        });
    }

    @Override
    public void doLoadRewardBiddingAd(String unitId, Object ads) {
        LogUtil.i(TAG, "doLoadRewardBiddingAd：" + unitId);
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        if (ads instanceof PAGRewardedAd) {
            notifyLoadSuccess(ads, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(ads));
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void doShowRewardBiddingAd(Activity activity, String unitId, final PAGRewardedAd rewardedAd) {
        if (LogUtil.isShowLog()) {
            LogUtil.i(TAG, "showAppOpenAd: " + unitId);
        }
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }

        rewardedAd.setAdInteractionCallback(new PAGRewardedAdInteractionCallback() {
            @Override
            public void onAdShowed() {
                LogUtil.i(TAG, "reward onAdShowed " + unitId);
            }

            @Override
            public void onAdClicked() {
                LogUtil.i(TAG, "reward onAdClicked " + unitId);
                notifyAdClick(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i(TAG, "reward onAdDismissed " + unitId);
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                LogUtil.i(TAG, "reward onAdReturnRevenue " + unitId +",network: " + pagAdEcpmInfo.getAdnName()
                        +",revenue: " + pagAdEcpmInfo.getRevenue());
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true, Utils.getAdRevenueBundle(pagAdEcpmInfo));
            }

            @Override
            public void onAdShowFailed(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "reward onAdShowFailed " + unitId);
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail.createExtraMsgError(pagErrorModel.getErrorMessage()), new Bundle());
            }

            @Override
            public void onUserEarnedReward(PAGRewardItem pagRewardItem) {
                LogUtil.i(TAG, "reward onUserEarnedReward " + unitId);

                // The completion bundle is built from the rewarded ad via Utils.getAdUnitBundle,
                // not from the pagRewardItem the SDK delivers.
                notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(rewardedAd));
            }

            @Override
            public void onUserEarnedRewardFail(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "reward onUserEarnedRewardFail " + unitId);
            }
        });
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        rewardedAd.show(activity);
    }

    @Override
    public void doLoadAppOpenAdBiddingRequest(String unitId) {
        LogUtil.i(TAG, "doLoadAppOpenAdBiddingRequest: " + unitId);
        notifyBiddingRequest(unitId, getAdRequestId(unitId));
        PAGAppOpenRequest request = new PAGAppOpenRequest(getApplicationCtx());
        // The app-open request is the only request here given an explicit timeout, 5000; its mute
        // setting comes from adOptions as for interstitials.
        request.setTimeout(5000);
        request.setMute(adOptions.isMute());

        PAGAppOpenAd.loadAd(unitId, request, new PAGAppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(PAGAppOpenAd ad) {
                LogUtil.i(TAG, "AppOpenAd onAdLoaded: " + unitId);
                notifyBiddingSuccess(ad, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(ad));
            }

            @Override
            public void onError(@NonNull PAGErrorModel pagErrorModel) {
                LogUtil.i(TAG, "AppOpenAd onError: " + pagErrorModel.getErrorCode() + ",message: " + pagErrorModel.getErrorMessage());
                notifyBiddingFail(unitId, getAdRequestId(unitId), Utils.getAdBiddingError(pagErrorModel.getErrorCode(), pagErrorModel.getErrorMessage()));
            }
        });
    }

    @Override
    public void doLoadAppOpenAdBiddingAd(String unitId, Object ads) {
        LogUtil.i(TAG, "loadInterBiddingAd: " + unitId);
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        if (ads instanceof PAGAppOpenAd) {
            notifyLoadSuccess(ads, unitId, getAdRequestId(unitId), Utils.getAdUnitBundle(ads));
        } else {
            notifyLoadError(unitId, getAdRequestId(unitId), AdError.AdLoadFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void doShowAppOpenBiddingAd(Activity activity, String unitId, final PAGAppOpenAd splashAd) {
        LogUtil.i(TAG, "showAppOpenAd: " + unitId);
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }

        // Callbacks map onto the same events as interstitials: click, close with an empty Bundle,
        // revenue and show failure. The SDK's showed event is only logged.
        splashAd.setAdInteractionCallback(new PAGAppOpenAdInteractionCallback() {
            @Override
            public void onAdShowed() {
                LogUtil.i(TAG, "AppOpenAd onAdShowed " + unitId);
            }

            @Override
            public void onAdClicked() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdClicked " + unitId);
                }
                notifyAdClick(unitId, getAdRequestId(unitId));
            }

            @Override
            public void onAdDismissed() {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdDismissed " + unitId);
                }
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdReturnRevenue(PAGAdEcpmInfo pagAdEcpmInfo) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdReturnRevenue " + unitId +",network: " + pagAdEcpmInfo.getAdnName()
                    +",revenue: " + pagAdEcpmInfo.getRevenue());
                }
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true, Utils.getAdRevenueBundle(pagAdEcpmInfo));
            }

            @Override
            public void onAdShowFailed(@NonNull PAGErrorModel error) {
                if (LogUtil.isShowLog()) {
                    LogUtil.i(TAG, "AppOpenAd onAdShowFailed " + unitId + ",errorCode: " + error.getErrorCode()
                            + ",errorMessage: " + error.getErrorMessage());
                }
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail.createExtraMsgError(error.getErrorMessage()), new Bundle());
            }
        });
        // The show event is sent before splashAd.show runs, so it precedes any show failure the
        // SDK reports afterwards.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        splashAd.show(activity);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTPlayableLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageLink2Activity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTWebsiteActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTAdActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTCeilingLandingPageActivity");
        hashSet.add("com.bytedance.sdk.openadsdk.activity.TTAppOpenAdTransActivity");
        return hashSet;
    }
}

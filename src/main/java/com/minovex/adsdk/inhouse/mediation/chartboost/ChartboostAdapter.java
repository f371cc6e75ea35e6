/*
 * Connects the Chartboost SDK to the in-house mediation base class. initSdk reads appKey from the
 * network parameters, registers consent and starts the SDK. Each load method builds a Banner,
 * Interstitial or Rewarded with a callback and the shared Mediation descriptor, reports a network
 * request, then calls cache(). The callbacks turn SDK events into the matching notify calls, keyed
 * by ad unit and by the request id that getAdRequestId returns. The show methods display a loaded
 * object, and doDestroyAd clears its cache.
 */
package com.minovex.adsdk.inhouse.mediation.chartboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.LoggingLevel;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.COPPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.listener.IInitListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;

import java.util.HashSet;
import java.util.Map;

public class ChartboostAdapter extends ChartboostMediationAdapter {

    private static final String TAG = "ChartboostAdapter";


    /**
     * Maps the host banner size to a Chartboost size. HEIGHT_MEDIUM gives LEADERBOARD and
     * HEIGHT_LARGE gives MEDIUM.
     */
    private  Banner.BannerSize getBannerSize(BannerSize bSize) {
        if (bSize == BannerSize.HEIGHT_MEDIUM) {
            return Banner.BannerSize.LEADERBOARD;
        } else if (bSize == BannerSize.HEIGHT_LARGE) {
            return Banner.BannerSize.MEDIUM;
        } else {
            // Any other value, including null, falls back to STANDARD.
            return Banner.BannerSize.STANDARD;
        }
    }

    // Mediation info passed to every Chartboost ad object
    private Mediation mediation;
    /**
     * Created on first use and then reused, so every ad object this adapter instance builds shares
     * one Mediation. Its last argument is the same literal that getPlatformVersion returns, so
     * change the two together.
     */
    private Mediation getMediation() {
        if (mediation == null) {
            mediation = new Mediation(
                    "inhouse",
                    "7.0.0.0",
                    "9.11.1.1");
        }
        return mediation;
    }


    /**
     * Registers three consent records with the SDK on each call, and GDPR is BEHAVIORAL only when
     * adOptions reports consent. initSdk calls this before startWithAppId, so the consent is
     * already registered when the SDK starts.
     */
    private void setPrivacy() {
        GDPR.GDPR_CONSENT gdprConsent;
        if (adOptions.isGDPRConsent()) {
            gdprConsent = GDPR.GDPR_CONSENT.BEHAVIORAL;
        } else {
            gdprConsent = GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
        }
        GDPR gdpr = new GDPR(gdprConsent);
        Chartboost.addDataUseConsent(getApplicationCtx(), gdpr);

        //adds ccpa privacy standard and defines OPT_IN_SALE / OPT_OUT_SALE
        CCPA.CCPA_CONSENT usPrivacyConsent;
        if (adOptions.isUSPrivacyAgreed()) {
            // OPT_IN_SALE only when US privacy is agreed; any other state opts out.
            usPrivacyConsent = CCPA.CCPA_CONSENT.OPT_IN_SALE;
        } else {
            usPrivacyConsent = CCPA.CCPA_CONSENT.OPT_OUT_SALE;
        }
        LogUtil.i(TAG, "init usPrivacyAgreed : " + adOptions.isUSPrivacyAgreed() + ", usPrivacyConsent : " + usPrivacyConsent);
        CCPA ccpa = new CCPA(usPrivacyConsent);
        Chartboost.addDataUseConsent(getApplicationCtx(), ccpa);

        //adds coppa privacy standard and defines childDirected as true/false
        COPPA coppa = new COPPA(adOptions.isCoppa());
        Chartboost.addDataUseConsent(getApplicationCtx(), coppa);
    }


    @Override
    public void doDestroyAd(Object ad) {
        // Unknown object types are ignored.
        if (ad instanceof Banner) {
            Banner banner = (Banner) ad;
            // A banner is detached from its view before its cache is cleared, whereas interstitial
            // and rewarded objects only clear their cache.
            banner.detach();
            banner.clearCache();
        } else if (ad instanceof Interstitial) {
            Interstitial interstitial = (Interstitial) ad;
            interstitial.clearCache();
        } else if (ad instanceof Rewarded) {
            Rewarded rewarded = (Rewarded) ad;
            rewarded.clearCache();
        }
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final String adRequestId, BannerSize size, Map<String, Object> localExtras) {
        LogUtil.i(TAG, "doLoadBannerAd: " + adUnitId);
        // The banner gets the application context and the mapped size, and localExtras is not
        // read. The adRequestId parameter is used for the request, load-success and load-error
        // reports. Click, show-error and impression callbacks look the id up again through
        // getAdRequestId(adUnitId).
        Banner banner = new Banner(getApplicationCtx(), adUnitId, getBannerSize(size), new BannerCallback() {
            @Override
            public void onAdClicked(@NonNull ClickEvent clickEvent, @Nullable ClickError clickError) {
                LogUtil.i(TAG, "doLoadBannerAd onAdClicked: " + adUnitId);
                // A click is reported with an empty Bundle whether or not clickError is set.
                notifyAdClick(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdExpired(@NonNull ExpirationEvent expirationEvent) {
                // Expiry is only logged, so the host receives no notification for it.
                LogUtil.i(TAG, "doLoadBannerAd onAdExpired: " + adUnitId);
            }

            @Override
            public void onAdLoaded(@NonNull CacheEvent cacheEvent, @Nullable CacheError cacheError) {
                // Success and failure arrive through this one callback. A null cacheError means
                // the ad is cached, and cacheEvent.getAd() is handed up as the loaded object.
                if (cacheError == null) {
                    LogUtil.i(TAG, "doLoadBannerAd onAdLoaded: " + adUnitId);
                    notifyLoadSuccess(cacheEvent.getAd(), adUnitId, adRequestId, new Bundle());
                } else {
                    LogUtil.i(TAG, "doLoadBannerAd onAdLoadError: " + adUnitId + ", error code: " + cacheError.getCode() + ",error message: " + cacheError.toString());
                    // A load error is converted by the network Utils before reporting.
                    notifyLoadError(adUnitId, adRequestId, Utils.getAdError(cacheError));
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent showEvent) {
                LogUtil.i(TAG, "doLoadBannerAd onAdRequestedToShow: " + adUnitId);
            }


            @Override
            public void onAdShown(@NonNull ShowEvent showEvent, @Nullable ShowError showError) {
                LogUtil.i(TAG, "doLoadBannerAd onAdShown: " + adUnitId);
                // onAdShown fires for both outcomes. A successful show is only logged here,
                // because the impression comes from onImpressionRecorded, and only a non-null
                // showError becomes an AdShowFail report.
                if (showError != null) {
                    LogUtil.i(TAG, "doLoadBannerAd onAdShowError: " + adUnitId + ",code: " + showError.getCode() + ",message: " + showError.toString());
                    notifyShowError(adUnitId, getAdRequestId(adUnitId), AdError.AdShowFail, Utils.getShowErrorBundle(showError));
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent impressionEvent) {
                LogUtil.i(TAG, "doLoadBannerAd onImpressionRecorded: " + adUnitId);
                String creativeId = impressionEvent.getAdID();
                Bundle extraInfo = new Bundle();
                // creative_id is added only when the SDK gives a non-empty id, so the impression
                // extras may be an empty Bundle.
                if (!TextUtils.isEmpty(creativeId)) {
                    extraInfo.putString("creative_id", creativeId);
                }
                // The impression is reported with the flag true.
                notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), true, extraInfo);
            }
        }, getMediation());
        // The request is reported before cache() starts loading, so it is recorded ahead of any
        // load callback.
        notifyNetworkRequest(adUnitId, adRequestId);
        banner.cache();
    }

    @Override
    public void doLoadInterstitialAd(final String adUnitId) {
        LogUtil.i(TAG, "doLoadInterstitialAd: " + adUnitId);
        // Same callback pattern as the banner, plus onAdDismiss for closing. No context or size is
        // passed. This method has no request id parameter, so every report, including load
        // success, uses getAdRequestId(adUnitId).
        Interstitial interstitial = new Interstitial(adUnitId, new InterstitialCallback() {
            @Override
            public void onAdClicked(@NonNull ClickEvent clickEvent, @Nullable ClickError clickError) {
                LogUtil.i(TAG, "doLoadInterstitialAd onClick: " + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdDismiss(@NonNull DismissEvent dismissEvent) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdDismiss: " + adUnitId);
                // Dismissal reports a close with an empty Bundle.
                notifyAdClose(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdExpired(@NonNull ExpirationEvent expirationEvent) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdExpired: " + adUnitId);
            }

            @Override
            public void onAdLoaded(@NonNull CacheEvent cacheEvent, @Nullable CacheError cacheError) {
                if (cacheError == null) {
                    LogUtil.i(TAG, "doLoadInterstitialAd onAdLoaded: " + adUnitId);
                    notifyLoadSuccess(cacheEvent.getAd(), adUnitId, getAdRequestId(adUnitId), new Bundle());
                } else {
                    LogUtil.i(TAG, "doLoadInterstitialAd onAdLoadError: " + adUnitId + ",code: " + cacheError.getCode() + ",message: " + cacheError.toString());
                    notifyLoadError(adUnitId, getAdRequestId(adUnitId), Utils.getAdError(cacheError));
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent showEvent) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdRequestedToShow: " + adUnitId);
            }


            @Override
            public void onAdShown(@NonNull ShowEvent showEvent, @Nullable ShowError showError) {
                LogUtil.i(TAG, "doLoadInterstitialAd onAdShown: " + adUnitId);
                if (showError != null) {
                    LogUtil.i(TAG, "doLoadInterstitialAd onViewError: " + adUnitId + ",code: " + showError.getCode() + ",message: " + showError.toString());
                    notifyShowError(adUnitId, getAdRequestId(adUnitId), AdError.AdShowFail, Utils.getShowErrorBundle(showError));
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent impressionEvent) {
                LogUtil.i(TAG, "doLoadInterstitialAd onImpressionRecorded: " + adUnitId);
                String creativeId = impressionEvent.getAdID();
                Bundle extraInfo = new Bundle();
                if (!TextUtils.isEmpty(creativeId)) {
                    extraInfo.putString("creative_id", creativeId);
                }
                notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), true, extraInfo);
            }
        }, getMediation());

        // Reported before cache(), using the id getAdRequestId holds for this ad unit at this
        // moment.
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        interstitial.cache();
    }

    @Override
    public void doLoadRewardAd(final String adUnitId) {
        LogUtil.i(TAG, "doLoadRewardAd: " + adUnitId);
        // Mirrors the interstitial flow and adds onRewardEarned.
        Rewarded rewarded = new Rewarded(adUnitId, new RewardedCallback() {
            @Override
            public void onAdClicked(@NonNull ClickEvent clickEvent, @Nullable ClickError clickError) {
                LogUtil.i(TAG, "doLoadRewardAd onAdClicked: " + adUnitId);
                notifyAdClick(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdDismiss(@NonNull DismissEvent dismissEvent) {
                LogUtil.i(TAG, "doLoadRewardAd onAdDismiss: " + adUnitId);
                notifyAdClose(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }

            @Override
            public void onAdExpired(@NonNull ExpirationEvent expirationEvent) {
                LogUtil.i(TAG, "doLoadRewardAd onAdExpired: " + adUnitId);
            }

            @Override
            public void onAdLoaded(@NonNull CacheEvent cacheEvent, @Nullable CacheError cacheError) {
                if (cacheError == null) {
                    LogUtil.i(TAG, "doLoadRewardAd onAdLoaded: " + adUnitId);
                    notifyLoadSuccess(cacheEvent.getAd(), adUnitId, getAdRequestId(adUnitId), new Bundle());
                } else {
                    LogUtil.i(TAG, "doLoadRewardAd onAdLoadError: " + adUnitId + ", error code: " + cacheError.getCode() + ",error message: " + cacheError.toString());
                    notifyLoadError(adUnitId, getAdRequestId(adUnitId), Utils.getAdError(cacheError));
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent showEvent) {
                LogUtil.i(TAG, "doLoadRewardAd onAdRequestedToShow: " + adUnitId);
            }

            @Override
            public void onAdShown(@NonNull ShowEvent showEvent, @Nullable ShowError showError) {
                LogUtil.i(TAG, "doLoadRewardAd onAdShown: " + adUnitId);
                if (showError != null) {
                    LogUtil.i(TAG, "doLoadRewardAd onViewError: " + adUnitId + ",code: " + showError.getCode() + ",message: " + showError.toString());
                    notifyShowError(adUnitId, getAdRequestId(adUnitId), AdError.AdShowFail, Utils.getShowErrorBundle(showError));
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent impressionEvent) {
                LogUtil.i(TAG, "doLoadRewardAd onImpressionRecorded: " + adUnitId);
                String creativeId = impressionEvent.getAdID();
                Bundle extraInfo = new Bundle();
                if (!TextUtils.isEmpty(creativeId)) {
                    extraInfo.putString("creative_id", creativeId);
                }
                notifyAdShowReceived(adUnitId, getAdRequestId(adUnitId), true, extraInfo);
            }

            @Override
            public void onRewardEarned(@NonNull RewardEvent rewardEvent) {
                LogUtil.i(TAG, "doLoadRewardAd onRewardEarned: " + adUnitId);
                // Earning the reward is reported as a completed rewarded video with an empty
                // Bundle. It is separate from onAdDismiss, which still sends the close.
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(adUnitId), new Bundle());
            }
        }, getMediation());

        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        rewarded.cache();
    }

    @Override
    public void doShowBannerAd(String adUnitId, Banner ad, ViewGroup container) {
        LogUtil.i(TAG, "doShowBannerAd: " + adUnitId);
        // add banner into parent container.
        ad.setVisibility(View.VISIBLE);
        // The container is forced visible so the banner can appear even if it was hidden.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // Clears whatever the container held before, so only this banner remains in it.
        container.removeAllViews();
        // The width matches the container, the height wraps the banner, and the banner is
        // centered.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        //don't let the view have any parent, otherwise it won't be displayed.
        if (ad.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) ad.getParent();
            // This empties the old parent entirely rather than removing only the banner, so any
            // sibling views there are removed too.
            parent.removeAllViews();
        }
        // The show call is reported before the banner is attached, with the flag false as in the
        // other show methods.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        container.addView(ad, layoutParams);
        //show once the banner is attached
        ad.show();
    }

    @Override
    public void doShowInterstitialAd(Activity activity, String adUnitId, Interstitial ad) {
        LogUtil.i(TAG, "doShowInterstitialAd: " + adUnitId);
        // The activity is only checked for null and is not passed to show(). A null activity
        // reports AdShowFail with the message "activity is null" through the overload that takes
        // no request id, and showing is skipped.
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        // The show call is reported before show() so it precedes any shown or impression callback.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        ad.show();
    }

    @Override
    public void doShowRewardAd(Activity activity, String adUnitId, Rewarded ad) {
        LogUtil.i(TAG, "doShowRewardAd: " + adUnitId);
        // Same null-activity guard and order as the interstitial show.
        if (activity == null) {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("activity is null"));
            return;
        }
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        ad.show();
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Builds a new set on every call holding four fully qualified activity class names: three
        // from the Chartboost SDK and one from Google sign-in.
        HashSet<String> ret = new HashSet<>();
        ret.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
        ret.add("com.chartboost.sdk.view.CBImpressionActivity");
        ret.add("com.chartboost.sdk.internal.clickthrough.EmbeddedBrowserActivity");
        ret.add("com.chartboost.sdk.view.FullscreenAdActivity");
        return ret;
    }

    @Override
    public String getPlatform() {
        return Platform.CHARTBOOST.getName();
    }

    @Override
    public String getPlatformVersion() {
        // The same literal passed as the last Mediation argument.
        return "9.11.1.1";
    }

    @Override
    public void initSdk(Application application, AdOptions options, String unitId, Map<String, Object> networkParams, final IInitListener iInitListener) {
        String appKey;
        try {
            // A missing key, a non-String value (ClassCastException) or a null networkParams
            // (NullPointerException) all end in an empty appKey. The check below then reports
            // AdapterInitFail without starting the SDK.
            if (networkParams.containsKey("appKey")) {
                appKey = (String) networkParams.get("appKey");
            } else {
                appKey = "";
            }
        } catch (Throwable e) {
            appKey = "";
        }
        if (TextUtils.isEmpty(appKey)) {
            iInitListener.onError(AdError.AdapterInitFail.createExtraMsgError("appKey error"));
            return;
        }
        if (LogUtil.isShowLog()) {
            // unitId is the value passed to startWithAppId as the app id.
            LogUtil.i(TAG, "initSdk, appId = " + unitId);
        }
        // SDK logging follows the host's log switch: ALL when logging is on, NONE otherwise.
        Chartboost.setLoggingLevel(LogUtil.isShowLog() ? LoggingLevel.ALL : LoggingLevel.NONE);
        setPrivacy();
        Chartboost.startWithAppId(application, unitId, appKey, new StartCallback() {
            @Override
            public void onStartCompleted(@Nullable StartError startError) {
                // A null startError means the SDK started. Otherwise the error's text is wrapped
                // in AdapterInitFail.
                if (startError == null) {
                    LogUtil.i(TAG, "init success");
                    iInitListener.onSuccess();
                } else {
                    LogUtil.i(TAG, "init fail code: " + startError.getCode() + ",message: " + startError.toString());
                    iInitListener.onError(AdError.AdapterInitFail.createExtraMsgError(startError.toString()));
                }
            }
        });
    }

    @Override
    public boolean runInitOnMainThread() {
        // Both threading flags return false, including runLoadOnMainThread below.
        return false;
    }

    @Override
    public boolean runLoadOnMainThread() {
        return false;
    }
}

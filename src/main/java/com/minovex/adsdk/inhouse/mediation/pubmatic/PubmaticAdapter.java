/*
 * Connects PubMatic OpenWrap banner ads to the mediation layer. initSdk stores the publisher id,
 * profile id and options, then configures and starts the SDK, and each later banner is built from
 * those stored ids. A direct load creates a POBBannerView and loads it. A bidding load first runs
 * doLoadBannerBiddingRequest to get a bid; after that, doLoadBannerBiddingAd renders the won bid,
 * or setBiddingResult reports a loss to the view. Impressions are queued with PendingTaskManager
 * and released by doShowBannerAd, and UID2 tokens kept in shared preferences are passed to the SDK
 * whenever they change.
 */
package com.minovex.adsdk.inhouse.mediation.pubmatic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.minovex.adsdk.inhouse.AdOptions;
import com.minovex.adsdk.inhouse.core.Platform;
import com.minovex.adsdk.inhouse.core.RequestAd;
import com.minovex.adsdk.inhouse.mediation.AdError;
import com.minovex.adsdk.inhouse.mediation.BannerSize;
import com.minovex.adsdk.inhouse.mediation.LossReason;
import com.minovex.adsdk.inhouse.mediation.ResponseBidResult;
import com.minovex.adsdk.inhouse.mediation.SharedProxy;
import com.minovex.adsdk.inhouse.mediation.listener.IInitListener;
import com.minovex.adsdk.inhouse.mediation.utils.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBBidEvent;
import com.pubmatic.sdk.openwrap.core.POBBidEventListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class PubmaticAdapter extends PubmaticMediationAdapter {

    private static final String TAG = "PubmaticAdapter";
    /**
     * The publisher id and profile id passed to every POBBannerView. Only initSdk sets them, so a
     * load made before it uses the empty string and 0.
     */
    private String PUB_ID = "";
    private int PROFILE_ID = 0;

    /**
     * Options saved by initSdk. doLoadBannerAd and iABUSPrivacyInit dereference this field, so
     * initSdk must run first.
     */
    private AdOptions adOptions;

    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly.
     * Without this reference the listener could be garbage collected, and token updates would stop
     * reaching the SDK.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener uid2TokenListener;

    @Override
    public void destroyAd(Object o) {
        // Only banner views are destroyed; any other object is ignored.
        if (o instanceof POBBannerView) {
            ((POBBannerView) o).destroy();
        }
    }

    @Override
    public void doLoadBannerAd(RequestAd requestAd, BannerSize bannerSize) {
        String unitId = requestAd.getUnitId();
        final String reqId = requestAd.getAdRequestId();
        // The size is mapped by Utils.getPOBAdSize, so every size except HEIGHT_LARGE produces a
        // 320x50 banner.
        POBBannerView pobBannerView = new POBBannerView(getApplicationCtx(), PUB_ID, PROFILE_ID, unitId, Utils.getPOBAdSize(bannerSize));
        // Stops the view from refreshing on its own timer, so a load happens only when the adapter
        // asks for one.
        pobBannerView.pauseAutoRefresh();
        pobBannerView.setListener(new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner onAdLoaded: " + unitId);
                Bundle params = new Bundle();
                // The bid can be null here. In that case creative_id is left out and the success
                // bundle is empty.
                if (pobBannerView.getBid() != null) {
                    params.putString("creative_id", pobBannerView.getBid().getCreativeId());
                }
                notifyLoadSuccess(pobBannerView, unitId, reqId, params);
            }

            @Override
            public void onAdFailed(@NonNull POBBannerView pobBannerView, @NonNull POBError pobError) {
                LogUtil.i(TAG, "pubmatic banner load fail: " + unitId + "   :" + pobError.getErrorMessage());
                notifyLoadError(unitId, reqId, Utils.getAdLoadError(pobError));
            }

            @Override
            public void onAdClicked(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner clicked: " + unitId);
                notifyAdClick(unitId, reqId);
            }

            @Override
            public void onAdImpression(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner impression: " + unitId);
                // The impression is not reported at once. The report is queued under the unit id
                // and runs only after doShowBannerAd calls PendingTaskManager.notify for the same
                // id.
                PendingTaskManager.registerPendingTask(unitId,
                        () -> notifyAdShowReceived(unitId, reqId, true, Utils.getAdUnitBundle(pobBannerView)));
            }
        });
        // The request object may be null, so the test and debug flags are copied from adOptions
        // only when it exists.
        if (pobBannerView.getAdRequest() != null) {
            pobBannerView.getAdRequest().enableTestMode(adOptions.isTestMode());
            pobBannerView.getAdRequest().enableDebugState(adOptions.isDebug());
        }
        // The network request is reported before loadAd, so it is recorded before loadAd can
        // trigger any callback.
        notifyNetworkRequest(unitId, reqId);
        pobBannerView.loadAd();
    }

    @Override
    public void doLoadBannerBiddingAd(RequestAd requestAd, Object o) {
        String unitId = requestAd.getUnitId();
        final String reqId = requestAd.getAdRequestId();

        // o is the ad object produced by the bidding step. Anything other than a POBBannerView,
        // including null, fails the load with an "ad is null" error.
        if (!(o instanceof POBBannerView)) {
            notifyLoadError(unitId, reqId, AdError.AdLoadFail.createExtraMsgError("ad is null"));
            return;
        }
        POBBannerView pobBannerView = (POBBannerView) o;
        pobBannerView.setListener(new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner onAdLoaded: " + unitId);
                // On this path the load bundle comes from Utils.getAdUnitBundle, so it carries
                // ad_value and currency as well as creative_id, unlike the direct load.
                notifyLoadSuccess(pobBannerView, unitId, reqId, Utils.getAdUnitBundle((POBBannerView) o));
            }

            @Override
            public void onAdFailed(@NonNull POBBannerView pobBannerView, @NonNull POBError pobError) {
                LogUtil.i(TAG, "pubmatic banner load fail: " + unitId);
                notifyLoadError(unitId, reqId, Utils.getAdLoadError(pobError));
            }

            @Override
            public void onAdClicked(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner clicked: " + unitId);
                notifyAdClick(unitId, reqId);
            }

            @Override
            public void onAdImpression(@NonNull POBBannerView pobBannerView) {
                LogUtil.i(TAG, "pubmatic banner impression: " + unitId);
                PendingTaskManager.registerPendingTask(unitId,
                        () -> notifyAdShowReceived(unitId, reqId, true, Utils.getAdUnitBundle(pobBannerView)));
            }
        });
        notifyNetworkRequest(unitId, reqId);
        // proceedToLoadAd renders the bid that was already fetched instead of starting a new
        // request.
        pobBannerView.proceedToLoadAd();
    }

    @Override
    public void doLoadBannerBiddingRequest(RequestAd requestAd, BannerSize bannerSize) {
        String unitId = requestAd.getUnitId();
        final String reqId = requestAd.getAdRequestId();

        // Built the same way as in the direct load, but only a bid event listener is attached, so
        // this call stops at the bid and does not render an ad.
        POBBannerView pobBannerView = new POBBannerView(getApplicationCtx(), PUB_ID, PROFILE_ID, unitId, Utils.getPOBAdSize(bannerSize));
        pobBannerView.pauseAutoRefresh();
        pobBannerView.setBidEventListener(new POBBidEventListener() {
            @Override
            public void onBidReceived(@NonNull POBBidEvent pobBidEvent, @NonNull POBBid pobBid) {
                LogUtil.i(TAG, "banner bidding request suc: " + unitId);
                // The view itself is passed on as the ad object, together with the bid's
                // creative_id and ad_value.
                notifyBiddingSuccess(pobBannerView, unitId, reqId, Utils.getAdUnitBundle(pobBid));
            }

            @Override
            public void onBidFailed(@NonNull POBBidEvent pobBidEvent, @NonNull POBError pobError) {
                LogUtil.i(TAG, "banner bidding request fail: " + unitId);
                notifyBiddingFail(unitId, reqId, Utils.getAdLoadBiddingError(pobError));
            }
        });
        notifyBiddingRequest(unitId, reqId);
        pobBannerView.loadAd();
    }

    @Override
    public void doShowBannerAd(String unitId, POBBannerView ad, ViewGroup parent) {
        LogUtil.i(TAG, "showBanner: " + unitId);
        ad.setVisibility(View.VISIBLE);
        if (parent.getVisibility() != View.VISIBLE) {
            parent.setVisibility(View.VISIBLE);
        }
        // Clears the container first so that it shows only one banner.
        parent.removeAllViews();
        // Full width, with the height fitted to the creative and the banner centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        // A view can have only one parent, so the ad is detached from any earlier container before
        // addView. All views of that old container are removed, not just the ad.
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeAllViews();
        }
        parent.addView(ad, lp);
        // Releases the impression report queued in onAdImpression for this unit, now that the view
        // is attached.
        PendingTaskManager.notify(unitId);
    }

    @Override
    public void doShowBannerBiddingAd(String unitId, POBBannerView ad, ViewGroup parent) {
        // Bidding banners are shown the same way as directly loaded ones.
        doShowBannerAd(unitId, ad, parent);
    }

    @NonNull
    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set of fully qualified SDK activity class names is built on each call.
        HashSet<String> set = new HashSet<>();
        set.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        set.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        set.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return Platform.PUBMATIC.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed version string; it is not read from the SDK.
        return "5.0.0.1";
    }

    @Override
    public void initSdk(Application context, AdOptions options, String appId, Map<String, Object> config,
            IInitListener listener) {
        LogUtil.i(TAG, "enter pubmatic init method ");
        // appId also serves as the publisher id for every banner.
        PUB_ID = appId;
        adOptions = options;
        // The profile id comes in as the string value of "appKey" in config, so "1234" becomes
        // 1234. If config, the key or its value is missing or empty, PROFILE_ID keeps its earlier
        // value, which is 0 on the first init.
        if (config != null) {
            Object o = config.get("appKey");
            if (o instanceof String) {
                String pubMaticProfileId = (String) o;
                if (!TextUtils.isEmpty(pubMaticProfileId)) {
                    PROFILE_ID = Integer.valueOf(pubMaticProfileId);
                }
            }
        }
        // Runs after adOptions is assigned, because it reads the CCPA string from it.
        iABUSPrivacyInit(context);
        // The SDK is configured with exactly one profile id.
        OpenWrapSDKConfig sdkConfig = new OpenWrapSDKConfig.Builder(appId, Collections.singletonList(PROFILE_ID)).build();
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        String packageName = context.getPackageName();
        // A store listing URL is built from the package name. If that URL cannot be built, the
        // application info is sent without one.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                applicationInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en"));
            } catch (MalformedURLException ignore) {
            }
        }
        OpenWrapSDK.setApplicationInfo(applicationInfo);
        OpenWrapSDK.setCoppa(options.isCoppa());
        // The UID2 external id is added, and its change listener registered, before initialize is
        // called.
        setUID2();
        // Both outcomes are forwarded to the mediation listener, and failures carry the SDK's
        // error message.
        OpenWrapSDK.initialize(context, sdkConfig, new OpenWrapSDKInitializer.Listener() {
            @Override
            public void onSuccess() {
                LogUtil.i(TAG, "pubmatic Init onSuccess");
                listener.onSuccess();
            }

            @Override
            public void onFailure(POBError pobError) {
                LogUtil.i(TAG, "pubmatic Init error:" + pobError.getErrorMessage());
                listener.onError(AdError.AdapterInitFail.createExtraMsgError(pobError.getErrorMessage()));
            }
        });
    }

    @Override
    public boolean runBidOnMainThread() {
        return false;
    }

    @Override
    public boolean runInitOnMainThread() {
        return false;
    }

    @Override
    public void setBiddingResult(String adUnitId, boolean result, ResponseBidResult responseBidResult) {
        try {
            // The view is looked up first among pending bids and then in the cache. If neither
            // holds a POBBannerView, only a log line is written.
            Object o = mBiddingMaps.get(adUnitId);
            if (o == null) {
                o = mCacheMaps.get(adUnitId);
            }
            if (o instanceof POBBannerView) {
                // A win needs no call here; a loss is reported to the view with a reason string.
                if (!result) {
                    String lossReason;
                    // A bid-floor loss gives "lower_than_bidfloor". A loss to a null platform with
                    // a winning eCPM of 1.2 gives "lower_than_highest:unknown:1.2".
                    if (LossReason.LOWER_THAN_BIDFLOOR.equals(responseBidResult.getLossReason())) {
                        lossReason = "lower_than_bidfloor";
                    } else {
                        String winPlatform = responseBidResult.getWinPlatform() != null ? responseBidResult.getWinPlatform() : "unknown";
                        lossReason = "lower_than_highest:" + winPlatform + ":" + responseBidResult.getWinEcpm();
                    }
                    ((POBBannerView) o).proceedOnError(POBBidEvent.BidEventError.CLIENT_SIDE_AUCTION_LOSS, lossReason);
                    if (LogUtil.isShowLog()) {
                        LogUtil.i(TAG, "setBiddingResult：adUnitId：" + adUnitId
                                + " result：" + result
                                + " Platform：" + responseBidResult.getWinPlatform()
                                + " ecpm：" + responseBidResult.getWinEcpm()
                                + " lossReason：" + lossReason);
                    }
                }
            } else {
                LogUtil.i(TAG, "setBiddingResult return ad:" + o);
            }
        } catch (Throwable ignored) {
        }
    }

    private void doAddExternalUserId() {
        // The token is read on each call, so the latest stored value is sent. An unset token is
        // sent as an empty string.
        POBExternalUserId externalUserId = new POBExternalUserId("uidapi.com", Utils.getUI2Token(getApplicationCtx()));
        OpenWrapSDK.addExternalUserId(externalUserId);
    }

    private void iABUSPrivacyInit(Context context) {
        String ccpaString = adOptions.getCCPAString();
        // Writes the CCPA string to the default preferences under the IAB US Privacy key, where
        // SDKs that follow that standard look for it.
        SharedProxy.getDefaultSharedProxy(context).setString("IABUSPrivacy_String", ccpaString);
        LogUtil.i(TAG, "init ccpaString : " + ccpaString);
    }

    private void registerOnSharedPreferenceChange() {
        try {
            SharedPreferences sp = SharedProxy.getAdSdkSharedProxy(getApplicationCtx()).getSp();
            // Sends the external id again whenever the uid2_token key changes; other keys are
            // ignored.
            uid2TokenListener = (sharedPreferences, key) -> {
                if ("uid2_token".equals(key)) {
                    doAddExternalUserId();
                }
            };
            // Each call registers a new listener and overwrites the field. Any exception is
            // swallowed, so a failure here does not stop initSdk.
            sp.registerOnSharedPreferenceChangeListener(uid2TokenListener);
        } catch (Throwable ignored) {
        }
    }

    private void setUID2() {
        try {
            // Registers for future token changes first, then sends the current token right away.
            registerOnSharedPreferenceChange();
            doAddExternalUserId();
        } catch (Throwable ignored) {
        }
    }
}

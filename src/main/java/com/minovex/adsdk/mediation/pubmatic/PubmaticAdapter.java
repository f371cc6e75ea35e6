/*
 * Adapts PubMatic OpenWrap banners to this ad SDK's mediation layer. initSdk starts OpenWrap with
 * a publisher id and a profile id kept in fields, and every later banner view is built from those
 * fields. It also registers a preferences listener that passes the uid2 token to OpenWrap whenever
 * that key changes. Banners take one of two paths: loadBanner creates and loads a view directly,
 * while requestBannerBid only obtains a bid. setBiddingResult then releases a losing bid and
 * loadBidBanner renders a winning one. Results go through storeLoadedBanner and storeBid in the
 * parent class, and showBanner puts a loaded view into the host container.
 */
package com.minovex.adsdk.mediation.pubmatic;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.ResponseBidResult;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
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

import utils.PubmaticUtils;

public class PubmaticAdapter extends PubmaticMediationAdapter {


    /**
     * Both ids keep these defaults until initSdk runs, and each new POBBannerView is built from
     * their current values.
     */
    private String publisherId = "";
    private int profileId = 0;

    /**
     * Held in a field because SharedPreferences keeps registered change listeners only weakly, so
     * a lambda with no other reference could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener uid2Listener;

    @Override
    public String getPlatform() {
        return Platform.PUBMATIC.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "4.4.0.62000";
    }

    /**
     * Names the OpenWrap activities an ad may open; a new set is built on each call.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        set.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        set.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        return set;
    }

    @Override
    public void initSdk(@NonNull Application context,
                        @NonNull String platFormId,
                        Map<String, Object>  placeIds,
                        @NonNull IInitListener initListener) {
        LogUtil.i("ADSDK_PubmaticAdapter", "enter pubmatic init method ");

        /*
         * To initialize OpenWrap SDK, pass publisherId and profileId as parameters to
         * OpenWrapSDKConfig object.
         */
        publisherId = platFormId;
        // profileId comes from the optional "appKey" entry. A missing, non-String or empty value
        // leaves the previous value (0 on first init), while "1234" gives 1234. A non-numeric
        // string throws NumberFormatException out of initSdk before OpenWrap is configured.
        if(placeIds != null) {
            Object appKey = placeIds.get("appKey");
            if(appKey instanceof String) {
                String appKeyStr = (String) appKey;
                if(!TextUtils.isEmpty(appKeyStr)) {
                    profileId = Integer.valueOf(appKeyStr);
                }
            }
        }
        // The single profile id is wrapped in a one-item list, so with appKey "1234" the config
        // holds platFormId and the profiles [1234].
        OpenWrapSDKConfig openWrapSDKConfig = new OpenWrapSDKConfig.Builder(platFormId, Collections.singletonList(profileId)).build();
        //提供应用信息。
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        // The store URL is built from the package name: package a.b gives the Play listing URL
        // with id=a.b&hl=en. If URL construction throws, the info is sent with no store URL.
        String pkName = context.getPackageName();
        if(!TextUtils.isEmpty(pkName)) {
            try {
                applicationInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id="+pkName+"&hl=en"));
            } catch (MalformedURLException e) {
            }
        }
        // Application info, the COPPA flag and the uid2 id are all set ahead of initialize.
        OpenWrapSDK.setApplicationInfo(applicationInfo);
        OpenWrapSDK.setCoppa(false);
        initUid2();
        // initListener learns the outcome only from these callbacks. A failure's message is
        // carried into an AdapterInitFail error.
        OpenWrapSDK.initialize(context, openWrapSDKConfig, new OpenWrapSDKInitializer.Listener() {
            @Override
            public void onSuccess() {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic Init onSuccess");
                initListener.onSuccess();
            }

            @Override
            public void onFailure(POBError pobError) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic Init error:" + pobError.getErrorMessage());
                initListener.onError(AdError.AdapterInitFail.createExtraMsgError(pobError.getErrorMessage()));
            }
        });
    }

    /**
     * registerUid2Listener swallows its own errors, so the current token is still pushed even if
     * registration fails. A throw from the push is swallowed here, and initialization goes on
     * without the uid2 id.
     */
    private void initUid2() {
        try {
            registerUid2Listener();
            addUid2ExternalUserId();
        } catch (Throwable e) {
        }
    }
    private void registerUid2Listener() {
        try {
            SharedPreferences sp = SharedProxy.getAdSdkSharedProxy(getApplicationCtx()).getSp();
            uid2Listener = (sharedPreferences, s) -> {
                onUid2TokenChanged(sharedPreferences, s);
            };
            sp.registerOnSharedPreferenceChangeListener(uid2Listener);
        } catch (Throwable e) {
        }
    }

    private void onUid2TokenChanged(SharedPreferences sharedPreferences, String s) {
        // Every change to the SDK preferences lands here, but only the "uid2_token" key sends the
        // external id again; other keys are ignored.
        if("uid2_token".equals(s)) {
            addUid2ExternalUserId();
        }
    }

    private void addUid2ExternalUserId() {
        // Reads the current token through PubmaticUtils on each call, so each change to the key
        // adds the newest value under the "uidapi.com" source.
        OpenWrapSDK.addExternalUserId(new POBExternalUserId("uidapi.com", PubmaticUtils.getUid2Token(getApplicationCtx())));
    }

    /**
     * Receives the client-side auction outcome for a unit whose bid requestBannerBid stored. A
     * losing bid is released through proceedOnError with CLIENT_SIDE_AUCTION_LOSS, and in both
     * cases the view stays in biddingBanners. Units with no stored POBBannerView are ignored. Any
     * throw, including one from a null bidResult while logging, is swallowed.
     */
    @Override
    public void setBiddingResult(String adUnitId, boolean result, ResponseBidResult bidResult) {
        try {
            Object obj = biddingBanners.get(adUnitId);
            if(obj instanceof POBBannerView) {
                POBBannerView bannerView = (POBBannerView) obj;
                if(!result) {
                    bannerView.proceedOnError(POBBidEvent.BidEventError.CLIENT_SIDE_AUCTION_LOSS,"");
                }
                LogUtil.i("ADSDK_PubmaticAdapter","setBiddingResult：adUnitId："+adUnitId +" result："+ result +" Platform："+bidResult.getWinPlatform() +" ecpm："+bidResult.getWinEcpm());

            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void destroyBanner(Object bannerView) {
        // The instanceof check also makes null a no-op, which destroyCacheAd relies on when a map
        // has no entry for the unit.
        if(bannerView instanceof POBBannerView) {
            ((POBBannerView) bannerView).destroy();
        }
    }

    @Override
    public void loadBanner(RequestAd requestAd, BannerSize size) {
        String adUnitId = requestAd.getUnitId();
        final String adRequestId = requestAd.getAdRequestId();

        final POBBannerView bannerView = new POBBannerView(getApplicationCtx(), publisherId, profileId, adUnitId, PubmaticUtils.toAdSize(size));
        // Auto refresh is paused so the view does not reload on its own; requestBannerBid does the
        // same for bid-only views.
        bannerView.pauseAutoRefresh();

        bannerView.setListener(new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner onAdLoaded: " + adUnitId);
                Bundle bidBundle = new Bundle();
                // Direct loads report success with an empty Bundle, while the bid path reports the
                // banner's extras. storeLoadedBanner drops the result if the unit is no longer
                // running.
                storeLoadedBanner(pobBannerView, adUnitId, adRequestId,bidBundle);
            }

            @Override
            public void onAdFailed(@NonNull POBBannerView pobBannerView, @NonNull POBError pobError) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner load fail: " + adUnitId + "   :" + pobError.getErrorMessage());

                notifyLoadError(adUnitId, adRequestId,
                        PubmaticUtils.toLoadError(pobError));
            }

            @Override
            public void onAdClicked(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner clicked: " + adUnitId);
                onBannerClicked(adUnitId, adRequestId);
            }

            @Override
            public void onAdImpression(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner impression: " + adUnitId);
                // The show report is not sent directly but handed to BannerShowHelper, keyed by
                // unit id. It pairs with onShow in showBanner and with clear in destroyCacheAd.
                BannerShowHelper.onImpression(adUnitId, () -> notifyShow(adUnitId, adRequestId,pobBannerView));
            }

            private void notifyShow(String adUnitId,String adRequestId,POBBannerView pobBannerView) {
                notifyAdShowReceived(adUnitId,adRequestId,true,PubmaticUtils.getBannerExtras(pobBannerView));
            }

        });
        // Test and debug flags are applied only when the view exposes a request object, and they
        // are set before loadAd so this request uses them.
        if (bannerView.getAdRequest() != null) {
            bannerView.getAdRequest().enableTestMode(BaseMinovexAd.isTestMode());
            bannerView.getAdRequest().enableDebugState(BaseMinovexAd.isShowLog());
        }

        bannerView.loadAd();
        // Reported right after loadAd is started, whatever the outcome of the load.
        notifyNetworkRequest(adUnitId,adRequestId);
    }

    /**
     * Renders a bid that was already obtained. bid is the view that loadBannerBiddingAd removed
     * from biddingBanners, so a null (no bid stored, or one already consumed) or any other type
     * fails the load with "ad is null".
     */
    @Override
    public void loadBidBanner(RequestAd requestAd, Object bid) {
        String adUnitId = requestAd.getUnitId();
        final String adRequestId = requestAd.getAdRequestId();
        if (!(bid instanceof POBBannerView)) {
            notifyLoadError(adUnitId, adRequestId, AdError.AdLoadFail.createExtraMsgError("ad is null"));
            return;
        }
        POBBannerView bannerView = (POBBannerView) bid;

        bannerView.setListener(new POBBannerView.POBBannerViewListener() {
            @Override
            public void onAdReceived(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner onAdLoaded: " + adUnitId);
                // Unlike loadBanner, success carries the banner extras, read from the captured
                // bannerView.
                storeLoadedBanner(pobBannerView, adUnitId, adRequestId,PubmaticUtils.getBannerExtras(bannerView));
            }

            @Override
            public void onAdFailed(@NonNull POBBannerView pobBannerView, @NonNull POBError pobError) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner load fail: " + adUnitId );
                notifyLoadError(adUnitId, adRequestId,
                        PubmaticUtils.toLoadError(pobError));
            }

            @Override
            public void onAdClicked(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner clicked: " +adUnitId);
                onBannerClicked(adUnitId, adRequestId);
            }

            @Override
            public void onAdImpression(@NonNull POBBannerView pobBannerView) {
                LogUtil.i("ADSDK_PubmaticAdapter", "pubmatic banner impression: " + adUnitId);
                BannerShowHelper.onImpression(adUnitId, () -> notifyShow(adUnitId,adRequestId,pobBannerView));
            }

            private void notifyShow(String adUnitId,String adRequestId,POBBannerView pobBannerView) {
                notifyAdShowReceived(adUnitId,adRequestId,true,PubmaticUtils.getBannerExtras(pobBannerView));
            }
        });
        // proceedToLoadAd renders the bid obtained in requestBannerBid instead of calling loadAd
        // again.
        bannerView.proceedToLoadAd();

        notifyNetworkRequest(adUnitId,adRequestId);
    }

    @Override
    public void requestBannerBid(RequestAd requestAd, BannerSize size) {
        String adUnitId = requestAd.getUnitId();
        final String adRequestId = requestAd.getAdRequestId();
        final POBBannerView bannerView = new POBBannerView(getApplicationCtx(), publisherId, profileId, adUnitId, PubmaticUtils.toAdSize(size));
        bannerView.pauseAutoRefresh();

        bannerView.setBidEventListener(new POBBidEventListener() {
            @Override
            public void onBidReceived(@NonNull POBBidEvent pobBidEvent, @NonNull POBBid pobBid) {
                LogUtil.i("ADSDK_PubmaticAdapter", "banner bidding request suc: " + adUnitId);
                // Bid extras come from the POBBid. storeBid ignores the bid if the unit has
                // stopped running.
                storeBid(bannerView, adUnitId,adRequestId,PubmaticUtils.getBidExtras(pobBid));
            }

            @Override
            public void onBidFailed(@NonNull POBBidEvent pobBidEvent, @NonNull POBError pobError) {
                LogUtil.i("ADSDK_PubmaticAdapter", "banner bidding request fail: " + adUnitId);
                notifyBiddingFail(adUnitId, adRequestId,
                        PubmaticUtils.toBiddingError(pobError));
            }
        });
        bannerView.loadAd();
        notifyBiddingRequest(adUnitId,adRequestId);
    }

    @Override
    public void showBannerBid(String adUnitId, POBBannerView view, ViewGroup group) {
        showBanner(adUnitId, view, group);
    }

    @Override
    public void showBanner(String adUnitId, POBBannerView view, ViewGroup group) {
        LogUtil.i("ADSDK_PubmaticAdapter", "showBanner: " + adUnitId);
        view.setVisibility(View.VISIBLE);
        if (group.getVisibility() != View.VISIBLE) {
            group.setVisibility(View.VISIBLE);
        }
        group.removeAllViews();
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // addView throws if the view already has a parent, so any previous parent is emptied
        // first. This removes all of that parent's children, not just the banner.
        if(view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeAllViews();
        }
        group.addView(view, layoutParam);
        // Reports the show call with the unit's stored request id, then tells BannerShowHelper the
        // unit was shown, the counterpart of the listeners' onImpression calls.
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        BannerShowHelper.onShow(adUnitId);
    }

}

/*
 * Wraps the Columbus ad SDK (AdGlobalSdk, BannerAdView, InterstitialAd, RewardedVideoAd) as the
 * concrete half of XiaoMiMediationAdapter. The base class calls the load methods here. Each one
 * builds an SDK object and attaches a listener that turns SDK events into the base class's notify
 * calls. On success the listener passes the object to storeLoadedAd for caching. The show methods
 * receive an object the base class has already taken out of its cache. destroyAd and
 * isAdObjectLoaded let the base class handle cached objects without knowing their concrete types.
 */
package com.minovex.adsdk.mediation.xiaomi;

import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.RequestAd;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.AdSize;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import java.util.HashSet;
import java.util.Map;

import converter.XiaoMiConverter;

public class XiaoMiAdapter extends XiaoMiMediationAdapter {
    @Override
    public void destroyAd(final Object ad) {
        // Each type is tested on its own; an object of none of the three types is ignored.
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).destroy();
        }
        if (ad instanceof RewardedVideoAd) {
            ((RewardedVideoAd) ad).destroy();
        }
        if (ad instanceof BannerAdView) {
            ((BannerAdView) ad).destroy();
        }
    }

    @Override
    public void loadBanner(RequestAd requestAd, BannerSize size) {
        String unitId = requestAd.getUnitId();
        String reqId = requestAd.getAdRequestId();
        AdSize adSize = XiaoMiConverter.convertBannerSize(size);
        // The converter yields null for a BannerSize it has no Columbus AdSize for, so the error
        // is reported and no view is created.
        if (adSize == null) {
            notifyLoadError(unitId, reqId, AdError.AdLoadFail.createExtraMsgError("bannerSize not support"));
            return;
        }
        // The view is built from the application context, not an Activity, and this same object is
        // later cached and handed to showBanner.
        BannerAdView bannerView = new BannerAdView(getApplicationCtx());
        bannerView.setPlaceId(unitId);
        bannerView.setAdSize(adSize);
        // unitId and reqId are captured once here, so every event of this banner reports this
        // RequestAd's id. The interstitial and rewarded listeners instead re-read getAdRequestId
        // on each event.
        bannerView.setAdEventListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(final int i, final int i1) {
                // The two size arguments from the SDK are ignored, and an empty Bundle is passed
                // as the load info.
                storeLoadedAd(bannerView, unitId, reqId, new Bundle());
            }

            @Override
            public void onAdError(final BannerAdError bannerAdError) {
                notifyLoadError(unitId, reqId, XiaoMiConverter.convertBannerError(bannerAdError));
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, reqId, new Bundle());
            }

            // Banner close events are not forwarded to the mediation layer.
            @Override
            public void onAdClosed() {

            }

            // The impression, not showBanner, is what reports a received show; showBanner only
            // reports that show was called.
            @Override
            public void onLoggingImpression() {
                // Notify the show callback when show
                notifyAdShowReceived(unitId, reqId, true);
            }
        });
        // The network request is reported after loadAd starts here, whereas the interstitial and
        // rewarded loaders report it before creating their SDK object.
        bannerView.loadAd();
        notifyNetworkRequest(unitId, reqId);
    }

    @Override
    public void loadInterstitial(String unitId) {
        // The request id is looked up by unitId here and again inside each callback, so every
        // event reports whatever id is mapped to unitId at the moment it fires.
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        LogUtil.i("ADSDK_XiaoMiAdapter", "doLoadInterstitialAd: " + unitId);
        // Final so the anonymous listener can hand this same instance to storeLoadedAd.
        final InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx(), unitId);
        interstitialAd.setAdEventListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                storeLoadedAd(interstitialAd, unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdError(final InterstitialAdError interstitialAdError) {
                notifyLoadError(unitId, getAdRequestId(unitId), XiaoMiConverter.convertInterstitialError(interstitialAdError));
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdClosed() {
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onLoggingImpression() {
                // Notify the show callback when show
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true);
            }
        });
        // Loading is asynchronous; its outcome arrives only through onAdLoaded or onAdError above.
        interstitialAd.loadAd();
    }

    @Override
    public void loadRewardedVideo(String unitId) {
        LogUtil.i("ADSDK_XiaoMiAdapter", "doLoadReward: " + unitId);
        notifyNetworkRequest(unitId, getAdRequestId(unitId));
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(getApplicationCtx(), unitId);
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
            @Override
            public void onLoggingImpression() {
                // Notify the show callback when show
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true);
            }

            @Override
            public void onAdLoaded() {
                storeLoadedAd(rewardedVideoAd, unitId, getAdRequestId(unitId), new Bundle());
            }

            // Rewarded load failures arrive as a NativeAdError and go through their own converter
            // method; the message is logged before the error is forwarded.
            @Override
            public void onError(final NativeAdError nativeAdError) {
                LogUtil.i("ADSDK_XiaoMiAdapter", "doLoadReward FAIL: " + nativeAdError.getErrorMessage());
                notifyLoadError(unitId, getAdRequestId(unitId), XiaoMiConverter.convertRewardedError(nativeAdError));
            }

            @Override
            public void onAdClosed() {
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, getAdRequestId(unitId), new Bundle());
            }

            // Completion is reported as its own event, separate from onAdClosed.
            @Override
            public void onRewardedVideoCompleted() {
                notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), new Bundle());
            }
        });
        rewardedVideoAd.loadAd();
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.GMCAdActivity");
        set.add("com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.ColumbusActivity");
        set.add("com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.local.ColumbusLocalAdActivity");
        set.add("com.zeus.gmc.sdk.mobileads.msa.adjump.AdJumperLoadingActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return Platform.XIAOMI.getName();
    }

    @Override
    public String getPlatformVersion() {
        // A fixed string, not read from the SDK at runtime.
        return "3.3.8.0.62000";
    }

    @Override
    public void showBanner(final String unitId, final BannerAdView bannerAdView, final ViewGroup viewGroup) {
        LogUtil.i("ADSDK_XiaoMiAdapter", "doShowBannerAd: " + unitId);
        bannerAdView.setVisibility(View.VISIBLE);
        if (viewGroup.getVisibility() != View.VISIBLE)
            viewGroup.setVisibility(View.VISIBLE);
        // Clearing the container first leaves the banner as its only child.
        viewGroup.removeAllViews();
        // Full width, natural height, centred in the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // If the banner is still attached elsewhere, every child of that old parent is removed,
        // not just the banner. A view that still has a parent cannot be added to another
        // ViewGroup, so addView would throw IllegalStateException.
        if (bannerAdView.getParent() instanceof ViewGroup)
            ((ViewGroup) bannerAdView.getParent()).removeAllViews();
        viewGroup.addView(bannerAdView, layoutParams);
        // Reports only that show was called; the received show comes later from
        // onLoggingImpression.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    @Override
    public void showInterstitial(String unitId, InterstitialAd interstitialAd) {
        // The show call is reported before the null and loaded checks, so it is reported even when
        // the show then fails.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);

        LogUtil.i("ADSDK_XiaoMiAdapter", "doShowInterstitialAd: " + unitId);
        // The base class removed this ad from its cache before calling here, so after a failure
        // the unit has no cached ad left.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("interstitialAd is null"));
        } else {
            // For interstitials, registerViewForInteraction is the call used here to present the
            // loaded ad.
            interstitialAd.registerViewForInteraction();
        }
    }

    @Override
    public void initSdk(final Application application, final String placementId, final Map<String, Object> map, final IInitListener iInitListener) {
        // Consent is set to true on every init, before initialize runs.
        AdGlobalSdk.setGDPRConsent(Boolean.TRUE);
        try {
            // A null map or a non-String value under "appKey" throws here. That throw, or any
            // throw from initialize, lands in the catch and is reported as an appKey error.
            String appKey = (String) map.get("appKey");
            AdGlobalSdk.initialize(getApplicationCtx(), placementId, appKey);
            // Success is reported as soon as initialize returns without throwing.
            iInitListener.onSuccess();
        } catch (Throwable e) {
            iInitListener.onError(AdError.AdapterInitFail.createExtraMsgError("appKey error"));
        }
    }

    @Override
    public void showRewardedVideo(String unitId, RewardedVideoAd rewardedVideoAd) {
        LogUtil.i("ADSDK_XiaoMiAdapter", "doShowRewardAd: " + unitId);
        // Unlike the interstitial path, the show call is reported only after show() is called. A
        // failed check therefore yields a show error with no preceding show-call notice.
        if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
            notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail.createExtraMsgError("rewardedAd is null"), new Bundle());
        } else {
            rewardedVideoAd.show();
            notifyCallAdShow(unitId, getAdRequestId(unitId), false);
        }
    }

    @Override
    public boolean isAdObjectLoaded(Object ad) {
        if (ad instanceof InterstitialAd) {
            return ((InterstitialAd) ad).isAdLoaded();
        }
        if (ad instanceof RewardedVideoAd) {
            return ((RewardedVideoAd) ad).isAdLoaded();
        }
        if (ad instanceof BannerAdView) {
            return ((BannerAdView) ad).isAdLoaded();
        }
        // Objects of any other type count as loaded.
        return true;
    }
}

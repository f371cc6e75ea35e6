/*
 * Drives TaurusX interstitial and rewarded ads for the mediation layer. Each request method builds
 * a fresh SDK ad object for the unit, stores it in pendingAds and starts the load. Every SDK
 * listener callback is then turned into an inherited notify call, tagged with the unit's current
 * request id. A bidding load differs from a plain one only in where a loaded ad goes:
 * onBiddingAdLoaded parks it in biddingAds, while a plain load goes through onAdLoaded2 into
 * loadedAds. The cache-load methods later pass a bidding ad through onAdLoaded2, and the show
 * methods take a loaded ad back to display it.
 */
package com.minovex.adsdk.mediation.webeye;

import android.os.Bundle;

import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.taurusx.tax.api.OnTaurusXInterstitialListener;
import com.taurusx.tax.api.OnTaurusXRewardListener;
import com.taurusx.tax.api.TaurusXAdError;
import com.taurusx.tax.api.TaurusXInterstitialAds;
import com.taurusx.tax.api.TaurusXRewardedAds;

import java.util.HashSet;

import util.TaurusXAdUtil;

public class WebeyeAdapter extends WebeyeMediationAdapter {

    /**
     * Builds and starts one interstitial load. The listener captures isBidding, and for load,
     * failure and show events it decides whether bidding or plain notifications are sent. The
     * earlier pending entry for the unit is dropped first, so pendingAds keeps only the newest ad
     * object per unit.
     */
    private void startInterstitialLoad(final String adUnitId, final boolean isBidding) {
        pendingAds.remove(adUnitId);
        final TaurusXInterstitialAds ad = new TaurusXInterstitialAds(getApplicationCtx());
        ad.setAdUnitId(adUnitId);
        ad.setMute(AdMute.isMuteAd());
        ad.setListener(new OnTaurusXInterstitialListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdLoaded: " + adUnitId);
                if (isBidding) {
                    // A bidding success forwards the SDK's ad extras, while the plain branch sends
                    // an empty Bundle.
                    onBiddingAdLoaded(ad, adUnitId, getAdRequestId(adUnitId), TaurusXAdUtil.getAdExtras(ad));
                } else {
                    onAdLoaded2(ad, adUnitId, getAdRequestId(adUnitId), new Bundle());
                }
            }

            @Override
            public void onAdFailedToLoad(TaurusXAdError taurusXAdError) {
                // The same SDK error is converted into the bidding-failure form or the
                // load-failure form, depending on the kind of request that started this load.
                if (isBidding) {
                    notifyBiddingFail(adUnitId,
                            getAdRequestId(adUnitId),
                            TaurusXAdUtil.toBiddingError(taurusXAdError));
                } else {
                    notifyLoadError(adUnitId,
                            getAdRequestId(adUnitId),
                            TaurusXAdUtil.toLoadError(taurusXAdError));
                }
            }

            @Override
            public void onAdShown() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdShown: " + adUnitId);
                if (isBidding) {
                    // Only a bidding show forwards ad extras; a plain show reports through the
                    // three-argument overload.
                    notifyAdShowReceived(adUnitId,
                            getAdRequestId(adUnitId),
                            true,
                            TaurusXAdUtil.getAdExtras(ad));
                } else {
                    notifyAdShowReceived(adUnitId,
                            getAdRequestId(adUnitId),
                            true);

                }
            }

            @Override
            public void onAdShowFailed(TaurusXAdError taurusXAdError) {
                // Both request kinds report a show failure the same way: the converted error plus
                // the extra info taken from the same SDK error.
                notifyShowError(adUnitId,
                        getAdRequestId(adUnitId),
                        TaurusXAdUtil.toLoadError(taurusXAdError),
                        TaurusXAdUtil.getShowErrorInfo(taurusXAdError));
            }

            @Override
            public void onAdClicked() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdClicked: " + adUnitId);
                notifyAdClick(adUnitId,
                        getAdRequestId(adUnitId),
                        new Bundle());
            }

            @Override
            public void onAdClosed() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdClosed: " + adUnitId);
                notifyAdClose(adUnitId,
                        getAdRequestId(adUnitId),
                        new Bundle());
            }
        });
        // The ad is stored before loadInterstitial is called.
        pendingAds.put(adUnitId, ad);
        ad.loadInterstitial();
    }

    /**
     * Same flow as startInterstitialLoad, but for a rewarded ad object; the extra reward callbacks
     * come after the shared ones.
     */
    private void startRewardLoad(final String adUnitId, final boolean isBidding) {
        pendingAds.remove(adUnitId);
        final TaurusXRewardedAds ad = new TaurusXRewardedAds(getApplicationCtx());
        ad.setAdUnitId(adUnitId);
        ad.setMute(AdMute.isMuteAd());
        ad.setListener(new OnTaurusXRewardListener() {
            @Override
            public void onAdLoaded() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdLoaded: " + adUnitId);
                if (isBidding) {
                    onBiddingAdLoaded(ad, adUnitId, getAdRequestId(adUnitId), TaurusXAdUtil.getAdExtras(ad));
                } else {
                    onAdLoaded2(ad, adUnitId, getAdRequestId(adUnitId), new Bundle());
                }
            }

            @Override
            public void onAdFailedToLoad(TaurusXAdError taurusXAdError) {
                if (isBidding) {
                    notifyBiddingFail(adUnitId,
                            getAdRequestId(adUnitId),
                            TaurusXAdUtil.toBiddingError(taurusXAdError));
                } else {
                    notifyLoadError(adUnitId,
                            getAdRequestId(adUnitId),
                            TaurusXAdUtil.toLoadError(taurusXAdError));
                }
            }

            @Override
            public void onAdShown() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdShown: " + adUnitId);
                if (isBidding) {
                    notifyAdShowReceived(adUnitId,
                            getAdRequestId(adUnitId),
                            true,
                            TaurusXAdUtil.getAdExtras(ad));
                } else {
                    notifyAdShowReceived(adUnitId,
                            getAdRequestId(adUnitId),
                            true);
                }
            }

            @Override
            public void onAdShowFailed(TaurusXAdError taurusXAdError) {
                notifyShowError(adUnitId,
                        getAdRequestId(adUnitId),
                        TaurusXAdUtil.toLoadError(taurusXAdError),
                        TaurusXAdUtil.getShowErrorInfo(taurusXAdError));
            }

            @Override
            public void onAdClicked() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdClicked: " + adUnitId);
                notifyAdClick(adUnitId,
                        getAdRequestId(adUnitId),
                        new Bundle());
            }

            @Override
            public void onAdClosed() {
                LogUtil.i("ADSDK_WebeyeAdapter", "onAdClosed: " + adUnitId);
                notifyAdClose(adUnitId,
                        getAdRequestId(adUnitId),
                        new Bundle());
            }

            // Reward failure, video start and the reward item produce no notification; of the
            // reward-specific events, only video completion is reported.
            @Override
            public void onRewardFailed() {

            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoCompleted() {
                notifyRewardedVideoCompleted(adUnitId,
                        getAdRequestId(adUnitId),
                        new Bundle());
            }

            @Override
            public void onRewarded(TaurusXRewardedAds.RewardItem rewardItem) {

            }
        });
        pendingAds.put(adUnitId, ad);
        ad.loadReward();
    }

    /**
     * Null must be accepted because destroyCacheAd passes whatever loadedAds.remove returned, and
     * that is null when nothing was cached. Objects of any other type are ignored.
     */
    @Override
    public void destroyLoadedAd(Object ad) {
        if (ad == null) {
            return;
        }

        if (ad instanceof TaurusXInterstitialAds) {
            ((TaurusXInterstitialAds) ad).destroy();
        } else if (ad instanceof TaurusXRewardedAds) {
            ((TaurusXRewardedAds) ad).destroy();
        }
    }

    /**
     * The load is started before the network request is reported, and both steps read the request
     * id stored for the unit at that moment.
     */
    @Override
    public void requestInterstitial(String adUnitId) {
        LogUtil.i("ADSDK_WebeyeAdapter", "doLoadInterstitialAd: " + adUnitId);
        startInterstitialLoad(adUnitId, false);
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
    }

    /**
     * Replays a bidding win as a normal load: the object taken from biddingAds goes into loadedAds
     * through onAdLoaded2, together with its extras. A null or non-interstitial object is reported
     * as a load failure, for example when no bidding ad was stored or it was already taken.
     */
    @Override
    public void loadInterstitialFromCache(String adUnitId, Object ad) {
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
        if (ad instanceof TaurusXInterstitialAds) {

            onAdLoaded2(
                    ad,
                    adUnitId,
                    getAdRequestId(adUnitId),
                    TaurusXAdUtil.getAdExtras(ad));

        } else {
            notifyLoadError(
                    adUnitId,
                    getAdRequestId(adUnitId),
                    AdError.AdLoadFail.createExtraMsgError("ad is null")
            );
        }
    }

    /**
     * Collects the fully qualified activity class names, under the SDK's packages, that this
     * adapter reports for ad display. A new set is built on each call.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("com.taurusx.tax.ui.TaxWebViewActivity");
        hashSet.add("com.taurusx.tax.ui.TaxVideoActivity");
        hashSet.add("com.taurusx.tax.ui.AppOpenAdActivity");
        hashSet.add("com.taurusx.tax.ui.AppOpenNativeAdActivity");
        hashSet.add("com.taurusx.tax.utils.webview.TaxBrowserActivity");
        hashSet.add("com.taurusx.tax.mraid.MraidBrowser");
        hashSet.add("com.taurusx.tax.mraid.MraidVideoPlayerActivity");
        hashSet.add("com.taurusx.tax.ui.TaurusxH5Activity");
        return hashSet;
    }

    @Override
    public String getPlatform() {
        return Platform.WEBEYE.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "1.6.3.62000";
    }

    /**
     * The bidding variant reports its start through notifyBiddingRequest instead of
     * notifyNetworkRequest.
     */
    @Override
    public void requestInterstitialBidding(String adUnitId) {
        LogUtil.i("ADSDK_WebeyeAdapter", "doLoadInterstitialBiddingRequest: " + adUnitId);
        startInterstitialLoad(adUnitId, true);
        notifyBiddingRequest(adUnitId, getAdRequestId(adUnitId));
    }

    @Override
    public void requestRewardedVideo(String adUnitId) {
        LogUtil.i("ADSDK_WebeyeAdapter", "doLoadRewardAd: " + adUnitId);
        startRewardLoad(adUnitId, false);
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));
    }

    /**
     * Same replay as loadInterstitialFromCache, but it accepts only a TaurusXRewardedAds object.
     */
    @Override
    public void loadRewardedFromCache(String adUnitId, Object ad) {
        notifyNetworkRequest(adUnitId, getAdRequestId(adUnitId));

        if (ad instanceof TaurusXRewardedAds) {
            onAdLoaded2(ad, adUnitId, getAdRequestId(adUnitId), TaurusXAdUtil.getAdExtras(ad));
        } else {
            notifyLoadError(
                    adUnitId,
                    getAdRequestId(adUnitId),
                    AdError.AdLoadFail.createExtraMsgError("ad is null"));
        }
    }

    @Override
    public void requestRewardBidding(String adUnitId) {
        LogUtil.i("ADSDK_WebeyeAdapter", "doLoadRewardBiddingRequest: " + adUnitId);
        startRewardLoad(adUnitId, true);
        notifyBiddingRequest(adUnitId, getAdRequestId(adUnitId));
    }

    /**
     * notifyCallAdShow is sent before readiness is checked, so a show attempt is recorded even
     * when the ad is null or not ready. That case ends in the two-argument notifyShowError, which
     * takes no request id.
     */
    @Override
    public void showInterstitial(String adUnitId, TaurusXInterstitialAds ad) {
        if (LogUtil.isShowLog()) {
            LogUtil.i("ADSDK_WebeyeAdapter", "doShowInterstitialAd: " + adUnitId);
        }
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        if (ad != null && ad.isReady()) {
            ad.show();
        } else {
            notifyShowError(adUnitId,
                    AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    /**
     * Mirrors showInterstitial, but displays the ad with showReward.
     */
    @Override
    public void showRewardedVideo(String adUnitId, TaurusXRewardedAds ad) {
        LogUtil.i("ADSDK_WebeyeAdapter", "doShowInterstitialAd: " + adUnitId);
        notifyCallAdShow(adUnitId, getAdRequestId(adUnitId), false);
        if (ad != null && ad.isReady()) {
            ad.showReward();
        } else {
            notifyShowError(adUnitId, AdError.AdShowFail.createExtraMsgError("ad is null"));
        }
    }

    /**
     * Only the two TaurusX types are asked isReady; any other object, null included, yields true.
     */
    @Override
    public boolean isAdReady(Object ad) {
        if (ad instanceof TaurusXInterstitialAds) {
            return ((TaurusXInterstitialAds) ad).isReady();
        }
        if (ad instanceof TaurusXRewardedAds) {
            return ((TaurusXRewardedAds) ad).isReady();
        }
        return true;
    }
}

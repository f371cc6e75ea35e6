/*
 * Implements the AdMob side of the mediation adapter: it starts the Mobile Ads SDK, sends banner,
 * interstitial, native and rewarded requests, and renders or launches the loaded ads. initSdk runs
 * MobileAds.initialize on a single background thread and reports success to the listener on the UI
 * thread. Each doLoad* method builds a request and routes a loaded object into onAdObjectLoaded.
 * SDK failures, clicks and impressions go to the notify* methods, and notifyNetworkRequest is
 * reported as soon as the request is sent. The doShow* methods receive objects already removed
 * from adObjects, so the callbacks they attach belong to a single shown ad.
 */
package com.minovex.adsdk.mediation.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.AdaptiveBannerUtil;
import com.minovex.adsdk.common.util.DeviceUtil;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.util.HashSet;
import java.util.Map;

import support.AdLayouts;
import support.AdViewIds;
import support.AdmobErrors;

public class AdmobAdapter extends AdMobMediationAdapter {


    /**
     * create adSize by banner size
     */
    private AdSize createAdSize(BannerSize bannerSize) {
        // HEIGHT_LARGE always maps to the fixed medium rectangle. Every other size becomes the
        // plain banner when AdaptiveBannerUtil disables adaptive banners. Otherwise it becomes a
        // full-width anchored adaptive size, computed for the current orientation from the
        // application context.
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            return AdSize.MEDIUM_RECTANGLE;
        } else {

            if (AdaptiveBannerUtil.isDisableAdaptiveBanner()) {
                return AdSize.BANNER;
            }

            return AdSize
                    .getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationCtx(),
                            AdSize.FULL_WIDTH);
        }
    }


    private void onNativeAdLoaded(String unitId, String adRequestId, NativeAd nativeAd) {
        // Native results carry no extra data, so an empty Bundle is passed. The store-and-notify
        // step is shared with the other formats.
        onAdObjectLoaded(nativeAd, unitId, adRequestId, new Bundle());
    }


    private void onUserEarnedReward(String unitId, @NonNull RewardItem rewardItem) {
        // The reward item's type and amount are not forwarded. The completion is reported with an
        // empty Bundle and with the request id currently held for the unit.
        notifyRewardedVideoCompleted(unitId, getAdRequestId(unitId), new Bundle());

    }

    private static void notifyInitSuccess(IInitListener listener) {
        listener.onSuccess();
    }

    /**
     * Admob return success event
     */
    private static void onInitStatus(IInitListener listener,
                                     InitializationStatus initializationStatus) {
        LogUtil.i("ADSDK_AdMobAdapter", "admob adapter success");

        // The listener is posted to the UI thread whatever thread this callback arrives on. The
        // per-adapter statuses in initializationStatus are not read, so success is reported every
        // time initialize completes.
        ThreadUtils.runOnUiThread(() -> notifyInitSuccess(listener));
    }

    /**
     * call admob MobileAds SDK init method
     */
    private static void initAds(Application application, IInitListener listener) {
        // initialize returns before the SDK has finished starting. The mute flag from AdMute is
        // applied right after the call, not from the completion callback.
        MobileAds.initialize(application, initializationStatus -> onInitStatus(listener, initializationStatus));
        MobileAds.setAppMuted(AdMute.isMuteAd());
    }

    private void setIconDrawable(ImageView imageView, Drawable iconDrawable) {
        if (imageView == null) {
            return;
        }
        imageView.setImageDrawable(iconDrawable);
    }

    private void setTextOnView(View v, String text) {
        // Button is a TextView subclass, so buttons also match the second check. Views of any
        // other type, and null, match neither check and are left untouched.
        if (v instanceof Button) {
            ((Button) v).setText(text);
        }

        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    private void bindMediaView(NativeAdView nativeAdView, MediaView mediaView, NativeAd nativeAd) {

        // The media view is hidden both when the ad has no media content and when that content has
        // video, so only image media is displayed. Only in the image case is the view registered
        // through setMediaView.
        if (nativeAd.getMediaContent() == null || nativeAd.getMediaContent().hasVideoContent()) {
            mediaView.setVisibility(View.GONE);
        } else {
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);
        }

    }

    /**
     * On the 50dp native banner, moves the CTA button down by half the AdChoices icon height
     */
    private void adjustCtaMargin(int layoutId, NativeAd nativeAd, Button ctaBtn) {
        // Only the 50dp banner layout is adjusted. The 90 layout and caller-supplied layouts keep
        // their own margins.
        if (layoutId != AdLayouts.admob_native_banner_50) {
            return;
        }
        final NativeAd.AdChoicesInfo adChoicesInfo = nativeAd.getAdChoicesInfo();
        if (adChoicesInfo != null && !adChoicesInfo.getImages().isEmpty()) {
            final NativeAd.Image adChoicesIcon = adChoicesInfo.getImages().get(0);
            // The cast requires the CTA button's parent in this layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ctaBtn.getLayoutParams();
            // Only the top margin changes. Example: an AdChoices drawable 48 pixels tall on a
            // display with density 3.0 gives 48 / 3.0 / 2.0 = 8, which becomes the top margin. Any
            // fraction is dropped by the int cast.
            int margin = (int) (adChoicesIcon.getDrawable().getIntrinsicHeight()
                    / getApplicationCtx().getResources().getDisplayMetrics().density / 2.0f);
            params.setMargins(params.leftMargin, margin, params.rightMargin,
                    params.bottomMargin);
            ctaBtn.setLayoutParams(params);
        }
    }


    /**
     * Load banner ad network request
     */
    @Override
    public void doLoadBanner(final String unitId, final String adRequestId,
                             BannerSize bannerSize, Map<String, Object> extras) {

        // A new view is built for every load. That same instance is passed to onAdObjectLoaded
        // when it loads and is later attached to the container by doShowBanner.
        final AdManagerAdView adManagerAdView = new AdManagerAdView(getApplicationCtx());
        adManagerAdView.setAdUnitId(unitId);

        adManagerAdView.setAdSize(createAdSize(bannerSize));
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // This listener covers the load outcome and also later clicks and impressions for this
        // view. All of them are reported with the unit and request ids captured when the load
        // started.
        adManagerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, adRequestId, new Bundle());
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                notifyLoadError(unitId, adRequestId, AdmobErrors.toLoadError(loadAdError));
            }

            @Override
            public void onAdImpression() {
                notifyAdShowReceived(unitId, adRequestId, true);
            }

            @Override
            public void onAdLoaded() {
                // The view itself is what gets stored in adObjects, which is why showBannerAd
                // checks for an AdManagerAdView.
                onAdObjectLoaded(adManagerAdView, unitId, adRequestId, new Bundle());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked();
            }
        });
        adManagerAdView.loadAd(adRequest);
        // Reported right after loadAd is issued, before any listener callback. It marks the
        // request as sent, not as answered.
        notifyNetworkRequest(unitId, adRequestId);
    }

    /**
     * Load interstitial ad network request
     */
    @Override
    public void doLoadInterstitial(final String unitId) {
        LogUtil.i("ADSDK_AdMobAdapter", "doLoadInterstitialAd: " + unitId);
        AdRequest adRequest = new AdRequest.Builder().build();

        // The loaded InterstitialAd is stored unchanged. Its full-screen callbacks are attached
        // only when doShowInterstitial runs.
        InterstitialAd.load(
                getApplicationCtx(),
                unitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtil.i("ADSDK_AdMobAdapter", "onAdLoadFailed: " + unitId);
                        notifyLoadError(unitId, getAdRequestId(unitId), AdmobErrors.toLoadError(loadAdError));
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        LogUtil.i("ADSDK_AdMobAdapter", " onAdLoaded: " + unitId);
                        onAdObjectLoaded(interstitialAd, unitId, getAdRequestId(unitId), new Bundle());
                    }
                });

        notifyNetworkRequest(unitId, getAdRequestId(unitId));
    }

    /**
     * adapter release version
     */
    @Override
    public String getPlatformVersion() {
        return "23.6.0.62000";
    }

    @Override
    public String getPlatform() {
        return Platform.ADMOB.getName();
    }

    /**
     * Activities in which the ads are shown
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call. It holds fully qualified activity names from the Google
        // ads and Play services packages.
        HashSet<String> set = new HashSet<>();
        set.add("com.google.android.gms.ads.AdActivity");
        set.add("com.google.android.gms.ads.OutOfContextTestingActivity");
        set.add("com.google.android.gms.ads.NotificationHandlerActivity");
        set.add("com.google.android.gms.common.api.GoogleApiActivity");

        return set;
    }


    /**
     * Load native ad network request
     */
    @Override
    public void doLoadNative(final String unitId, final String adRequestId,
                             Map<String, Object> extras) {

        // With AdLoader the loaded ad arrives through forNativeAd, so this listener only handles
        // failure, click and impression. Clicks and impressions use the ids captured when the load
        // started.
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                notifyLoadError(unitId, adRequestId, AdmobErrors.toLoadError(loadAdError));
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, adRequestId, new Bundle());
            }

            @Override
            public void onAdImpression() {
                notifyAdShowReceived(unitId, adRequestId, true);
            }

        };

        // Default NativeAdOptions are used, so no native-specific option is set here.
        AdLoader adLoader = new AdLoader.Builder(getApplicationCtx(), unitId)
                .forNativeAd(nativeAd -> onNativeAdLoaded(unitId, adRequestId, nativeAd))
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

        notifyNetworkRequest(unitId, adRequestId);
    }

    /**
     * Load rewarded ad network request
     */
    @Override
    public void doLoadReward(final String unitId) {
        LogUtil.i("ADSDK_AdMobAdapter", "doLoadReward: " + unitId);
        AdRequest request = new AdRequest.Builder().build();
        // The rewarded flow mirrors the interstitial one. The ad is stored on load, and the
        // request id is read with getAdRequestId(unitId) when each callback fires rather than
        // captured now.
        RewardedAd.load(getApplicationCtx(), unitId, request,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        LogUtil.i("ADSDK_AdMobAdapter", "doLoadReward FAIL: " + adError.getMessage());
                        notifyLoadError(unitId, getAdRequestId(unitId), AdmobErrors.toLoadError(adError));
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        LogUtil.i("ADSDK_AdMobAdapter", "doLoadReward loaded success: ");
                        onAdObjectLoaded(ad, unitId, getAdRequestId(unitId), new Bundle());
                    }
                });

        notifyNetworkRequest(unitId, getAdRequestId(unitId));
    }


    @Override
    public void initSdk(Application application, String id,
                        Map<String, Object> customiseMap, final IInitListener listener) {
        // Initialization is handed to ThreadUtils.runOnSingleThread so initSdk returns at once.
        // The listener is reached later through onInitStatus on the UI thread.
        ThreadUtils.runOnSingleThread(() -> initAds(application, listener));
    }

    /**
     * Show banner ads
     */
    @Override
    public void doShowBanner(final String unitId, AdManagerAdView adManagerAdView, ViewGroup viewGroup) {
        LogUtil.i("ADSDK_AdMobAdapter", "showBanner: " + unitId);
        // The container is made visible if hidden. Its current children, such as a previously
        // shown ad, are removed before the new banner goes in.
        adManagerAdView.setVisibility(View.VISIBLE);
        if (viewGroup.getVisibility() != View.VISIBLE) {
            viewGroup.setVisibility(View.VISIBLE);
        }
        viewGroup.removeAllViews();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );

        final View bannerView = adManagerAdView;
        // An Android view can have only one parent, and addView throws if the view already has
        // one. So if the banner is still attached somewhere, all children of that old parent are
        // removed first.
        if (bannerView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup1 = (ViewGroup) bannerView.getParent();
            viewGroup1.removeAllViews();
        }

        viewGroup.addView(bannerView, params);
        // Reports that show was called. The impression itself is reported separately by
        // onAdImpression in the listener set up in doLoadBanner.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Show interstitial ad
     */
    @Override
    public void doShowInterstitial(final String unitId, InterstitialAd mInterstitialAd) {
        LogUtil.i("ADSDK_AdMobAdapter", "doLoadReward: " + unitId);
        // Full-screen ads are shown from getHomeActivity. Without one the show fails at once, and
        // the ad, already removed from adObjects, is not kept.
        final Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }
        // The callback is attached before show so that display events are routed to this unit.
        // Dismissal maps to notifyAdClose and impression to notifyAdShowReceived.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(
                    @NonNull com.google.android.gms.ads.AdError adError) {
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail,
                        AdmobErrors.toShowError(adError));
            }

            @Override
            public void onAdImpression() {
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true);
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, getAdRequestId(unitId), new Bundle());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

        });
        mInterstitialAd.show(activity);
        // Reported as soon as show is requested, whether or not the SDK later reports an
        // impression or a show failure through the callback above.
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }

    /**
     * Show native ad; -100 picks the banner layout by device type
     */
    @Override
    public void doShowNative(String unitId, NativeAd nativeAd, ViewGroup viewGroup, int i) {
        final int layoutId;
        // With -100, a tablet gets admob_native_banner_90 and a phone gets admob_native_banner_50.
        // Any other value is inflated directly as a layout resource, whose root must be a
        // NativeAdView for the cast below.
        if (i == -100) {
            if (DeviceUtil.isTabletDevice(getApplicationCtx())) {
                layoutId = AdLayouts.admob_native_banner_90;
            } else {
                layoutId = AdLayouts.admob_native_banner_50;
            }
        } else {
            layoutId = i;
        }
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated against the container to get its layout params but is not
        // attached yet. Attaching happens only after every asset has been bound.
        NativeAdView nativeAdView = (NativeAdView) inflater.inflate(layoutId, viewGroup, false);

        // Each asset view is found by a fixed id from AdViewIds and registered with the
        // NativeAdView, so the SDK knows which view shows which asset. The advertiser slot gets
        // the view with id adIcon.
        nativeAdView.setHeadlineView(nativeAdView.findViewById(AdViewIds.adTitleTv));
        nativeAdView.setBodyView(nativeAdView.findViewById(AdViewIds.adDescTv));
        nativeAdView.setIconView(nativeAdView.findViewById(AdViewIds.adIconImg));
        Button ctaBtn = nativeAdView.findViewById(AdViewIds.adBtn);
        nativeAdView.setCallToActionView(ctaBtn);
        View adIcon = nativeAdView.findViewById(AdViewIds.adIcon);
        nativeAdView.setAdvertiserView(adIcon);
        MediaView mediaView = nativeAdView.findViewById(AdViewIds.adMediaView);

        // A missing icon collapses its view with GONE. A missing call to action or body below uses
        // INVISIBLE instead, which keeps that slot's space in the layout.
        if (nativeAd.getIcon() == null) {
            setViewVisibility(nativeAdView.getIconView(), View.GONE);
        } else {
            setViewVisibility(nativeAdView.getIconView(), View.VISIBLE);
            setIconDrawable((ImageView) nativeAdView.getIconView(),
                    nativeAd.getIcon().getDrawable());
        }
        bindMediaView(nativeAdView, mediaView, nativeAd);
        setTextOnView(nativeAdView.getHeadlineView(), nativeAd.getHeadline());
        if (nativeAd.getCallToAction() == null) {
            setViewVisibility(nativeAdView.getCallToActionView(), View.INVISIBLE);
        } else {
            setViewVisibility(nativeAdView.getCallToActionView(), View.VISIBLE);
            setTextOnView(nativeAdView.getCallToActionView(), nativeAd.getCallToAction());
        }

        if (nativeAd.getBody() == null) {
            setViewVisibility(nativeAdView.getBodyView(), View.INVISIBLE);
        } else {
            setViewVisibility(nativeAdView.getBodyView(), View.VISIBLE);
            setTextOnView(nativeAdView.getBodyView(), nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            setViewVisibility(nativeAdView.getCallToActionView(), View.INVISIBLE);
        } else {
            setViewVisibility(nativeAdView.getCallToActionView(), View.VISIBLE);
            setTextOnView(nativeAdView.getCallToActionView(), nativeAd.getCallToAction());
        }

        // Runs after the button text is set and before setNativeAd. Only the 50 layout is changed.
        adjustCtaMargin(layoutId, nativeAd, ctaBtn);
        // setNativeAd comes after all asset views are registered and filled. The view is added to
        // the container only after that, replacing whatever the container showed.
        nativeAdView.setNativeAd(nativeAd);
        viewGroup.removeAllViews();
        viewGroup.addView(nativeAdView);
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);

    }

    @Override
    public void doShowReward(String unitId, RewardedAd rewardedAd) {

        LogUtil.i("ADSDK_AdMobAdapter", "doShowReward: " + unitId);
        // Same home-activity rule as for interstitials. On failure the rewarded ad is not put back
        // into adObjects.
        final Activity activity = getHomeActivity();
        if (activity == null) {
            notifyShowError(unitId, AdError.AdShowFail.createExtraMsgError("home activity is null"));
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                notifyAdClose(unitId, getAdRequestId(unitId), new Bundle());

            }

            @Override
            public void onAdFailedToShowFullScreenContent(
                    @NonNull com.google.android.gms.ads.AdError adError) {
                notifyShowError(unitId, getAdRequestId(unitId), AdError.AdShowFail,
                        AdmobErrors.toShowError(adError));
            }

            @Override
            public void onAdImpression() {
                notifyAdShowReceived(unitId, getAdRequestId(unitId), true);

            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(unitId, getAdRequestId(unitId), new Bundle());
            }
        });

        // The earned-reward listener is separate from the full-screen callback and reports
        // completion through onUserEarnedReward. Closing the ad reports notifyAdClose on its own,
        // whether or not a reward was earned.
        rewardedAd.show(activity, rewardItem -> onUserEarnedReward(unitId, rewardItem));
        notifyCallAdShow(unitId, getAdRequestId(unitId), false);
    }


}

/*
 * Loads and shows Fyber banner ads for the mediation layer and sets up the Fyber SDK.
 * requestBannerAd builds an ad spot with one view unit controller and sends the request. On
 * success it attaches display event listeners and hands the spot to onSpotLoaded; on failure it
 * reports the converted error and destroys the spot. showBannerSpot later binds the cached spot's
 * controller into the caller's container, and initialisation passes only a successful status to
 * the init listener.
 */
package com.minovex.adsdk.mediation.fyber;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.WebViewRendererProcessHasGoneError;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Map;

import errors.ErrorConverter;

public class FyberAdapter extends FyberMediationAdapter {

    /**
     * Routes display events of a loaded spot to the mediation callbacks under the request id it
     * was loaded with. The cast holds for spots built by requestBannerAd, whose only unit
     * controller is an InneractiveAdViewUnitController.
     */
    private void bindEventsListener(InneractiveAdSpot spot, String unitId, String requestId){
        ((InneractiveAdViewUnitController)spot.getSelectedUnitController()).setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i("ADSDK_FyberAdapter","fyber onAdImpression");
                notifyAdShowReceived(unitId,requestId,true);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i("ADSDK_FyberAdapter","fyber onAdClicked");
               notifyAdClick(unitId,requestId,new Bundle());
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdExpanded(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdResized(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot adSpot) {

            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                LogUtil.i("ADSDK_FyberAdapter","fyber onAdEnteredErrorState");
                // When the WebView renderer process is gone, the spot is destroyed before the show
                // error is reported. Other display errors only report the error, after
                // ErrorConverter translates it.
                if (adDisplayError instanceof WebViewRendererProcessHasGoneError){
                    inneractiveAdSpot.destroy();
                }
                notifyShowError(unitId,requestId, AdError.AdShowFail,ErrorConverter.fromDisplayError(adDisplayError));
            }
        });
    }

    @Override
    public void requestBannerAd(String unitId,String adRequestId, BannerSize size, Map<String, Object> extraMap) {
        InneractiveAdSpot spot=InneractiveAdSpotManager.get().createSpot();
        InneractiveAdViewUnitController unitController = new InneractiveAdViewUnitController();
        spot.addUnitController(unitController);
        InneractiveAdRequest request = new InneractiveAdRequest(unitId);
        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                LogUtil.i("ADSDK_FyberAdapter","onInneractiveSuccessfulAdRequest:"+unitId);
                // The event listener is bound before onSpotLoaded caches the spot, so impressions
                // and clicks from a later show are already routed.
                bindEventsListener(inneractiveAdSpot,unitId, adRequestId);
                onSpotLoaded(inneractiveAdSpot,unitId,adRequestId,new Bundle());
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                LogUtil.i("ADSDK_FyberAdapter","onInneractiveFailedAdRequest:"+unitId);
                AdError adError= ErrorConverter.fromErrorCode(inneractiveErrorCode);
                notifyLoadError(unitId,adRequestId,adError);
                // The failed spot is destroyed after the error is reported because it is never
                // passed to onSpotLoaded.
                inneractiveAdSpot.destroy();
            }
        });
        spot.requestAd(request);
        // The network request is reported once spot.requestAd has been called for this unit and
        // request id.
        notifyNetworkRequest(unitId,adRequestId);
    }

    @Override
    public boolean isSpotReady(Object object) {
        // Objects that are not spots count as ready. A spot is ready only when its own isReady
        // says so.
        if (object instanceof InneractiveAdSpot){
            return ((InneractiveAdSpot) object).isReady();
        }
        return true;
    }

    @Override
    public void showBannerSpot(String unitId, InneractiveAdSpot spot, ViewGroup container) {
        LogUtil.i("ADSDK_FyberAdapter","showBanner: " + unitId);
        // The container is cleared even when spot is null, so a failed show leaves it empty.
        container.removeAllViews();
        if (spot!=null) {
            ((InneractiveAdViewUnitController) spot.getSelectedUnitController()).bindView(container);
            // Binding the controller to the container is what displays the banner; the show call
            // is reported under the request id recorded for this unit.
            notifyCallAdShow(unitId,getAdRequestId(unitId),false);
        }
        else {
            notifyShowError(unitId,getAdRequestId(unitId), AdError.AdShowFail.createExtraMsgError("banner is null"),new Bundle());
        }
    }

    private static void handleInitStatus(IInitListener initListener, OnFyberMarketplaceInitializedListener.FyberInitStatus status){
        // Only the SUCCESSFULLY status reaches initListener.onSuccess. For any other status the
        // status is logged and the listener is not called.
        if (status== OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY){
            initListener.onSuccess();
            LogUtil.i("ADSDK_FyberAdapter","fyber  init success");
        }else {
            LogUtil.i("ADSDK_FyberAdapter","fyber  init fail "+status);
        }
    }

    @Override
    public void initSdk(Application context, String appId, Map<String, Object> mediationConfig, IInitListener initListener) {
        // The initialize status callback goes straight to handleInitStatus. The settings that
        // follow are applied right after initialize is called: log level DEBUG when
        // BaseMinovexAd.isShowLog() is true and ERROR otherwise, GDPR and LGPD consent of true, a
        // fixed US privacy string, and video mute following AdMute.isMuteAd().
        InneractiveAdManager.initialize(getApplicationCtx(),appId,status -> handleInitStatus(initListener,status));
        InneractiveAdManager.setLogLevel(BaseMinovexAd.isShowLog()? Log.DEBUG:Log.ERROR);
        InneractiveAdManager.setGdprConsent(true);
        InneractiveAdManager.setUSPrivacyString("1YNN");
        InneractiveAdManager.setLgpdConsent(true);
        InneractiveAdManager.setMuteVideo(AdMute.isMuteAd());

    }

    @Override
    public String getPlatform() {
        return Platform.FYBER.getName();
    }

    @Override
    public String getPlatformVersion() {
        return "8.3.5.62000";
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on every call. It holds activity class names from Google Play
        // services and from the Fyber SDK's activities package.
        HashSet<String> set=new HashSet<>();
        set.add("com.google.android.gms.common.api.GoogleApiActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        set.add("com.fyber.inneractive.sdk.activities.InternalStoreWebpageActivity");
        set.add("com.fyber.inneractive.sdk.activities.FyberReportAdActivity");
        return set;
    }
}

/*
 * Abstract base for native ad loaders that keeps the display container through a weak reference
 * and renders the selected ad into it. getAdToShow records the container, takes an ad from
 * getValidAd, reports the bid, calls the subclass's renderNativeAd, and marks the ad as shown 2000
 * ms later. When rendering throws, the ad is closed with a show-failure error and null is
 * returned. destroy clears the container's views. The host activity's destroy callback triggers
 * destroy only when that activity is the container's.
 */
package app.nativead;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.TrackingContext;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.ThreadUtils;

import java.lang.ref.WeakReference;

import ad.mediation.loader.AdEventType;

import ads.base.BaseLoadStrategy;

import ads.core.AdUnitInfo;

import app.mediation.MediationManager;

public abstract class NativeAdView2 extends BaseLoadStrategy
{
    /**
     * Held weakly so this loader does not keep the view hierarchy alive; destroy clears it.
     */
    private WeakReference<ViewGroup> containerRef;

    public NativeAdView2(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Unwraps at most one ContextWrapper level. A context that is neither an Activity nor a
     * ContextWrapper raises a ClassCastException, which is caught here and gives null.
     */
    private Activity getActivity() {
        try {
            View container = this.getContainer();
            if (container == null) {
                return null;
            } else if (container.getContext() instanceof Activity) {
                return (Activity)container.getContext();
            } else {
                return ((ContextWrapper)container.getContext()).getBaseContext() instanceof Activity ? (Activity)((ContextWrapper)container.getContext()).getBaseContext() : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isSameActivity(Activity activity) {
        // With no container this compares against null, so a non-null activity never matches.
        return activity == this.getActivity();
    }

    private void trackShow(AdUnitInfo info) {
        this.updateStatus(info.getMediationId(), AdEventType.NATIVE_SHOW);
    }

    @Override
    public AdUnitInfo getAdToShow(ViewGroup container) {
        // The reference is replaced only when a different container is passed in.
        if (this.getContainer() != container) {
            this.containerRef = new WeakReference(container);
        }

        AdUnitInfo info = this.getValidAd();
        if (info == null) {
            return null;
        } else {
            // The adapter is null if the mediation was never loaded. NativeAdLoader then throws
            // while rendering, and the catch below closes the ad.
            CosmosAdapter adapter = MediationManager.getInstance().getAdapter(info.getMediation());
            AdUnitInfo data = null;

            try {
                this.notifyBidResult(info);
                data = this.renderNativeAd(this.getContainer(), adapter, info);
            } catch (Throwable e) {
                e.printStackTrace();
                this.closeAdWithError(info.getMediationId(), AdError.AdShowFail.createExtraMsgError(e.getMessage()));
                return null;
            }

            // Show is tracked 2000 ms after a successful render.
            ThreadUtils.runOnUiThreadDelay(() -> {
                this.trackShow(info);
            }, 2000L);
            return data;
        }
    }

    protected ViewGroup getContainer() {
        // Null when no container was set, after destroy, or after the view has been
        // garbage-collected.
        return this.containerRef != null && this.containerRef.get() != null ? (ViewGroup)this.containerRef.get() : null;
    }

    protected abstract AdUnitInfo renderNativeAd(ViewGroup container, CosmosAdapter adapter, AdUnitInfo info);

    @Override
    public void destroy() {
        super.destroy();
        // Views are removed only while the container is still reachable.
        if (this.getContainer() != null) {
            this.getContainer().removeAllViews();
            this.containerRef = null;
        }

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        if (this.isSameActivity(activity)) {
            this.destroy();
        }

    }

    @Override
    public void onLoadError(String adUnitId, TrackingContext brief, AdError error) {
        super.onLoadError(adUnitId, brief, error);
        // LOAD_ERROR status is recorded only for errors that allow a retry.
        if (error.supportRetry()) {
            this.updateStatus(adUnitId, AdEventType.LOAD_ERROR);
        }

    }
}

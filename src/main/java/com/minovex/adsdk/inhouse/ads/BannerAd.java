/*
 * Public banner ad handle that forwards each call to a BannerAdImpl built from the pid and banner
 * size. destroyAd releases and clears that delegate, so every later call is skipped, returns false
 * or null, or reports a failure to the listener passed in. Only the load and show listener setters
 * report the destroyed state; the expired and revenue setters ignore it.
 */
package com.minovex.adsdk.inhouse.ads;

import android.view.ViewGroup;

import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;
import com.minovex.adsdk.inhouse.ads.listener.OnPaidRevenueListener;
import com.minovex.adsdk.inhouse.mediation.BannerSize;

import impl.BannerAdImpl;

/**
 *  Banner ad
 */
public class BannerAd {
    private BannerAdImpl bannerAdImpl;

    public BannerAd(String pid, BannerSize bannerSize) {
        bannerAdImpl = new BannerAdImpl(pid, bannerSize);
    }

    /**
     * Destroys the delegate only once, because the cleared reference turns any later call into a
     * no-op.
     */
    public void destroyAd() {
        if (bannerAdImpl == null) {
            return;
        }

        bannerAdImpl.destroy();
        bannerAdImpl = null;
    }

    public LiteAd getLiteAd() {
        if (bannerAdImpl == null) {
            return null;
        }

        return bannerAdImpl.getLiteAd();
    }

    public boolean isReady() {
        if (bannerAdImpl == null) {
            return false;
        }

        return bannerAdImpl.isReady();
    }

    public void loadAd(String ruleId) {
        if (bannerAdImpl == null) {
            return;
        }

        bannerAdImpl.loadAd(ruleId);
    }

    public void setAdExpiredListener(OnAdExpiredListener listener) {
        if (bannerAdImpl == null) {
            return;
        }

        bannerAdImpl.setAdExpiredListener(listener);
    }

    /**
     * The listener is not kept after destroy. It immediately receives onAdLoadFailed with 20005
     * inside this call.
     */
    public void setAdLoadListener(OnAdLoadListener listener) {
        if (bannerAdImpl == null) {
            if (listener != null) {
                listener.onAdLoadFailed(20005, "Ad has destroy");
            }
            return;
        }
        bannerAdImpl.setAdLoadListener(listener);
    }

    /**
     * Silently dropped after destroy, so a revenue listener set late receives nothing.
     */
    public void setAdRevenueListener(OnPaidRevenueListener listener) {
        if (bannerAdImpl == null) {
            return;
        }

        bannerAdImpl.setAdRevenueListener(listener);
    }

    /**
     * After destroy, onAdShowError with code 30001 fires synchronously and the listener is
     * discarded.
     */
    public void setAdShowListener(OnAdShowListener listener) {
        if (bannerAdImpl == null) {
            if (listener != null) {
                listener.onAdShowError(new SDKError(30001, "Ad has destroy"));
            }
            return;
        }
        bannerAdImpl.setAdShowListener(listener);
    }

    /**
     * The container and refresh time go straight to BannerAdImpl; this wrapper makes no check on
     * either, and after destroy the call is dropped without a callback.
     */
    public void showAd(ViewGroup viewGroup, int refreshTimeMills) {
        if (bannerAdImpl == null) {
            return;
        }

        bannerAdImpl.showAd(viewGroup, refreshTimeMills);
    }
}

/*
 * Public app open ad handle that forwards each call to an AppOpenAdImpl created for the given pid.
 * destroyAd drops that delegate. After that, each method does nothing, returns false or null, or
 * reports a failure to the listener it receives.
 */
package com.minovex.adsdk.inhouse.ads;

import android.app.Activity;

import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;

import impl.AppOpenAdImpl;

/**
 * App open ad
 */
public class AppOpenAd {

    private AppOpenAdImpl appOpenAdImpl;

    public AppOpenAd(String pid) {
        appOpenAdImpl = new AppOpenAdImpl(pid);
    }

    /**
     * Destroys the delegate and clears the reference, so a second call does nothing and this
     * object cannot load again.
     */
    public void destroyAd() {
        if (appOpenAdImpl == null) {
            return;
        }

        appOpenAdImpl.destroy();
        appOpenAdImpl = null;
    }


    public LiteAd getLiteAd() {
        if (appOpenAdImpl == null) {
            return null;
        }

        return appOpenAdImpl.getLiteAd();
    }

    public boolean isReady() {
        if (appOpenAdImpl == null) {
            return false;
        }

        return appOpenAdImpl.isReady();
    }

    public void loadAd(String ruleId) {
        if (appOpenAdImpl == null) {
            return;
        }

        appOpenAdImpl.loadAd(ruleId);
    }

    /**
     * Ignored without notice after destroy, unlike the load and show listener setters.
     */
    public void setAdExpiredListener(OnAdExpiredListener listener) {
        if (appOpenAdImpl == null) {
            return;
        }

        appOpenAdImpl.setAdExpiredListener(listener);
    }

    /**
     * After destroy the listener is not stored. It is called once, at once and on the caller's
     * thread, with code 20005.
     */
    public void setAdLoadListener(OnAdLoadListener listener) {
        if (appOpenAdImpl == null) {
            if (listener != null) {
                listener.onAdLoadFailed(20005, "Ad has destroy");
            }
            return;
        }
        appOpenAdImpl.setAdLoadListener(listener);
    }


    /**
     * After destroy the listener gets an SDKError with code 30001 during this call and is then
     * dropped.
     */
    public void setAdShowListener(OnAdShowListener listener) {
        if (appOpenAdImpl == null) {
            if (listener != null) {
                listener.onAdShowError(new SDKError(30001, "Ad has destroy"));
            }

            return;
        }
        appOpenAdImpl.setAdShowListener(listener);
    }

    public void showAd(Activity activity) {
        if (appOpenAdImpl == null) {
            return;
        }

        appOpenAdImpl.showAd(activity);
    }
}

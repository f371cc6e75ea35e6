/*
 * Public native ad handle that forwards each call to a NativeAdImpl created for the given pid.
 * After destroyAd clears the delegate, loads and shows are ignored, isReady returns false and
 * getLiteAd returns null. Setting a load or show listener then reports failure to it at once.
 */
package com.minovex.adsdk.inhouse.ads;

import android.view.ViewGroup;

import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;

import impl.NativeAdImpl;

/**
 * The native ad
 */
public class NativeAd {
  private NativeAdImpl nativeAdImpl;

  public NativeAd(String pid) {
    nativeAdImpl = new NativeAdImpl(pid);
  }

  /**
   * A repeated call finds the reference already null and returns.
   */
  public void destroyAd() {
    if (nativeAdImpl == null) {
      return;
    }

    nativeAdImpl.destroy();
    nativeAdImpl = null;
  }

  public LiteAd getLiteAd() {
    if (nativeAdImpl == null) {
      return null;
    }

    return nativeAdImpl.getLiteAd();
  }

  public boolean isReady() {
    if (nativeAdImpl == null) {
      return false;
    }

    return nativeAdImpl.isReady();
  }

  public void loadAd(String ruleId) {
    if (nativeAdImpl == null) {
      return;
    }

    nativeAdImpl.loadAd(ruleId);
  }

  public void setAdExpiredListener(OnAdExpiredListener listener) {
    if (nativeAdImpl == null) {
      return;
    }

    nativeAdImpl.setAdExpiredListener(listener);
  }

  /**
   * After destroy the listener is invoked once with 20005 during this call and never stored.
   */
  public void setAdLoadListener(OnAdLoadListener listener) {
    if (nativeAdImpl == null) {
      if (listener != null) {
        listener.onAdLoadFailed(20005, "Ad has destroy");
      }
      return;
    }

    nativeAdImpl.setAdLoadListener(listener);
  }

  public void setAdShowListener(OnAdShowListener listener) {
    if (nativeAdImpl == null) {
      if (listener != null) {
        listener.onAdShowError(new SDKError(30001, "Ad has destroy"));
      }
      return;
    }

    nativeAdImpl.setAdShowListener(listener);
  }

  /**
   * The container and refresh time pass through unchanged. After destroy the call is ignored and
   * no listener is told.
   */
  public void showAd(ViewGroup nativeViewContainer, int refreshTimeMills) {
    if (nativeAdImpl == null) {
      return;
    }

    nativeAdImpl.showAd(nativeViewContainer, refreshTimeMills);
  }
}

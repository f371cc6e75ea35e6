/*
 * Public interstitial ad handle that forwards each call to an InterstitialAdImpl created for the
 * given pid. Once destroyAd clears the delegate, loads and shows are ignored, isReady returns
 * false and getLiteAd returns null. Setting a load or show listener after that reports failure
 * codes 20005 or 30001 to it straight away.
 */
package com.minovex.adsdk.inhouse.ads;

import android.app.Activity;

import com.minovex.adsdk.inhouse.SDKError;
import com.minovex.adsdk.inhouse.ads.listener.OnAdExpiredListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdLoadListener;
import com.minovex.adsdk.inhouse.ads.listener.OnAdShowListener;
import com.minovex.adsdk.inhouse.ads.listener.OnPaidRevenueListener;

import impl.AdImpl;
import impl.InterstitialAdImpl;

/**
 * The interstitial ad
 */
public class InterstitialAd {
  /**
   * Declared as AdImpl but built as an InterstitialAdImpl, so only methods available on AdImpl are
   * called here.
   */
  private AdImpl interstitialAdImpl;

  public InterstitialAd(String pid) {
    interstitialAdImpl = new InterstitialAdImpl(pid);
  }

  /**
   * Clearing the field after destroy is what makes every other method fall back to its destroyed
   * branch.
   */
  public void destroyAd() {
    if (interstitialAdImpl == null) {
      return;
    }

    interstitialAdImpl.destroy();
    interstitialAdImpl = null;
  }

  public LiteAd getLiteAd() {
    if (interstitialAdImpl == null) {
      return null;
    }

    return interstitialAdImpl.getLiteAd();
  }

  public boolean isReady() {
    if (interstitialAdImpl == null) {
      return false;
    }

    return interstitialAdImpl.isReady();
  }

  public void loadAd(String ruleId) {
    if (interstitialAdImpl == null) {
      return;
    }

    interstitialAdImpl.loadAd(ruleId);
  }

  public void setAdExpiredListener(OnAdExpiredListener listener) {
    if (interstitialAdImpl == null) {
      return;
    }

    interstitialAdImpl.setAdExpiredListener(listener);
  }

  /**
   * After destroy the listener is called immediately with 20005 instead of being registered.
   */
  public void setAdLoadListener(OnAdLoadListener listener) {
    if (interstitialAdImpl == null) {
      if (listener != null) {
        listener.onAdLoadFailed(20005, "Ad has destroy");
      }
      return;
    }

    interstitialAdImpl.setAdLoadListener(listener);
  }

  /**
   * No callback and no registration after destroy.
   */
  public void setAdRevenueListener(OnPaidRevenueListener listener) {
    if (interstitialAdImpl == null) {
      return;
    }

    interstitialAdImpl.setAdRevenueListener(listener);
  }

  /**
   * After destroy the listener receives an SDKError with 30001 right away and is not kept.
   */
  public void setAdShowListener(OnAdShowListener listener) {
    if (interstitialAdImpl == null) {
      if (listener != null) {
        listener.onAdShowError(new SDKError(30001, "Ad has destroy"));
      }
      return;
    }

    interstitialAdImpl.setAdShowListener(listener);
  }

  public void showAd(Activity activity) {
    if (interstitialAdImpl == null) {
      return;
    }

    interstitialAdImpl.showAd(activity);
  }
}

/*
 * Ad event callbacks with empty default bodies, so subclasses override only the events they
 * handle.
 */
package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

public class IADListener {

    public void onADLoaded(String adUnitId) {
    }

    /**
     * Carries the failing ad unit id together with its AdError.
     */
    public void onError(String adUnitId, AdError error) {
    }

    public void onADWillShow(String adUnitId) {
    }

    public void onADClose(String adUnitId) {
    }

    public void onADClick(String adUnitId) {
    }

    public void onRewardedVideoCompleted(String adUnitId) {
    }
}

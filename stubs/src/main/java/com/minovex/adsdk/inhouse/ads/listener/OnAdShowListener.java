// Stand-in for the in-house ad engine's show listener (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads.listener;

import com.minovex.adsdk.inhouse.SDKError;

public interface OnAdShowListener {
    void onAdImpression();

    void onAdClicked();

    void onAdClosed();

    void onAdShowError(SDKError reason);
}

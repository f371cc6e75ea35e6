// Stand-in for the in-house ad engine's load listener (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads.listener;

import com.minovex.adsdk.inhouse.ads.LiteAd;

public interface OnAdLoadListener {
    void onAdLoaded(LiteAd ad);

    void onAdLoadFailed(int code, String message);
}

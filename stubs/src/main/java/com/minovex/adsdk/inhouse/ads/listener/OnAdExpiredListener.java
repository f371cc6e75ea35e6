// Stand-in for the in-house ad engine's expiry listener (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads.listener;

import com.minovex.adsdk.inhouse.ads.LiteAd;

public interface OnAdExpiredListener {
    void onAdExpired(LiteAd ad);
}

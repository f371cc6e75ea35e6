// Stand-in for the in-house ad engine's rewarded listener (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads.listener;

import com.minovex.adsdk.inhouse.ads.RewardItem;

public interface OnRewardedAdShowListener extends OnAdShowListener {
    void onUserRewarded(RewardItem reward);
}

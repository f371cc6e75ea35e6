// Stand-in for the in-house ad engine's revenue listener (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads.listener;

import com.minovex.adsdk.inhouse.ads.AdRevenue;

public interface OnPaidRevenueListener {
    void onAdRevenuePaid(AdRevenue revenue);
}

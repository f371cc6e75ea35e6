// Stand-in for the in-house ad engine's filled ad (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads;

import com.minovex.adsdk.inhouse.core.AdType;
import com.minovex.adsdk.inhouse.core.Platform;

public interface LiteAd {
    Platform getPlatform();

    String getPaymentNetwork();

    String getAdUnitId();

    String getCreativeId();

    String getIdType();

    AdType getAdType();

    AdRevenue getAdRevenue();

    long getCachedSystemClockTime();

    int getWfHitIndex();

    String getOriginalPlanId();

    String getOriginalStrategyId();

    String getOriginalDomainId();

    String getOriginalPlanGroupId();

    String getOriginalPlanGroupConditionId();
}

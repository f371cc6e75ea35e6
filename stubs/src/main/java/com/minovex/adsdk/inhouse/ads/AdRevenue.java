// Stand-in for the in-house ad engine's revenue (see com.minovex.adsdk.inhouse.LiteAdSDK).
package com.minovex.adsdk.inhouse.ads;

public interface AdRevenue {
    double getValue();

    String getCurrencyCode();

    int getPrecisionType();
}

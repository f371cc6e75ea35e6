package com.minovex.adsdk.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Play services, read once and kept; "" when it cannot be read.
 */
public class AdGaid {
    private static final AdGaid instance = new AdGaid();
    private volatile String gaid;

    public static AdGaid getInstance() {
        return instance;
    }

    public String getGaid(Context context) {
        if (gaid == null) {
            try {
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Throwable e) {
                return "";
            }
        }
        return gaid == null ? "" : gaid;
    }
}

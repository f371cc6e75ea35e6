package com.minovex.adsdk.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/** The ad SDK's own id for this install: made once and kept in its preferences. */
public class AdUuid {
    private static final AdUuid instance = new AdUuid();

    public static AdUuid get() {
        return instance;
    }

    public synchronized String getUuid(Context context) {
        SharedProxy prefs = SharedProxy.getAdSdkSharedProxy(context);
        String uuid = prefs.getString("ad_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.setString("ad_uuid", uuid);
        }
        return uuid;
    }
}

package com.minovex.adsdk.common;

import android.content.Context;

import app.ui.GoogleAdIdProvider;

/** The ad SDK's id for this install: the kit's own install uuid. */
public class AdUuid {
    private static final AdUuid instance = new AdUuid();

    public static AdUuid get() {
        return instance;
    }

    public String getUuid(Context context) {
        return GoogleAdIdProvider.getUuid(context);
    }
}

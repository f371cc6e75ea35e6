package com.minovex.adsdk.common;

import com.minovex.adsdk.common.util.AdError;

/** Hears whether an SDK or adapter started. */
public interface IInitListener {
    void onSuccess();

    void onError(AdError error);
}

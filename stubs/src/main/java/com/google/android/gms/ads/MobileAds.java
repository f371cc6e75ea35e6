// Stand-in for Google Mobile Ads, an ad service that cannot be had here: its ad inspector (a debug
// screen of the SDK) is only announced, and closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnAdInspectorClosedListener {
        void onAdInspectorClosed(Object error);
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        System.out.println("AdMob ad inspector opened");
        listener.onAdInspectorClosed(null);
    }
}

package com.minovex.adsdk.mediation.admobmediation;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * The AdMob mediation's entry: only its ad inspector. No AdMob adapter is built (the present admob
 * pair is of the older adapter family), so MediationManager finds no CosmosAdapter under this name
 * and leaves AdMob units without an adapter, as it does when the class is absent.
 */
public class AdmobAdapter {
    public static void openDebugView(Activity activity) {
        MobileAds.openAdInspector(activity, error -> {
        });
    }
}

// Stand-in for Google Identity sign-in (play-services-auth), a sign-in service that cannot be had
// here: One Tap hands back the Google ID token that the account picker put in its result, and
// signs in no real account. See README "Stand-ins".
package com.google.android.gms.common;

import android.content.Context;

/** Play services are taken as present, so the sign-in stand-in can run. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

// Stand-in for Google Identity sign-in (play-services-auth), a sign-in service that cannot be had
// here: One Tap hands back the Google ID token that the account picker put in its result, and
// signs in no real account. See README "Stand-ins".
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public class Identity {
    public static SignInClient getSignInClient(Context context) {
        return new SignInClient(context);
    }
}

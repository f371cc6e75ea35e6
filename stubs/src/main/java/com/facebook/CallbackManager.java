// Stand-in for Facebook Login (com.facebook.android:facebook-login), a sign-in service that cannot be
// had here: the login screen answers with the access token the player picked, and signs in no real
// account. See README "Stand-ins".
package com.facebook;

import android.content.Intent;

/** Hands the login screen's activity result to the registered callback. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Results();
        }
    }
}

// Stand-in for Facebook Login (com.facebook.android:facebook-login), a sign-in service that cannot be
// had here: the login screen answers with the access token the player picked, and signs in no real
// account. See README "Stand-ins".
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}

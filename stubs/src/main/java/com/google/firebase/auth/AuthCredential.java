// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

/** A provider's proof of sign-in: the provider id and the token it gave. */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}

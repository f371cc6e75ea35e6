// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}

// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}

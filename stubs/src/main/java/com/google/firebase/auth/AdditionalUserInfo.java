// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

public class AdditionalUserInfo {
    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isNewUser() {
        return newUser;
    }
}

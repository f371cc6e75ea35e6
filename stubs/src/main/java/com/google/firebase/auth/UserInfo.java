// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getProviderId();

    String getUid();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}

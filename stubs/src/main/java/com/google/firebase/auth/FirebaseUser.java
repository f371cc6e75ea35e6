// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An account of the in-process store: its uid and the providers linked to it. Its ID token is
 * "idtoken." + uid, which the login server stand-in accepts.
 */
public class FirebaseUser {
    final String uid;
    /** Provider id ("google.com") to the provider's own account id. */
    final Map<String, String> providers = new LinkedHashMap<>();
    boolean deleted;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (Map.Entry<String, String> provider : providers.entrySet()) {
            data.add(new UserInfo() {
                public String getProviderId() { return provider.getKey(); }
                public String getUid() { return provider.getValue(); }
                public String getDisplayName() { return null; }
                public String getEmail() { return null; }
                public Uri getPhotoUrl() { return null; }
            });
        }
        return data;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("idtoken." + uid));
    }

    public Task<Void> reload() {
        return deleted ? Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "no user record"))
                : Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (providers.containsKey(credential.provider)) {
            return Tasks.forException(new com.google.firebase.FirebaseException("User has already been linked to the given provider."));
        }
        FirebaseUser owner = FirebaseAuth.getInstance().owner(credential);
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "credential in use", null));
        }
        providers.put(credential.provider, credential.token);
        return Tasks.forResult(new AuthResult(this, false));
    }

    public Task<AuthResult> unlink(String provider) {
        if (providers.remove(provider) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_NO_SUCH_PROVIDER", "provider not linked"));
        }
        return Tasks.forResult(new AuthResult(this, false));
    }
}

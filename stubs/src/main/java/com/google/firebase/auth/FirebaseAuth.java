// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine cannot
// reach: an in-process account store that signs in no real account. See README "Stand-ins".
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-process account store. A credential signs in the account that holds it, or a new one; a
 * custom token "custom.&lt;id&gt;" (the token server stand-in's) signs in account "custom:&lt;id&gt;".
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<FirebaseUser> users = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    synchronized FirebaseUser owner(AuthCredential credential) {
        for (FirebaseUser user : users) {
            if (credential.token.equals(user.providers.get(credential.provider))) {
                return user;
            }
        }
        return null;
    }

    synchronized void remove(FirebaseUser user) {
        users.remove(user);
        user.deleted = true;
        if (currentUser == user) {
            currentUser = null;
        }
    }

    /** The project's console deletes an account: a device keeps its signed-in copy until it reloads it. */
    public static void deleteAccountOnServer(String uid) {
        synchronized (instance) {
            for (FirebaseUser user : instance.users) {
                user.deleted = user.uid.equals(uid);
            }
            instance.users.removeIf(user -> user.deleted);
        }
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "empty token"));
        }
        FirebaseUser user = owner(credential);
        boolean isNew = user == null;
        if (isNew) {
            user = new FirebaseUser(credential.provider.replace(".com", "") + ":" + credential.token);
            user.providers.put(credential.provider, credential.token);
            users.add(user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, isNew));
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || !token.startsWith("custom.")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CUSTOM_TOKEN", "bad custom token"));
        }
        String uid = "custom:" + token.substring("custom.".length());
        for (FirebaseUser user : users) {
            if (user.uid.equals(uid)) {
                currentUser = user;
                return Tasks.forResult(new AuthResult(user, false));
            }
        }
        currentUser = new FirebaseUser(uid);
        users.add(currentUser);
        return Tasks.forResult(new AuthResult(currentUser, true));
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return Tasks.forResult(new SignInMethodQueryResult(new ArrayList<>()));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}

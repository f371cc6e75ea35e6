// Stand-in for Facebook Login (com.facebook.android:facebook-login), a sign-in service that cannot be
// had here: the login screen answers with the access token the player picked, and signs in no real
// account. See README "Stand-ins".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The login screen is started for result (request code 64206); it answers RESULT_OK with the
 * extra "access_token", or RESULT_CANCELED.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final LoginManager instance = new LoginManager();
    private final Set<String> askedPermissions = new HashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        askedPermissions.clear();
        askedPermissions.addAll(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN).setPackage(activity.getPackageName()), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Results) callbackManager).callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The CallbackManager: it turns the login screen's answer into the callback's outcome. */
    public static class Results implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return false;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException("login screen gave no access token"));
            } else {
                AccessToken accessToken = new AccessToken(token, instance.askedPermissions,
                        System.currentTimeMillis() + 60L * 60 * 1000);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
            return true;
        }
    }
}

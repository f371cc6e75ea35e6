/*
 * Facebook sign-in for a Firebase-backed auth layer. login and startSignIn obtain a Facebook
 * access token through LoginManager, turn it into a Firebase Facebook credential, and hand it to
 * FirebaseAuthLogin to sign in or to link. onPrepare revokes the app's Facebook permissions with a
 * Graph DELETE on /me/permissions and then deletes the Firebase user, while onLoginCompleted
 * unlinks facebook.com. Login results reach the registered FacebookCallback only after the host
 * forwards activity results into onActivityResult. Failures are reported as AuthError codes 2000
 * (SDK error), 2001 (empty token), 2002 (cancel) or 3002 (expired or invalid token).
 */
package com.drarania.auth.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.drarania.auth.result.AuthError;

import app.auth2.AuthProvider;
import app.auth2.AuthType;

import auth.core.AuthLog;

import auth.firebase.FirebaseAuthLogin;

import auth.track.AuthManager;
import auth.track.LoginTiming;

import java.util.ArrayList;
import java.util.List;

import callback.AuthCallback;
import callback.LoginCallback;
import callback.SuccessCallback;

public class LxFacebookAuthProvider extends AuthProvider {

    /**
     * Receives the activity results forwarded by onActivityResult and dispatches them to the
     * callback registered in loginWithReadPermissions.
     */
    private final CallbackManager callbackManager;
    private final LoginManager loginManager;
    /**
     * Read permissions requested on every login, fixed at construction.
     */
    private final List<String> permissions;

    public LxFacebookAuthProvider() {

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();


        // A non-empty list from AuthManager is used as the permission list, and the list is
        // fetched twice. A null or empty list falls back to public_profile and email.
        if (null != AuthManager.getSupportedProviders() && !AuthManager.getSupportedProviders().isEmpty()) {
            permissions = AuthManager.getSupportedProviders();
        } else {
            permissions = new ArrayList<String>() {{
                add("public_profile");
                add("email");
            }};
        }
    }

    /**
     * Refreshes the token asynchronously before revoking. Only a refreshed token that is non-null
     * and unexpired leads to the Graph DELETE and then the Firebase user deletion.
     */
    private void refreshTokenAndDeleteUser(@NonNull final SuccessCallback listen, @NonNull AuthCallback failListen) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(@Nullable AccessToken accessToken) {
                if (null != accessToken && !accessToken.isExpired()) {
                    // The Graph callback ignores the response, so the Firebase user is deleted
                    // even if revoking the permissions failed.
                    GraphRequest graphRequest = new GraphRequest(accessToken, "/me/permissions", null, HttpMethod.DELETE, response -> FirebaseAuthLogin.deleteUser(listen, failListen)
                    );
                    graphRequest.executeAsync();
                } else {
                    AuthLog.logVerbose("accessToken is null or expired");
                    failListen.onFailed(new AuthError(3002, "accessToken is null or expired"));
                    loginManager.logOut();

                }
            }

            @Override
            public void OnTokenRefreshFailed(@Nullable FacebookException exception) {
                // The message is built by concatenation, so a null exception gives the text
                // "null".
                failListen.onFailed(new AuthError(3002, "" + exception));
            }
        });

    }


    @Override
    public void onPrepare(@NonNull SuccessCallback listen, @NonNull AuthCallback failListen) {
        AuthLog.logDebug("facebook delete user");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Use the current token if it is still valid; otherwise fail and log out
        if (null != accessToken && !accessToken.isExpired()) {
            // Only a graph domain equal to "facebook" goes through the refresh path. Any other
            // domain revokes with the current token as is.
            String graphDomain = accessToken.getGraphDomain();
            AuthLog.logDebug("facebook graph: " + graphDomain);
            if (TextUtils.equals(graphDomain, "facebook")) {
                refreshTokenAndDeleteUser(listen, failListen);
                return;
            }

            // Same revoke-then-delete chain as the refresh path, run with the current token.
            GraphRequest graphRequest = new GraphRequest(accessToken, "/me/permissions", null, HttpMethod.DELETE, response -> {
                        AuthLog.logDebug("facebook GraphRequest: " + graphDomain);
                        FirebaseAuthLogin.deleteUser(listen, failListen);
                    }
            );


            graphRequest.executeAsync();

        } else {
            AuthLog.logVerbose("accessToken is null or expired");
            failListen.onFailed(new AuthError(3002, "accessToken is null or expired"));
            // Logging out drops the stale Facebook session after reporting 3002.
            loginManager.logOut();
        }
    }


    @Override
    public String getProviderId() {
        return AuthType.FACEBOOK.getName();
    }

    @Override
    public void startSignIn(@NonNull Activity context, @NonNull SuccessCallback successListen, @NonNull AuthCallback failListen, int signType) {
        // signType is ignored, and linking always uses the read-permission login.
        AuthLog.logVerbose("facebook link");
        AuthLog.logError("The specified type is not supported. The default scheme will be automatically adopted.");
        // The Facebook token is wrapped as a Firebase credential and linked to the current
        // Firebase user instead of signing in.
        this.loginWithReadPermissions(context, token -> FirebaseAuthLogin.linkCredential(FacebookAuthProvider.getCredential(token), successListen, failListen), failListen);
    }


    @Override
    public void handleResult(@NonNull Activity activity, @NonNull final LoginCallback callback, @NonNull LoginTiming timing, int signType) {
        AuthLog.logVerbose("facebook login");
        AuthLog.logError("The specified type is not supported. The default scheme will be automatically adopted.");
        // signType is ignored here as well.
        this.login(activity, callback, timing);
    }

    @Override
    public void onLogout() {
        AuthLog.logDebug("facebook logout");
        loginManager.logOut();
        // Signs out of the Facebook SDK first and then out of Firebase.
        FirebaseAuthLogin.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        AuthLog.logVerbose("onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Without this forwarding, the FacebookCallback registered in loginWithReadPermissions
        // never receives the result.
        callbackManager.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onLoginCompleted(@NonNull SuccessCallback successListen, @NonNull AuthCallback failListen) {
        // Removes the facebook.com provider from the current Firebase user.
        FirebaseAuthLogin.unlinkProvider("facebook.com", successListen, failListen);
    }

    /**
     * The provider time is stamped on both success and failure, so timing marks when the Facebook
     * step ended, before Firebase sign-in starts.
     */
    public void login(@NonNull Activity context, @NonNull final LoginCallback callback, @NonNull final LoginTiming timing) {
        AuthLog.logVerbose("facebook login");
        //1.facebook authorize
        loginWithReadPermissions(context, token ->
        // facebook login success, and get the facebook token
        {
            // 2.get the firebase credential
            timing.setProviderTime(System.currentTimeMillis());
            FirebaseAuthLogin.signInWithCredential2(FacebookAuthProvider.getCredential(token), callback, timing);
        }, new AuthCallback() {
            @Override
            public void onFailed(AuthError error) {
                timing.setProviderTime(System.currentTimeMillis());
                callback.onLoginFailed(error, timing);
            }
        });

    }

    /**
     * Launches the Facebook login UI and then registers the result callback on the shared
     * callbackManager. The result arrives later through onActivityResult, and only a valid,
     * non-empty token reaches the TokenCallback.
     */
    private void loginWithReadPermissions(Activity context, final TokenCallback callback, final AuthCallback listen) {
        loginManager.logInWithReadPermissions(context, permissions);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AuthLog.logVerbose("facebook login success");
                AccessToken accessToken = loginResult.getAccessToken();
                // A freshly returned but expired token is reported as 3002 and never passed on.
                if (accessToken.isExpired()) {
                    listen.onFailed(new AuthError(3002, "token is expired"));
                    return;
                }

                AuthLog.logVerbose("facebook login success permission = " + accessToken.getPermissions());
                String imgGoogleToken = accessToken.getToken();
                if (TextUtils.isEmpty(imgGoogleToken)) {
                    listen.onFailed(new AuthError(2001, "token is empty"));
                    return;
                }

                callback.onTokenReceived(imgGoogleToken);
            }

            @Override
            public void onCancel() {
                AuthLog.logVerbose("facebook login cancel");
                listen.onFailed(new AuthError(2002, "facebook login cancel"));
            }

            @Override
            public void onError(@NonNull FacebookException exception) {
                AuthLog.logVerbose("facebook login error. " + exception);
                listen.onFailed(new AuthError(2000, exception + ""));
                // Logs out only on authorization failures, so the next attempt does not reuse the
                // rejected session.
                if (exception instanceof FacebookAuthorizationException) {
                    loginManager.logOut();
                }
            }
        });
    }

    /**
     * Lets login and linking share the Facebook authorization step and differ only in what they do
     * with the token.
     */
    interface TokenCallback {
        void onTokenReceived(@NonNull String token);
    }

}

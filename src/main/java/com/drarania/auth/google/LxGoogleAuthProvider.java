/*
 * Google sign-in through One Tap (Identity SignInClient). login and startSignIn store their
 * callbacks and a pending action, then launch the One Tap UI with request code 2018. The flow
 * continues when the host forwards that activity result to onActivityResult. The credential's
 * Google ID token becomes a Firebase credential, which is signed in or linked depending on
 * pendingAction, and notifyError routes failures by the same field. Because this state lives in
 * fields, one instance tracks one flow at a time, and login or startSignIn must set pendingAction
 * before any result or error arrives.
 */
package com.drarania.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.drarania.auth.result.AuthError;

import app.auth2.AuthProvider;
import app.auth2.AuthType;

import auth.core.AuthLog;

import auth.firebase.FirebaseAuthLogin;

import auth.track.AuthManager;
import auth.track.LoginTiming;

import callback.AuthCallback;
import callback.LoginCallback;
import callback.SuccessCallback;

public class LxGoogleAuthProvider extends AuthProvider {
    private final SignInClient signInClient;
    /**
     * onActivityResult uses this code to recognize the One Tap result and ignores every other
     * code.
     */
    private final int signInRequestCode = 2018;
    /**
     * Selects both the action taken with a credential and which callbacks receive errors. The
     * latest call to login or startSignIn wins.
     */
    private AuthAction pendingAction;
    /**
     * Login state set by login and read when the credential or an error arrives.
     */
    private LoginTiming loginSession;
    private LoginCallback loginCallback;
    /**
     * Link callbacks set by startSignIn, which are never cleared.
     */
    private SuccessCallback linkUserCallback;
    private AuthCallback linkCallback;


    enum AuthAction {LOGIN, LINK}


    public LxGoogleAuthProvider() {
        // The client is built once from AuthManager's context.
        signInClient = Identity.getSignInClient(AuthManager.getContext());
    }

    private void startOneTapSignIn(@NonNull final Activity context) {
        // Play Services are checked before any request is built, and if they are unavailable the
        // error is reported as 1002.
        if (!isGooglePlayAvailable(context)) {
            AuthLog.logVerbose("google Play is not available.");
            notifyError(1002, "google Play service is invalid");
            return;
        }
        // Requests a Google ID token for the server client ID from getWebClientId.
        // setFilterByAuthorizedAccounts(false) offers all accounts on the device, not only
        // accounts that authorized the app before.
        BeginSignInRequest signInRequest = BeginSignInRequest.builder().setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true).setServerClientId(getWebClientId(context)).setFilterByAuthorizedAccounts(false).build()).build();

        // The listeners are bound to the activity. On success the pending intent is launched with
        // request code 2018, a send failure is reported as 1002, and a failed request as 2000.
        signInClient.beginSignIn(signInRequest).addOnSuccessListener(context, result -> {
            try {
                context.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), signInRequestCode, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                AuthLog.logError("Couldn't start One Tap UI: " + e.getLocalizedMessage());
                notifyError(1002, e.getLocalizedMessage());
            }
        }).addOnFailureListener(context, e -> {
            AuthLog.logError("Google show ui fail " + e.getMessage());
            notifyError(2000, e.getMessage());
        });
    }

    private boolean isGooglePlayAvailable(Activity activity) {
        // A null activity counts as unavailable.
        if (activity == null) {
            return false;
        }
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * For LOGIN, stamps the provider time and fires onLoginFailed once, then clears loginCallback
     * so a later error cannot report again. For LINK, linkCallback stays set. A missing callback
     * is only logged.
     */
    private void notifyError(int code, String message) {
        switch (pendingAction) {
            case LOGIN:
                if (null != loginSession) {
                    loginSession.setProviderTime(System.currentTimeMillis());
                }
                if (null == loginCallback) {
                    AuthLog.logError("error state, IInnerLoginResult is null when login");
                    return;
                }
                loginCallback.onLoginFailed(new AuthError(code, message), loginSession);
                loginCallback = null;
                break;
            case LINK:
                if (null == linkCallback) {
                    AuthLog.logError("error state, listen is null when link");
                    return;
                }
                linkCallback.onFailed(new AuthError(code, message));
                break;
        }
    }

    private void handleSignInCredential(final SignInCredential credential) {
        String googleToken = credential.getGoogleIdToken();
        // An empty ID token is reported as 2001 and the flow stops there.
        if (TextUtils.isEmpty(googleToken)) {
            notifyError(2001, "Google token is null");
            return;
        }

        try {
            // Passes a null access token because One Tap supplies only an ID token.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(googleToken, null);
            switch (this.pendingAction) {
                case LOGIN:
                    if (loginSession != null && loginCallback != null) {
                        loginSession.setProviderTime(System.currentTimeMillis());
                        // The wrapper reads loginCallback when Firebase answers, forwards the
                        // first outcome and then clears the field. If login was restarted in the
                        // meantime, the newer callback receives this result.
                        FirebaseAuthLogin.signInWithCredential2(firebaseCredential, new LoginCallback() {
                            @Override
                            public void onLoginFailed(AuthError error, LoginTiming timing) {
                                if (loginCallback != null) {
                                    loginCallback.onLoginFailed(error, timing);
                                    loginCallback = null;
                                }
                            }

                            @Override
                            public void onLoginSuccess(boolean mailA, LoginTiming timing) {
                                if (loginCallback != null) {
                                    loginCallback.onLoginSuccess(mailA, timing);
                                    loginCallback = null;
                                }
                            }
                        }, loginSession);
                    } else {
                        // Missing login state is only logged, so no caller is notified.
                        AuthLog.logError("error state, LoginDuration or IInnerLoginResult is null when login");
                    }
                    break;
                case LINK:
                    if (null != linkUserCallback && null != linkCallback) {
                        FirebaseAuthLogin.linkCredential(firebaseCredential, this.linkUserCallback, this.linkCallback);
                    } else {
                        AuthLog.logError("error state, listen is null when link");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception while building or handing off the credential is reported as 2000.
            notifyError(2000, e.getMessage());
        }
    }

    @Override
    public void onPrepare(@NonNull SuccessCallback listen, @NonNull AuthCallback failListen) {
        // Deletes the Firebase user directly, with no Google-side revoke.
        FirebaseAuthLogin.deleteUser(listen, failListen);
    }

    @Override
    public String getProviderId() {
        return AuthType.GOOGLE.getName();
    }

    @Override
    public void startSignIn(@NonNull Activity context, @NonNull SuccessCallback successListen, @NonNull AuthCallback failListen, int signType) {

        AuthLog.logVerbose("Google link");
        AuthLog.logError("The specified type is not supported. The default scheme will be automatically adopted.");
        // Link state is stored before launching, because the result and any error are routed by
        // it.
        this.pendingAction = AuthAction.LINK;
        this.linkUserCallback = successListen;
        this.linkCallback = failListen;
        startOneTapSignIn(context);
    }

    @Override
    public void handleResult(@NonNull Activity activity, @NonNull LoginCallback callback, @NonNull LoginTiming timing, int signType) {
        AuthLog.logVerbose("Google Login");
        // signType is ignored, and the One Tap login is always used.
        this.login(activity, callback, timing);
    }

    @Override
    public void onLogout() {
        AuthLog.logDebug("Google Logout");
        // Signs out of the One Tap client first and then out of Firebase.
        signInClient.signOut();
        FirebaseAuthLogin.logout();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        AuthLog.logDebug("requestCode= " + requestCode + ", resultCode= " + resultCode);
        // Results for other request codes are left untouched.
        if (requestCode != signInRequestCode) {
            return;
        }
        try {
            SignInCredential signInCredential = signInClient.getSignInCredentialFromIntent(result);
            this.handleSignInCredential(signInCredential);
        } catch (ApiException e) {
            // A user dismissing One Tap (CANCELED) maps to 2002. Every other API status maps to
            // 2000.
            switch (e.getStatusCode()) {
                case CommonStatusCodes.CANCELED:
                    notifyError(2002, e.getMessage());
                    break;
                default:
                    notifyError(2000, e.getMessage());
                    break;
            }
        }
    }

    @Override
    public void onLoginCompleted(@NonNull SuccessCallback successListen, @NonNull AuthCallback failListen) {
        AuthLog.logDebug("Google unlink");
        // Removes the google.com provider from the current Firebase user.
        FirebaseAuthLogin.unlinkProvider("google.com", successListen, failListen);
    }

    public void login(@NonNull Activity context, @NonNull LoginCallback callback, @NonNull LoginTiming timing) {
        AuthLog.logVerbose("Google Login");

        AuthLog.logError("The specified type is not supported. The default scheme will be automatically adopted.");
        // Login state is stored before launching, because notifyError and handleSignInCredential
        // read it later.
        this.pendingAction = AuthAction.LOGIN;
        this.loginCallback = callback;
        this.loginSession = timing;
        startOneTapSignIn(context);
    }

}

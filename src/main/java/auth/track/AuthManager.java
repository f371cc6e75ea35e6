/*
 * Keeps the process-wide sign-in state in static fields and coordinates login, custom login,
 * linking, unlinking, logout, reload and deletion across the provider registry, Firebase and the
 * optional backend URLs in AuthConfig. init must run first: it stores the config and event
 * listener, restores the user profile and cookie from preferences, and sets the initialized flag
 * that the public entry points check. A login flows from a provider's handleResult into
 * onLoginSuccess, which builds the profile from Firebase, optionally verifies it against the login
 * URL, persists it and reports analytics. Results reach callers through callbacks, most of them
 * posted to the main thread.
 */
package auth.track;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.LoginResult;
import com.drarania.auth.result.ProviderInfo;
import com.drarania.auth.result.UserProfile;

import config.AuthConfig;
import config.AuthEventListener;
import callback.AuthCallback;
import callback.LinkCallback;
import callback.LoginCallback;
import callback.LoginResultCallback;
import callback.SuccessCallback;
import auth.core.AuthLog;
import auth.core.NetworkUtils2;
import auth.core.PreferenceUtils;
import auth.core.ThreadUtils2;
import auth.firebase.FirebaseAuthLogin;
import http.HttpRequest;
import http.HttpResponse;
import app.auth.CustomAuthProvider;
import app.auth2.AuthProvider;
import app.auth2.AuthProviderRegistry;
import app.auth2.AuthType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager {

    /**
     * Set once by init and read by getContext and by the URL lookups; it is null until init runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static AuthConfig config;
    /**
     * The signed-in profile, kept in step with the "user_info" preference by refreshCurrentUser,
     * clearCurrentUser and onLoginSuccess. null means no user is signed in.
     */
    private static UserProfile currentUser;
    /**
     * The provider used by the latest login, custom login, link or initPlatform call.
     * onPlatformActivityResult forwards activity results to it.
     */
    private static AuthProvider currentPlatform;
    /**
     * volatile because init may set it on one thread while callers check it on another. Once true
     * it is never reset, so init runs its body only once.
     */
    private static volatile boolean initialized;
    private static AuthEventListener eventListener;
    /**
     * Session cookie from the login verification response, mirrored to the "auth_cookie"
     * preference and sent as the Cookie header on server logout.
     */
    private static String authCookie;

    public static AuthEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Valid only after init has assigned config. Every public entry point checks initialized
     * before it reaches the network check that calls this.
     */
    public static Context getContext() {
        return config.getContext();
    }

    public static List<String> getSupportedProviders() {
        return config.getSupportedProviders();
    }

    /**
     * Counts the linked providers by iterating the profile's list. A missing user or a null list
     * counts as 0, which unlink treats the same as having only one provider.
     */
    private static int countLinkedProviders() {
        if (currentUser == null) {
            return 0;
        }
        List<ProviderInfo> providerList = currentUser.getProviders();
        if (providerList == null) {
            return 0;
        } else {
            int count = 0;
            for (ProviderInfo item : providerList) {
                count++;
            }
            return count;
        }
    }

    public static UserProfile getCurrentUser() {
        return currentUser;
    }

    /**
     * A second call logs and returns without replacing the config or listener passed the first
     * time.
     */
    public static void init(@NonNull final AuthConfig authConfig, @NonNull final AuthEventListener authEventListener) {
        AuthLog.logDebug("init");
        if (initialized) {
            AuthLog.logDebug("hasInit");
            return;
        }
        AuthManager.config = authConfig;
        eventListener = authEventListener;
        AuthLog.setDebugEnabled(authConfig.isDebug());
        // Restores the last persisted profile and cookie, so a user signed in during an earlier
        // run is available right away, before any network call.
        String userInfo = PreferenceUtils.getString2("user_info", "");
        currentUser = UserProfile.fromJson(userInfo);
        authCookie = PreferenceUtils.getString2("auth_cookie", "");
        // Must be set before reloadCurrentUser below, because that method fails with 1002 when the
        // flag is still false.
        initialized = true;
        // The reload runs in the background and may end in a local logout when it fails with 3002
        // or 3003, so currentUser can become null soon after init returns.
        if (currentUser != null) {
            reloadCurrentUser(() -> AuthLog.logDebug("reload success when init"),
                    error -> AuthLog.logWarn("reload error when init. error = " + error));
        }
        if (AuthLog.isDebugEnabled()) {
            AuthLog.logDebug("currentUser: " + currentUser);
        }
    }

    /**
     * The init and network checks fail without analytics; the later failures, and every result of
     * the provider sign-in, are also reported as link events.
     */
    public static void link(@NonNull final AuthType authType, @NonNull final Activity activity, @NonNull final LinkCallback successCallback, @NonNull final AuthCallback failureCallback, final int requestCode) {
        if (!AuthManager.initialized) {
            String errorMessage = "Has not init";
            AuthLog.logError("Has not init when link");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        if (currentUser == null) {
            String errorMessage = "currentUser is null";
            notifyFailure(failureCallback, 1002, errorMessage);
            AuthAnalytics.reportLinkFailure(authType.getName(), 1002, errorMessage);
            return;
        }
        final String providerId = authType.getName();
        // Rejects a provider that already appears in the user's linked list with 3004, before any
        // sign-in UI is started.
        List<ProviderInfo> linkedProviders = currentUser.getProviders();
        if (linkedProviders != null) {
            Iterator<ProviderInfo> linkedProvidersIterator = linkedProviders.iterator();
            while (linkedProvidersIterator.hasNext()) {
                ProviderInfo providerInfo = linkedProvidersIterator.next();
                if (providerId.equals(providerInfo.getProviderId())) {
                    String errorMessage = "Provider already linked";
                    notifyFailure(failureCallback, 3004, errorMessage);
                    AuthAnalytics.reportLinkFailure(providerId, 3004, errorMessage);
                    return;
                }
            }
        }
        // Replaces currentPlatform, so activity results that arrive from now on go to the provider
        // being linked.
        currentPlatform = AuthProviderRegistry.getProvider(providerId);
        currentPlatform.startSignIn(activity,
                () -> {
                    // The user can be cleared between starting and finishing the sign-in, for
                    // example by a failed reload, so the check is repeated here.
                    if (currentUser == null) {
                        String errorMessage = "currentUser is null when link success";
                        AuthLog.logError(errorMessage);
                        notifyFailure(failureCallback, 1002, errorMessage);
                        AuthAnalytics.reportLinkFailure(providerId, 1002, errorMessage);
                        return;
                    }
                    // Rebuilds the profile from Firebase so the callback receives a user that
                    // includes the newly linked provider.
                    refreshCurrentUser();
                    AuthAnalytics.reportLinkSuccess(providerId);
                    ThreadUtils2.runOnMainThread(() -> successCallback.onSuccess(currentUser));
                },
                e -> {
                    dispatchFailure(failureCallback, e);
                    AuthAnalytics.reportLinkFailure(providerId, e.getErrorCode(), e.getErrorMsg());
                }, requestCode);
    }

    /**
     * needReportLogout is true only for user-initiated logout. Cleanup after a login, reload or
     * unlink error passes false, so those cleanups send no logout event.
     */
    private static void localLogout(@NonNull SuccessCallback successCallback, boolean needReportLogout) {
        // With no user there is nothing to tear down, but the success callback is still posted so
        // callers can finish their flow.
        if (currentUser == null) {
            AuthLog.logError("currentUser is null when localLogout");
            ThreadUtils2.runOnMainThread(successCallback::onSuccess);
            return;
        }
        List<ProviderInfo> linkedProviders = currentUser.getProviders();
        if (linkedProviders != null) {
            // Each provider in the linked list, not only the one used to sign in, gets onLogout
            // before the stored profile is cleared.
            for (ProviderInfo providerInfo : linkedProviders) {
                AuthProvider authProvider = AuthProviderRegistry.getProvider(providerInfo.getProviderId());
                authProvider.onLogout();
            }
        }
        if (needReportLogout) {
            AuthAnalytics.reportLogoutSuccess(currentUser.getProviderId());
        }
        // Clearing comes after the report because the report reads currentUser's provider id.
        clearCurrentUser();
        ThreadUtils2.runOnMainThread(successCallback::onSuccess);
    }

    /**
     * Works with the provider the registry maps to authType. The registry's answer counts as
     * unsupported when its provider id is empty.
     */
    public static void login(@NonNull final AuthType authType, @NonNull final Activity activity, @NonNull final LoginResultCallback successCallback, @NonNull final AuthCallback failureCallback, final int requestCode) {
        AuthLog.logDebug("login");
        if (!initialized) {
            String errorMessage = "Has not init";
            AuthLog.logWarn("Has not init when login");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        currentPlatform = AuthProviderRegistry.getProviderFor(authType);
        if (TextUtils.isEmpty(currentPlatform.getProviderId())) {
            notifyFailure(failureCallback, -1, "platform not support");
            return;
        }
        // The start timestamp is taken here, and the provider's callback passes back a
        // LoginTiming, which AuthAnalytics then uses to measure the phases.
        LoginTiming loginTiming = new LoginTiming();
        loginTiming.setStartTime(System.currentTimeMillis());
        currentPlatform.handleResult(activity,
                new LoginCallback() {
                    @Override
                    public void onLoginSuccess(boolean isNewUser, LoginTiming loginTiming) {
                        AuthManager.onLoginSuccess(isNewUser, successCallback, failureCallback, loginTiming);
                    }

                    @Override
                    public void onLoginFailed(AuthError error, LoginTiming loginTiming) {
                        // The provider id is read from the static currentPlatform when this
                        // callback runs, so a login or link started in between changes the
                        // reported provider.
                        AuthManager.handleLoginFailure(currentPlatform.getProviderId(), loginTiming, failureCallback, error, false);
                    }
                }, loginTiming, requestCode);
    }

    /**
     * With no logout URL configured, the logout is local only and skips the network check, so it
     * also works offline.
     */
    public static void logout(@NonNull final SuccessCallback successCallback, @NonNull final AuthCallback failureCallback) {
        if (!initialized) {
            String errorMessage = "Has not init";
            AuthLog.logError("Has not init when logout");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (currentUser == null) {
            String errorMessage = "currentUser is null";
            notifyFailure(failureCallback, 3001, errorMessage);
            AuthAnalytics.reportLogoutFailure("unknown", 1002, errorMessage);
            return;
        }
        String logoutUrl = config.getLogoutUrl();
        if (TextUtils.isEmpty(logoutUrl)) {
            localLogout(successCallback, true);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        // The request runs off the main thread, and localLogout posts its success callback back to
        // the main thread.
        ThreadUtils2.runInBackground(() -> {
            Map<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(authCookie)) {
                headers.put("Cookie", authCookie);
            }
            HttpRequest request = new HttpRequest.Builder()
                    .url(config.getLogoutUrl())
                    .headers(headers)
                    .build();
            HttpResponse response = request.execute();
            // Only status 200 counts as success. On any other status the local user is kept and
            // the failure is reported with code 4000 and the server's message.
            if (response.statusCode == 200) {
                AuthLog.logDebug("Server logout success.");
                localLogout(successCallback, true);
            } else {
                AuthLog.logDebug("Server logout fail. " + response.message);
                notifyFailure(failureCallback, 4000, response.message);
                AuthAnalytics.reportLogoutFailure(currentUser.getProviderId(), 4000, response.message);
            }
        });
    }

    /**
     * Must be called from the host Activity's onActivityResult so that sign-in flows started
     * through currentPlatform can finish. It is ignored until a platform has been chosen.
     */
    public static void onPlatformActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentPlatform == null) {
            AuthLog.logWarn("Has not has init valid auth platform");
            return;
        }
        currentPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps a code and message in an AuthError so the server-side checks in onLoginSuccess can
     * share handleLoginFailure.
     */
    private static void reportLoginError(String providerId, LoginTiming loginTiming, AuthCallback failureCallback, int code, String message, boolean needLogout) {
        handleLoginFailure(providerId, loginTiming, failureCallback, new AuthError(code, message), needLogout);
    }

    /**
     * needLogout is true only for failures after the Firebase profile has been built, so that a
     * user the backend did not accept is removed locally without a logout event.
     */
    private static void handleLoginFailure(String providerId, LoginTiming loginTiming, AuthCallback failureCallback, AuthError error, boolean needLogout) {
        dispatchFailure(failureCallback, error);
        AuthAnalytics.reportLoginFailure(providerId, error.getErrorCode(), error.getErrorMsg(), loginTiming);
        if (needLogout) {
            localLogout(() -> AuthLog.logDebug("logout when login error"), false);
        }
    }

    /**
     * Runs entirely on a background thread. Only the caller's result callback is posted to the
     * main thread.
     */
    private static void onLoginSuccess(boolean isNewUser, LoginResultCallback successCallback, AuthCallback failureCallback, LoginTiming loginTiming) {
        ThreadUtils2.runInBackground(() -> {
            // The profile comes from the Firebase session, and the provider id is stored on it
            // because other methods later read the login provider back from currentUser.
            currentUser = FirebaseAuthLogin.getUserProfile(currentPlatform.getProviderId());
            currentUser.setProviderId(currentPlatform.getProviderId());
            // Computed before the server response updates the profile, so has_email reflects the
            // Firebase email.
            boolean hasEmail = !TextUtils.isEmpty(currentUser.getEmail());
            String verifyUrl = config.getLoginUrl();
            // With no login URL the Firebase profile is final: the result is posted, the profile
            // persisted and success reported, and no cookie is stored.
            if (TextUtils.isEmpty(verifyUrl)) {
                LoginResult loginResult = new LoginResult(isNewUser, currentUser);
                ThreadUtils2.runOnMainThread(() -> successCallback.onResult(loginResult));
                PreferenceUtils.putString2("user_info", currentUser.toJson());
                AuthAnalytics.reportLoginSuccess(currentPlatform.getProviderId(), hasEmail, loginTiming);
                return;
            }
            // The Firebase token is the only body field sent for verification. A failure to build
            // the JSON is only printed, and an empty object is sent.
            JSONObject data = new JSONObject();
            try {
                data.put("firebase_token", currentUser.getFirebaseToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest request = new HttpRequest.Builder()
                    .url(verifyUrl)
                    .body(data.toString())
                    .build();
            HttpResponse response = request.execute();
            // Recorded before the status is checked, so failed verifications also report how long
            // the server phase took.
            loginTiming.setServerTime(System.currentTimeMillis());
            if (response.statusCode == 200) {
                // A 200 response with an empty body counts as failure 4001, and a body without a
                // "data" object fails parsing with 4002. Both log the user out locally.
                if (TextUtils.isEmpty(response.body)) {
                    reportLoginError(currentPlatform.getProviderId(), loginTiming, failureCallback, 4001,
                            "empty data", true);
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(response.body);
                    // The fields of the server's "data" object are merged into the Firebase-built
                    // profile, and this merged profile is what gets persisted.
                    JSONObject userJson = responseJson.getJSONObject("data");
                    currentUser.updateFromJson(userJson);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportLoginError(currentPlatform.getProviderId(), loginTiming, failureCallback, 4002,
                            "data parse fail", true);
                    return;
                }
                LoginResult loginResult = new LoginResult(isNewUser, currentUser);
                loginResult.setCookie(response.cookie);
                ThreadUtils2.runOnMainThread(() -> successCallback.onResult(loginResult));
                // The cookie is saved after the result has been posted, so a caller that reads
                // state right away may run before it is stored.
                authCookie = response.cookie;
                PreferenceUtils.putString2("auth_cookie", authCookie);
                PreferenceUtils.putString2("user_info", currentUser.toJson());
                AuthAnalytics.reportLoginSuccess(currentPlatform.getProviderId(), hasEmail, loginTiming);
            } else {
                reportLoginError(currentPlatform.getProviderId(), loginTiming, failureCallback, 4000,
                        response.message, true);
            }
        });
    }

    /**
     * Both helpers post the callback to the main thread, so callers that use them get failures
     * there.
     */
    private static void notifyFailure(AuthCallback callback, int code, String message) {
        dispatchFailure(callback, new AuthError(code, message));
    }

    private static void dispatchFailure(AuthCallback callback, AuthError error) {
        ThreadUtils2.runOnMainThread(() -> callback.onFailed(error));
    }

    /**
     * First reloads the Firebase user, then asks the provider through onPrepare to carry out the
     * deletion. The local user is cleared only after the provider reports success.
     */
    private static void deleteUserFromProvider(final AuthProvider provider, final SuccessCallback successCallback, final AuthCallback failureCallback) {
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        FirebaseAuthLogin.reloadUser(new SuccessCallback() {
            @Override
            public void onSuccess() {
                // On success the stored profile is cleared before the callback is posted, so
                // getCurrentUser already returns null when the caller is notified.
                provider.onPrepare(() -> {
                    clearCurrentUser();
                    ThreadUtils2.runOnMainThread(successCallback::onSuccess);
                    AuthAnalytics.reportDeleteUserSuccess(provider.getProviderId());
                }, error -> {
                    dispatchFailure(failureCallback, error);
                    AuthAnalytics.reportDeleteUserFailure(provider.getProviderId(), error.getErrorCode(), error.getErrorMsg());
                });
            }
        }, new AuthCallback() {
            @Override
            public void onFailed(AuthError error) {
                // A missing Firebase user (3003 with ERROR_USER_NOT_FOUND) is treated as already
                // deleted, so the stored user goes too. These two callbacks are invoked directly
                // rather than through runOnMainThread, and this path sends no analytics.
                if (error.getErrorCode() == 3003 && "ERROR_USER_NOT_FOUND".equals(error.getErrorMsg())) {
                    clearCurrentUser();
                    successCallback.onSuccess();
                } else {
                    failureCallback.onFailed(error);
                }
            }
        });
    }

    /**
     * Fails fast with 1002 before init or when no user is signed in, and with 1001 when there is
     * no network, so no Firebase call is made in those cases.
     */
    public static void reloadCurrentUser(@NonNull final SuccessCallback successCallback, @NonNull final AuthCallback failureCallback) {
        if (!AuthManager.initialized) {
            String errorMessage = "Has not init";
            AuthLog.logError("Has not init when reload");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (currentUser == null) {
            String errorMessage = "currentUser is null";
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        // On success the profile is rebuilt from the reloaded Firebase user and persisted before
        // the caller is notified.
        FirebaseAuthLogin.reloadUser(new SuccessCallback() {
                                         @Override
                                         public void onSuccess() {
                                             refreshCurrentUser();
                                             ThreadUtils2.runOnMainThread(successCallback::onSuccess);
                                         }
                                     },
                new AuthCallback() {
                    @Override
                    public void onFailed(AuthError error) {
                        // Errors 3002 and 3003 tell the listener the token is no longer valid and
                        // then drop the local session without a logout event. Every error, these
                        // two included, still reaches failureCallback.
                        if (error.getErrorCode() == 3002 || error.getErrorCode() == 3003) {
                            eventListener.userTokenExpired(currentUser == null ? "" : currentUser.getId(), error);
                            localLogout(() -> AuthLog.logDebug("logout when reload failed"), false);
                        }
                        dispatchFailure(failureCallback, error);
                    }
                });
    }

    /**
     * A platform is looked up only when none is set yet. Otherwise providerId is ignored and
     * onStart goes to the platform already chosen.
     */
    public static void initPlatform(Activity activity, AuthType providerId) {
        if (currentPlatform == null) {
            currentPlatform = AuthProviderRegistry.getProviderFor(providerId);
        }
        currentPlatform.onStart(activity);
    }

    /**
     * Sends no analytics events. Checks run in a fixed order: init, then signed-in user, then
     * unlinking the login provider (3006), then linked count (3002).
     */
    public static void unlink(@NonNull final AuthType authType, @NonNull final SuccessCallback successCallback, @NonNull final AuthCallback failureCallback) {
        AuthLog.logDebug(authType.getName() + " unlink");
        if (!initialized) {
            String errorMessage = "Has not init";
            AuthLog.logError("Has not init when unLink");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (currentUser == null) {
            String errorMessage = "currentUser is null";
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        // The provider the user signed in with cannot be unlinked, because currentUser's provider
        // id must stay valid for later reloads and deletion.
        if (authType.getName().equals(currentUser.getProviderId())) {
            String errorMessage = "unLinkAlreadyLoginProvider " + authType.getName();
            notifyFailure(failureCallback, 3006, errorMessage);
            return;
        }
        // At least two linked providers are required. For example, a user linked only to the login
        // provider counts 1 and is rejected with 3002.
        int linkedProvidersNum = countLinkedProviders();
        if (linkedProvidersNum <= 1) {
            String errorMessage = "LinkedProvidersNum: " + linkedProvidersNum;
            notifyFailure(failureCallback, 3002, errorMessage);
            return;
        }
        final AuthProvider provider = AuthProviderRegistry.getProvider(authType.getName());
        // Passes one callback for success and one for failure; on success the profile is rebuilt
        // so the unlinked provider disappears from its list.
        provider.onLoginCompleted(() -> {
            refreshCurrentUser();
            ThreadUtils2.runOnMainThread(successCallback::onSuccess);
        }, e -> {
            // Any unlink error is treated as an invalid session, so the user is logged out locally
            // before the failure is delivered.
            localLogout(() -> AuthLog.logDebug("logout for invalid user when unlink"), false);
            dispatchFailure(failureCallback, e);
        });
    }

    /**
     * Keeps the login provider id across the rebuild, because the profile built from Firebase does
     * not carry it until it is set again here.
     */
    private static void refreshCurrentUser() {
        if (currentUser == null) {
            return;
        }
        String providerId = currentUser.getProviderId();
        currentUser = FirebaseAuthLogin.getUserProfile(providerId);
        currentUser.setProviderId(providerId);
        PreferenceUtils.putString2("user_info", currentUser.toJson());
    }

    /**
     * Writes an empty string rather than removing the key. init reads the same key back at
     * startup.
     */
    private static void clearCurrentUser() {
        currentUser = null;
        PreferenceUtils.putString2("user_info", "");
    }

    /**
     * Same flow as login, except the provider is built here from the configured custom token URL
     * and the given fields instead of coming from the registry.
     */
    public static void customLogin(@NonNull String providerId, @NonNull Map<String, String> fields, @NonNull final Activity activity, @NonNull final LoginResultCallback successCallback, @NonNull final AuthCallback failureCallback) {
        AuthLog.logDebug("customLogin");
        if (!initialized) {
            String errorMessage = "Has not init";
            AuthLog.logWarn("Has not init when customLogin");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(AuthManager.getContext())) {
            notifyFailure(failureCallback, 1001, "network is not valid");
            return;
        }
        // Without a custom token URL this fails with 1002, the same code used for a missing init.
        String customTokenUrl = config.getCustomTokenUrl();
        if (TextUtils.isEmpty(customTokenUrl)) {
            notifyFailure(failureCallback, 1002, "customTokenUrl is empty");
            return;
        }
        currentPlatform = new CustomAuthProvider(providerId, customTokenUrl, fields);
        LoginTiming loginTiming = new LoginTiming();
        loginTiming.setStartTime(System.currentTimeMillis());
        // Request code 0 is passed because this provider is given no caller-supplied request code.
        currentPlatform.handleResult(activity,
                new LoginCallback() {
                    @Override
                    public void onLoginSuccess(boolean isNewUser, LoginTiming loginTiming) {
                        AuthManager.onLoginSuccess(isNewUser, successCallback, failureCallback, loginTiming);
                    }

                    @Override
                    public void onLoginFailed(AuthError error, LoginTiming loginTiming) {
                        AuthManager.handleLoginFailure(currentPlatform.getProviderId(), loginTiming, failureCallback, error, false);
                    }
                }, loginTiming, 0);
    }

    /**
     * The provider used for deletion is the one the user signed in with, read from currentUser.
     */
    public static void deleteUser(@NonNull final SuccessCallback successCallback, @NonNull final AuthCallback failureCallback) {
        AuthLog.logDebug("deleteUser");
        if (!initialized) {
            String errorMessage = "Has not init";
            AuthLog.logError("Has not init when deleteUser");
            notifyFailure(failureCallback, 1002, errorMessage);
            return;
        }
        // Unlike reloadCurrentUser, this path also sends a delete-failure event, with provider
        // "unknown".
        if (currentUser == null) {
            String errorMessage = "currentUser is null";
            notifyFailure(failureCallback, 1002, errorMessage);
            AuthAnalytics.reportDeleteUserFailure("unknown", 1002, errorMessage);
            return;
        }
        final AuthProvider provider = AuthProviderRegistry.getProvider(currentUser.getProviderId());
        deleteUserFromProvider(provider, successCallback, failureCallback);
    }
}

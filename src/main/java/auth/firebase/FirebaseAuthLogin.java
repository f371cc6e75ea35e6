/*
 * Wraps the FirebaseAuth calls made for the current user: signing in with a credential or a custom
 * token, linking, unlinking, reloading, deleting, signing out and building a UserProfile. Each
 * asynchronous call adds a completion listener. On failure the listener rethrows the task's
 * exception so that catch clauses can sort it by type, then turns it into an AuthError with a
 * numeric code for the caller's callback, directly or through reportAuthError. Operations on an
 * existing user first check getCurrentUser and fail with 3001 when no one is signed in. The
 * sign-in paths stamp LoginTiming when Firebase completes. When an account already exists with a
 * different credential, they report the error only after resolveAccountCollision has looked up
 * that email's sign-in methods.
 */
package auth.firebase;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.FirebaseException;
import com.drarania.auth.result.AuthError;
import com.drarania.auth.result.ProviderInfo;
import com.drarania.auth.result.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import callback.AuthCallback;
import callback.LoginCallback;
import callback.SuccessCallback;

import auth.core.AuthLog;
import app.auth2.AuthType;
import auth.track.LoginTiming;

/**
 * Holds no state: every member is static and each call reads FirebaseAuth.getInstance() afresh, so
 * the user acted on is whoever Firebase holds as signed in at that moment.
 */
public class FirebaseAuthLogin {

    /**
     * Appends one entry built from the top-level FirebaseUser fields unless an entry whose
     * provider id equals providerId is already present. TextUtils.equals treats two nulls as
     * equal, so a null providerId is added at most once. A null list is silently ignored.
     */
    private static void addProviderIfAbsent(List<ProviderInfo> providers, FirebaseUser firebaseUser, String providerId) {
        if (providers == null) {
            return;
        }
        for (ProviderInfo provider : providers) {
            if (TextUtils.equals(provider.getProviderId(), providerId)) {
                return;
            }
        }
        // String.valueOf turns a null photo Uri into the text "null" rather than null, so callers
        // never receive a null photo field here.
        providers.add(new ProviderInfo(providerId, firebaseUser.getDisplayName(), firebaseUser.getEmail(), String.valueOf(firebaseUser.getPhotoUrl()), firebaseUser.getUid()));
    }

    /**
     * Deletes the signed-in Firebase user and reports the outcome through exactly one of the two
     * callbacks. ERROR_USER_NOT_FOUND counts as success, so deleting an account that is already
     * gone does not fail.
     */
    public static void deleteUser(SuccessCallback successCallback, AuthCallback authCallback) {
        AuthLog.logVerbose("FirebaseAuthLogin deleteUser");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            notifyFailure(authCallback, 3001, "Firebase user is null");
            return;
        }

        // The listener runs after the asynchronous delete finishes, so both callbacks are invoked
        // from inside it rather than before deleteUser returns.
        firebaseUser.delete().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successCallback.onSuccess();
            } else {
                try {
                    // Rethrowing lets the catch clauses dispatch on the exception type. Subclasses
                    // must stay above FirebaseAuthException or they would never be reached. If the
                    // task carries no exception, requireNonNull throws a NullPointerException,
                    // which falls into the last clause with code 3000.
                    throw Objects.requireNonNull(task.getException());
                } catch (FirebaseAuthRecentLoginRequiredException e) {
                    // The user's credential is too old. They should reauthenticate.
                    notifyFailure(authCallback, 3002, e.getErrorCode());
                } catch (FirebaseAuthInvalidUserException e) {
                    // The user no longer exist
                    if ("ERROR_USER_NOT_FOUND".equals(e.getErrorCode())) {
                        // treat the user is already deleted
                        successCallback.onSuccess();
                    } else {
                        // Any other invalid-user code, for example ERROR_USER_DISABLED, goes
                        // through the shared table and yields 3003.
                        reportAuthError(e, authCallback);
                    }
                } catch (FirebaseAuthException e) {
                    // part of the user status in Firebase is invalid
                    reportAuthError(e, authCallback);
                } catch (Exception e) {
                    // Exceptions that are not auth-specific, such as network failures, are printed
                    // and reported as 3000 with their message.
                    e.printStackTrace();
                    notifyFailure(authCallback, 3000, e.getMessage());
                }
            }
        });
    }

    /**
     * Runs synchronously from cached user data. With nobody signed in it only logs a warning and
     * returns an empty UserProfile, so callers must handle missing fields rather than a null
     * result.
     */
    public static UserProfile getUserProfile(String providerId) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            AuthLog.logWarn("get UserProfile, firebaseUser is null");
            return new UserProfile();
        }

        UserProfile userProfile = new UserProfile(firebaseUser.getDisplayName(), firebaseUser.getUid(),
                String.valueOf(firebaseUser.getPhotoUrl()), firebaseUser.getEmail());

        // Only providers that toProviderInfo recognises survive; entries for any other provider id
        // become null and are skipped.
        List<ProviderInfo> providers = new ArrayList<>();
        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            ProviderInfo providerInfo = toProviderInfo(userInfo);
            if (providerInfo != null) {
                providers.add(providerInfo);
            }
        }

        // Makes sure the provider just used is listed even when Firebase's provider data does not
        // yet contain an entry for it.
        addProviderIfAbsent(providers, firebaseUser, providerId);
        userProfile.setProviders(providers);
        try {
            // getIdToken(false) allows the cached token. getResult() throws if the task has not
            // completed yet or failed, which the catch turns into an empty token instead of losing
            // the whole profile.
            String token = firebaseUser.getIdToken(false).getResult().getToken();
            userProfile.setFirebaseToken(token);
        } catch (Throwable throwable) {
            userProfile.setFirebaseToken("");
        }
        return userProfile;
    }

    /**
     * Called only for ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL. It always ends in
     * onLoginFailed with 3007, immediately when the exception carries no email, otherwise after an
     * asynchronous lookup that enriches the error.
     */
    private static void resolveAccountCollision(FirebaseAuthUserCollisionException e, LoginCallback loginCallback, LoginTiming timing) {
        String email = e.getEmail();
        if (TextUtils.isEmpty(email)) {
            loginCallback.onLoginFailed(new AuthError(3007, e.getErrorCode()), timing);
            return;
        }

        // A failed lookup is not reported separately: authList stays empty and the caller still
        // gets 3007 with the email attached.
        FirebaseAuth.getInstance().fetchSignInMethodsForEmail(email).addOnCompleteListener(task -> {
            List<String> authList = new ArrayList<>();
            if (task.isSuccessful()) {
                SignInMethodQueryResult result = task.getResult();
                List<String> signInMethods = result.getSignInMethods();
                if (signInMethods != null) {
                    for (String signInMethod : signInMethods) {
                        // Maps Firebase sign-in method names to AuthType names; any other method
                        // string is skipped.
                        switch (signInMethod) {
                            case "google.com":
                                authList.add(AuthType.GOOGLE.getName());
                                break;
                            case "facebook.com":
                                authList.add(AuthType.FACEBOOK.getName());
                                break;
                            case "playgames.google.com":
                                authList.add(AuthType.PLAYGAMES.getName());
                                break;
                        }
                    }
                }
            }
            AuthError error = new AuthError(3007, e.getErrorCode());
            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("email", email);
            // The providers key is present only when at least one known method matched. For
            // example, methods ["google.com", "password"] give extra info {email,
            // providers=[GOOGLE name]}, while ["password"] gives only {email}.
            if (!authList.isEmpty()) {
                attachMap.put("providers", authList);
            }
            error.setExtraInfo(attachMap);
            loginCallback.onLoginFailed(error, timing);
        });
    }

    /**
     * Shared table from Firebase error codes to AuthError codes: 3002 for a bad or expired token,
     * 3003 for a missing or disabled user, 3005 for a credential already in use, and 3000 for
     * everything else. The Firebase code string is kept as the extra info.
     */
    private static void reportAuthError(FirebaseAuthException e, AuthCallback authCallback) {
        String errorCode = e.getErrorCode();
        switch (errorCode) {
            case "ERROR_INVALID_USER_TOKEN":
            case "ERROR_USER_TOKEN_EXPIRED":
                notifyFailure(authCallback, 3002, errorCode);
                break;
            case "ERROR_USER_NOT_FOUND":
            case "ERROR_USER_DISABLED":
                notifyFailure(authCallback, 3003, errorCode);
                break;
            case "ERROR_CREDENTIAL_ALREADY_IN_USE":
                notifyFailure(authCallback, 3005, errorCode);
                break;
            default:
                notifyFailure(authCallback, 3000, errorCode);
                break;
        }
    }

    /**
     * Links another provider's credential to the signed-in user. Cancellation reports 2002; the
     * failure branches below sort the task's exception by type.
     */
    public static void linkCredential(AuthCredential authCredential, SuccessCallback successCallback, AuthCallback authCallback) {
        AuthLog.logDebug("FirebaseAuthLogin link");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            notifyFailure(authCallback, 3001, "Firebase user is null");
            return;
        }

        firebaseUser.linkWithCredential(authCredential).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successCallback.onSuccess();
            } else if (task.isCanceled()) {
                notifyFailure(authCallback, 2002, "user canceled login in firebase");
            } else {
                String message = "";
                try {
                    // The message is captured before rethrowing so that the generic branches can
                    // report the original text. It stays "" only when the task has no exception
                    // and requireNonNull throws first.
                    Exception throwable = Objects.requireNonNull(task.getException());
                    message = throwable.getMessage();
                    throw throwable;
                } catch (FirebaseAuthInvalidCredentialsException e) {
                    notifyFailure(authCallback, 3002, e.getErrorCode());
                } catch (FirebaseAuthException e) {
                    reportAuthError(e, authCallback);
                } catch (FirebaseException e) {
                    // Only this exact message text is classed as an already-linked provider
                    // (3004); any other non-auth FirebaseException yields 3000.
                    if ("User has already been linked to the given provider.".equals(e.getMessage())) {
                        notifyFailure(authCallback, 3004, message);
                    } else {
                        notifyFailure(authCallback, 3000, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(authCallback, 3000, message);
                }
            }
        });
    }

    /**
     * Signs in with an external provider credential and reports through LoginCallback, always
     * passing the same timing object.
     */
    public static void signInWithCredential2(@NonNull AuthCredential authCredential, @NonNull LoginCallback loginCallback, @NonNull LoginTiming timing) {
        AuthLog.logDebug("Firebase login with credential");
        FirebaseAuth.getInstance().signInWithCredential(authCredential)
                .addOnCompleteListener(task -> {
                    // Stamped before branching so that success, cancellation and every failure all
                    // carry the moment Firebase answered.
                    timing.setFirebaseTime(System.currentTimeMillis());
                    if (task.isSuccessful()) {
                        try {
                            AuthResult authResult = task.getResult();
                            AdditionalUserInfo additionalUserInfo = authResult.getAdditionalUserInfo();
                            // A missing AdditionalUserInfo counts as an existing user, so
                            // isNewUser is true only when Firebase says so explicitly.
                            loginCallback.onLoginSuccess(additionalUserInfo != null && additionalUserInfo.isNewUser(), timing);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            // Guards the success path too: an exception thrown by getResult or by
                            // the callback itself is reported as 3000.
                            loginCallback.onLoginFailed(new AuthError(3000, throwable.getMessage()), timing);
                        }
                    } else if (task.isCanceled()) {
                        loginCallback.onLoginFailed(new AuthError(2002, "user canceled login in firebase"), timing);
                    } else {
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            loginCallback.onLoginFailed(new AuthError(3002, e.getErrorCode()), timing);
                        } catch (FirebaseAuthUserCollisionException e) {
                            // Only this collision code triggers the sign-in-method lookup, whose
                            // failure is delivered later from another listener. Other collision
                            // codes, such as ERROR_CREDENTIAL_ALREADY_IN_USE, map straight to
                            // 3005.
                            if ("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(e.getErrorCode())) {
                                resolveAccountCollision(e, loginCallback, timing);
                            } else {
                                // The lambda adapts the one-argument AuthCallback to LoginCallback
                                // so the shared error table can be reused while still attaching
                                // timing.
                                reportAuthError(e, error -> loginCallback.onLoginFailed(error, timing));
                            }
                        } catch (FirebaseAuthException e) {
                            reportAuthError(e, error -> loginCallback.onLoginFailed(error, timing));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            loginCallback.onLoginFailed(new AuthError(3000, throwable.getMessage()), timing);
                        }
                    }
                });
    }

    /**
     * Same completion handling as signInWithCredential2, but signs in with a custom token; only
     * the Firebase call differs, so changes to error mapping must be mirrored in both.
     */
    public static void signInWithCustomToken2(@NonNull String customToken, @NonNull LoginCallback loginCallback, @NonNull LoginTiming timing) {
        AuthLog.logDebug("Firebase login with customToken");
        FirebaseAuth.getInstance().signInWithCustomToken(customToken)
                .addOnCompleteListener(task -> {
                    timing.setFirebaseTime(System.currentTimeMillis());
                    if (task.isSuccessful()) {
                        try {
                            AuthResult authResult = task.getResult();
                            AdditionalUserInfo additionalUserInfo = authResult.getAdditionalUserInfo();
                            loginCallback.onLoginSuccess(additionalUserInfo != null && additionalUserInfo.isNewUser(), timing);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            loginCallback.onLoginFailed(new AuthError(3000, throwable.getMessage()), timing);
                        }
                    } else if (task.isCanceled()) {
                        loginCallback.onLoginFailed(new AuthError(2002, "user canceled login in firebase"), timing);
                    } else {
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            loginCallback.onLoginFailed(new AuthError(3002, e.getErrorCode()), timing);
                        } catch (FirebaseAuthUserCollisionException e) {
                            if ("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(e.getErrorCode())) {
                                resolveAccountCollision(e, loginCallback, timing);
                            } else {
                                reportAuthError(e, error -> loginCallback.onLoginFailed(error, timing));
                            }
                        } catch (FirebaseAuthException e) {
                            reportAuthError(e, error -> loginCallback.onLoginFailed(error, timing));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            loginCallback.onLoginFailed(new AuthError(3000, throwable.getMessage()), timing);
                        }
                    }
                });
    }

    /**
     * Signs out synchronously and gives no callback; later getCurrentUser calls in this class then
     * see null and report 3001.
     */
    public static void logout() {
        AuthLog.logVerbose("FirebaseAuthLogin logout");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();
    }

    /**
     * Returns null for a null entry or an unrecognised provider id. The returned entry uses the
     * AuthType name as its provider id rather than Firebase's id, e.g. "facebook.com" becomes
     * AuthType.FACEBOOK.getName().
     */
    private static ProviderInfo toProviderInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        String type;
        switch (userInfo.getProviderId()) {
            case "google.com":
                type = AuthType.GOOGLE.getName();
                break;
            case "facebook.com":
                type = AuthType.FACEBOOK.getName();
                break;
            case "playgames.google.com":
                type = AuthType.PLAYGAMES.getName();
                break;
            default:
                return null;
        }
        return new ProviderInfo(type, userInfo.getDisplayName(), userInfo.getEmail(), String.valueOf(userInfo.getPhotoUrl()), userInfo.getUid());
    }

    /**
     * Every failure funnels through here, so each error reaches the caller as one onFailed call
     * carrying a code and a detail string.
     */
    private static void notifyFailure(AuthCallback callback, int errorCode, String extraInfo) {
        callback.onFailed(new AuthError(errorCode, extraInfo));
    }

    /**
     * Refreshes the signed-in user's data from Firebase. Auth errors go through the shared table,
     * for example a disabled account yields 3003; anything else yields 3000 with the captured
     * message.
     */
    public static void reloadUser(SuccessCallback successCallback, AuthCallback authCallback) {
        AuthLog.logVerbose("FirebaseAuthLogin reload");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            notifyFailure(authCallback, 3001, "Firebase user is null");
            return;
        }

        firebaseUser.reload().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                successCallback.onSuccess();
            } else {
                String message = "";
                try {
                    Exception exception = Objects.requireNonNull(task.getException());
                    message = exception.getMessage();
                    throw exception;
                } catch (FirebaseAuthException e) {
                    // part of the user status in Firebase is invalid
                    reportAuthError(e, authCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(authCallback, 3000, message);
                }
            }
        });
    }

    /**
     * authType is passed unchanged to FirebaseUser.unlink as the provider id to remove. Success
     * and failures are reported the same way as in reloadUser.
     */
    public static void unlinkProvider(String authType, SuccessCallback successCallback, AuthCallback authCallback) {
        AuthLog.logVerbose("FirebaseAuthLogin unLink");
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        if (firebaseUser == null) {
            notifyFailure(authCallback, 3001, "Firebase user is null");
            return;
        }

        firebaseUser.unlink(authType).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        successCallback.onSuccess();
                    } else {
                        try {
                            throw Objects.requireNonNull(task.getException());
                        } catch (FirebaseAuthException e) {
                            // part of the user status in Firebase is invalid
                            reportAuthError(e, authCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyFailure(authCallback, 3000, e.getMessage());
                        }
                    }
                }
        );
    }
}

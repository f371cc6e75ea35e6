package callback;

import com.drarania.auth.result.AuthError;

import auth.track.LoginTiming;

/** A provider's sign-in, handed on to Firebase, ended; the timing travels with the outcome. */
public interface LoginCallback {
    void onLoginSuccess(boolean isNewUser, LoginTiming timing);

    void onLoginFailed(AuthError error, LoginTiming timing);
}

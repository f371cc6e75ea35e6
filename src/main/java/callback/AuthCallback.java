package callback;

import com.drarania.auth.result.AuthError;

/** A sign-in step failed. */
public interface AuthCallback {
    void onFailed(AuthError error);
}

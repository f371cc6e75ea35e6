package callback;

import com.drarania.auth.result.LoginResult;

/** A login finished, verified by the server where there is one. */
public interface LoginResultCallback {
    void onResult(LoginResult result);
}

package config;

import android.os.Bundle;

import com.drarania.auth.result.AuthError;

/** What the auth SDK tells its host: analytics events, and an expired session. */
public interface AuthEventListener {
    void sendEvent(String event, Bundle data);

    void userTokenExpired(String gameUserId, AuthError authError);
}

/*
 * Signs a device identifier into a session. handleResult runs on a background thread and posts the
 * device id, a timestamp in seconds and an MD5 signature to the configured login URL. It then
 * passes the returned token to FirebaseAuthLogin to finish sign-in. Every failure ends in
 * loginCallback.onLoginFailed with its own code. onPrepare deletes the signed-in user and onLogout
 * signs out, both through FirebaseAuthLogin.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.auth2.AuthProvider;

import auth.core.AuthLog;
import auth.core.ThreadUtils2;
import auth.firebase.FirebaseAuthLogin;
import auth.track.LoginTiming;

import com.drarania.auth.result.AuthError;
import com.drarania.unity.nativeutil.internal.DeviceUtils;

import callback.AuthCallback;
import callback.LoginCallback;
import callback.SuccessCallback;

import http.HttpRequest;
import http.HttpResponse;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomAuthProvider extends AuthProvider {

    private final String secret;
    private final String loginUrl;
    private final Map<String, String> extraParams;

    /** The provider of a signed-in device-id session, which logs out and deletes it. */
    public CustomAuthProvider() {
        this(null, null, null);
    }

    /**
     * A null extraParams becomes an empty map; its entries are sent as request headers, not as
     * params.
     */
    public CustomAuthProvider(String secret, String loginUrl, Map<String, String> extraParams) {
        this.secret = secret;
        this.loginUrl = loginUrl;
        this.extraParams = extraParams != null ? extraParams : new HashMap<>();
    }

    /**
     * Returns the lowercase hex of the MD5 digest, where 16 bytes give 32 characters, so the
     * substring keeps all of them. Any failure prints the error and returns an empty string.
     */
    private static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString().substring(0, 32);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String getProviderId() {
        return "custom";
    }

    @Override
    public void handleResult(@NonNull Activity activity, @NonNull LoginCallback loginCallback, @NonNull LoginTiming timing, int requestCode) {
        ThreadUtils2.runInBackground(() -> {
            try {
                String customUserId = DeviceUtils.getDeviceId(activity);
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("custom_uid", customUserId);
                String body = jsonBody.toString();
                // The time is in seconds, not milliseconds: 12345678 ms becomes 12345.
                long ts = System.currentTimeMillis() / 1000L;
                // Request signature: MD5 of body, timestamp in seconds and secret
                String sign = md5(body + ts + secret);

                Map<String, String> params = new HashMap<>();
                params.put("timestamp", String.valueOf(ts));
                params.put("sign", sign);

                // A copy of the map is passed, so the provider's own map is not handed to the
                // request.
                Map<String, String> headers = new HashMap<>(extraParams);

                HttpResponse response = new HttpRequest.Builder()
                        .url(loginUrl)
                        .body(body)
                        .params(params)
                        .headers(headers)
                        .build()
                        .execute();

                // Any non-200 status fails with code 4000 and the response message.
                if (response.statusCode != 200) {
                    loginCallback.onLoginFailed(new AuthError(4000, response.message), timing);
                    return;
                }

                String data = response.body;
                if (data != null && !data.isEmpty()) {
                    // The body must hold data.token; a missing key throws JSONException, which is
                    // caught below and reported as code 2000.
                    JSONObject result = new JSONObject(response.body);
                    String token = result.getJSONObject("data").getString("token");
                    FirebaseAuthLogin.signInWithCustomToken2(token, loginCallback, timing);
                } else {
                    loginCallback.onLoginFailed(new AuthError(4001, "empty data"), timing);
                }
            } catch (Exception e) {
                // Network, JSON and signing errors all end here and report code 2000 with the
                // exception message.
                AuthLog.logError("LxCustomAuthProvider login error: " + e.getMessage());
                loginCallback.onLoginFailed(new AuthError(2000, e.getMessage()), timing);
            }
        });
    }

    @Override
    public void onPrepare(@NonNull SuccessCallback successCallback, @NonNull AuthCallback authCallback) {
        FirebaseAuthLogin.deleteUser(successCallback, authCallback);
    }

    @Override
    public void onLogout() {
        FirebaseAuthLogin.logout();
    }

    /**
     * Does nothing, since handleResult does not read an activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for Facebook Login (com.facebook.android:facebook-login), a sign-in service that cannot be
// had here: the login screen answers with the access token the player picked, and signs in no real
// account. See README "Stand-ins".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Graph calls answer on the main thread; revoking permissions forgets the current token. */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String path;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.method = method;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (method == HttpMethod.DELETE && "/me/permissions".equals(path)
                    && AccessToken.getCurrentAccessToken() == accessToken) {
                AccessToken.setCurrentAccessToken(null);
            }
            if (callback != null) {
                callback.onCompleted(new GraphResponse(path));
            }
        });
    }
}

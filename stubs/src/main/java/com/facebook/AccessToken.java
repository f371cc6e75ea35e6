// Stand-in for Facebook Login (com.facebook.android:facebook-login), a sign-in service that cannot be
// had here: the login screen answers with the access token the player picked, and signs in no real
// account. See README "Stand-ins".
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Set<String> permissions;
    private final long expiresAt;

    public AccessToken(String token, Set<String> permissions, long expiresAt) {
        this.token = token;
        this.permissions = new HashSet<>(permissions);
        this.expiresAt = expiresAt;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                callback.OnTokenRefreshFailed(new FacebookException("no current access token"));
            } else {
                callback.OnTokenRefreshed(current);
            }
        });
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getGraphDomain() {
        return "facebook";
    }
}

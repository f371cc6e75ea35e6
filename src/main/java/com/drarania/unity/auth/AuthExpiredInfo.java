/*
 * Holds the id of the user whose authorization expired together with the AuthError describing it,
 * and serializes itself to JSON through the bridge's shared Gson instance.
 */
package com.drarania.unity.auth;

import com.drarania.auth.result.AuthError;

public class AuthExpiredInfo {
    private String expiredUserId;

    private AuthError expiredError;

    public AuthExpiredInfo(String expiredUserId, AuthError expiredError) {
        this.expiredError = expiredError;
        this.expiredUserId = expiredUserId;
    }

    public AuthError getExpiredError() {
        return expiredError;
    }

    public String getExpiredUserId() {
        return expiredUserId;
    }

    public String toJson() {
        // Any serialization failure is printed and turned into an empty string, never thrown.
        try {
            return AndroidAuthBridge.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

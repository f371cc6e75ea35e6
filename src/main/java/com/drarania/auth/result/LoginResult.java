/*
 * Pairs the new-user flag with the profile; the cookie is the only field that can change after
 * construction.
 */
package com.drarania.auth.result;

/** A finished login as Unity receives it. */
public class LoginResult {
    private final boolean isNewUser;
    private final UserProfile userProfile;
    /**
     * Null until setCookie is called.
     */
    private String cookie;

    public LoginResult(boolean isNewUser, UserProfile userProfile) {
        this.isNewUser = isNewUser;
        this.userProfile = userProfile;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}

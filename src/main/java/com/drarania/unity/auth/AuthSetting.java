/*
 * Mutable settings holder for the auth SDK: custom login, logout and token URLs, Facebook
 * permission names and a logging flag, all stored as given and returned unchanged by the getters.
 */
package com.drarania.unity.auth;

public class AuthSetting {
    private String customLoginURL;
    private String customLogoutURL;
    private String customTokenUrl;
    private String[] facebookPermissions;
    private boolean isLogEnabled;

    public String getCustomLoginURL() {
        return customLoginURL;
    }

    public String getCustomLogoutURL() {
        return customLogoutURL;
    }

    public String getCustomTokenUrl() {
        return customTokenUrl;
    }

    public String[] getFacebookPermissions() {
        return facebookPermissions;
    }

    /**
     * The primitive flag is boxed on the way out and unboxed on the way in, so setLogEnabled(null)
     * throws NullPointerException and an unset flag reads false.
     */
    public Boolean getLogEnabled() {
        return isLogEnabled;
    }

    public void setCustomLoginURL(String customLoginURL) {
        this.customLoginURL = customLoginURL;
    }

    public void setCustomLogoutURL(String customLogoutURL) {
        this.customLogoutURL = customLogoutURL;
    }

    public void setCustomTokenUrl(String customTokenUrl) {
        this.customTokenUrl = customTokenUrl;
    }

    public void setFacebookPermissions(String[] facebookPermissions) {
        this.facebookPermissions = facebookPermissions;
    }

    public void setLogEnabled(Boolean logEnabled) {
        isLogEnabled = logEnabled;
    }
}

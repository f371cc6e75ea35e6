/*
 * Turns the outcomes of login, logout, link and user deletion into named analytics events and
 * hands them to the AuthEventListener that AuthManager stored during init. Each report method
 * builds a fresh Bundle holding is_succeed as the string "true" or "false", the SDK version string
 * and the provider id, and on failure the error code and message as well. Success and failure of
 * one operation share a single event name and differ only in their extras. When no listener has
 * been set, every report returns without sending anything. Login reports also carry per-phase
 * durations taken from a LoginTiming.
 */
package auth.track;

import android.os.Bundle;

import config.AuthEventListener;

public class AuthAnalytics {

    /**
     * Splits one login into consecutive phases, each the difference between two neighbouring
     * timestamps of loginTiming, and adds them into a total. For example, start 1000, provider
     * 1400, firebase 1900 and server never set (0) give provider 400, firebase 500 and server
     * -1900, which is clamped to 0, so the total is 900.
     */
    private static void putTimingExtras(LoginTiming loginTiming, Bundle resultBundle) {
        // provider time
        double providerTime = loginTiming.getProviderTime() - loginTiming.getStartTime();
        // A negative difference means the later timestamp was never recorded or is out of order,
        // so that phase counts as 0 rather than subtracting from the total.
        providerTime = providerTime > 0 ? providerTime : 0;
        resultBundle.putDouble("provider_duration", providerTime);
        // firebase time
        double firebaseTime = loginTiming.getFirebaseTime() - loginTiming.getProviderTime();
        firebaseTime = firebaseTime > 0 ? firebaseTime : 0;
        resultBundle.putDouble("firebase_duration", firebaseTime);
        // server time
        double serverTime = loginTiming.getServerTime() - loginTiming.getFirebaseTime();
        serverTime = serverTime > 0 ? serverTime : 0;
        resultBundle.putDouble("server_duration", serverTime);
        // total time
        double totalTime = providerTime + firebaseTime + serverTime;
        resultBundle.putDouble("total_duration", totalTime);
    }

    /**
     * Reports under the same event name as reportDeleteUserSuccess; AuthManager passes "unknown"
     * as the provider when no user is signed in.
     */
    public static void reportDeleteUserFailure(String providerId, int errorCode, String errorMsg) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "false");
            eventBundle.putString("error_extra", errorMsg);
            eventBundle.putInt("error_code", errorCode);
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventListener.sendEvent("lxauth_delete_user", eventBundle);
        }
    }

    public static void reportDeleteUserSuccess(String providerId) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "true");
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventListener.sendEvent("lxauth_delete_user", eventBundle);
        }
    }

    /**
     * Sends has_email as "false" in every failure case, because the profile is not known yet. It
     * also includes the timing phases, so a failure after the provider step still shows how long
     * each earlier step took.
     */
    public static void reportLoginFailure(String providerId, int errorCode, String errorMsg, LoginTiming loginTiming) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "false");
            eventBundle.putString("error_extra", errorMsg);
            eventBundle.putInt("error_code", errorCode);
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventBundle.putString("has_email", String.valueOf(false));
            putTimingExtras(loginTiming, eventBundle);
            eventListener.sendEvent("lxauth_user_login", eventBundle);
        }
    }

    public static void reportLogoutFailure(String providerId, int errorCode, String errorMsg) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "false");
            eventBundle.putString("error_extra", errorMsg);
            eventBundle.putInt("error_code", errorCode);
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventListener.sendEvent("lxauth_user_logout", eventBundle);
        }
    }

    public static void reportLogoutSuccess(String providerId) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "true");
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventListener.sendEvent("lxauth_user_logout", eventBundle);
        }
    }

    /**
     * hasEmail is turned into the string "true" or "false" so that it matches the string form used
     * for is_succeed.
     */
    public static void reportLoginSuccess(String providerId, boolean hasEmail, LoginTiming loginTiming) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "true");
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("has_email", String.valueOf(hasEmail));
            eventBundle.putString("login_provider", providerId);
            putTimingExtras(loginTiming, eventBundle);
            eventListener.sendEvent("lxauth_user_login", eventBundle);
        }
    }

    /**
     * Its extras are the same as the other failure reports, only put in a different order, and it
     * carries no timing.
     */
    public static void reportLinkFailure(String providerId, int errorCode, String errorMsg) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "false");
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventBundle.putInt("error_code", errorCode);
            eventBundle.putString("error_extra", errorMsg);
            eventListener.sendEvent("lxauth_user_link", eventBundle);
        }
    }

    public static void reportLinkSuccess(String providerId) {
        AuthEventListener eventListener = AuthManager.getEventListener();
        if (eventListener != null) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("is_succeed", "true");
            eventBundle.putString("sdk_version", "1.4.1.0");
            eventBundle.putString("login_provider", providerId);
            eventListener.sendEvent("lxauth_user_link", eventBundle);
        }
    }
}

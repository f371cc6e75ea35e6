// Stand-in for the AppLovin MAX SDK's privacy settings (see AppLovinSdk).
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;
    private static boolean doNotSell;

    public static void setHasUserConsent(boolean consent) {
        hasUserConsent = consent;
    }

    public static void setDoNotSell(boolean value) {
        doNotSell = value;
    }
}

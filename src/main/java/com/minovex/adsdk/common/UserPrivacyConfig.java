package com.minovex.adsdk.common;

import consent.manager.UsPrivacyManager;

/** The user's US privacy choice, as the consent the app stored tells it, for the ad networks. */
public class UserPrivacyConfig {
    public static boolean isUSPrivacyAgreed() {
        return UsPrivacyManager.isUsPrivacyAgreed(AppStatus.getInstance().getApplication());
    }

    /** The IAB CCPA string: notice given, and an opt-out of sale unless the user agreed. */
    public static String getIABUSPrivacyString() {
        return isUSPrivacyAgreed() ? "1YNN" : "1YYN";
    }
}

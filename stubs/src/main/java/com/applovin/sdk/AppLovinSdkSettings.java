// Stand-in for the AppLovin MAX SDK's settings (see AppLovinSdk).
package com.applovin.sdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    private final Map<String, String> extraParameters = new HashMap<>();
    private boolean muted;
    private boolean verboseLogging;
    private String userIdentifier;

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * Only stored and shown by toString, where the SDK mutes its video ads by it.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    @Override
    public String toString() {
        return "AppLovinSdkSettings{muted=" + muted + ", verbose=" + verboseLogging + ", extras=" + extraParameters + "}";
    }
}

package com.minovex.adsdk.inhouse;

import android.app.Application;

/**
 * SDK global parameters.
 */
public class AdOptions {
    /**
     * Every field is final and set once from the Builder, so an AdOptions cannot change after
     * build; new values need a new build.
     */
    private final Application application;
    private final boolean bannerAutoRefresh;
    private final boolean coppa;
    private final String ccpaString;
    private final boolean isDebug;
    private final boolean isTestMode;
    private final boolean isMute;
    private final boolean gdprConsent;
    private final boolean lgpdConsent;
    private final boolean printFullLog;
    private final boolean isUSPrivacyAgreed;
    private final boolean userConsent;

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the string as given to the Builder; its length and content are never checked.
     */
    public String getCCPAString() {
        return this.ccpaString;
    }

    public boolean isBannerAutoRefresh() {
        return bannerAutoRefresh;
    }

    public boolean isCoppa() {
        return coppa;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public boolean isGDPRConsent() {
        return this.gdprConsent;
    }

    public boolean isLGPDConsent() {
        return this.lgpdConsent;
    }

    public boolean isMute() {
        return this.isMute;
    }

    public boolean isPrintFullLog() {
        return this.printFullLog;
    }

    public boolean isTestMode() {
        return this.isTestMode;
    }

    public boolean isUSPrivacyAgreed() {
        return this.isUSPrivacyAgreed;
    }

    public boolean isUserConsent() {
        return userConsent;
    }

    /**
     * Copies the Builder field by field. A new option must be added to the Builder, here and as a
     * getter; if this copy is left out, the final field keeps Java's default.
     */
    private AdOptions(Builder builder) {
        isDebug = builder.isDebug;
        isTestMode = builder.isTestMode;
        isMute = builder.isMute;
        application = builder.application;
        bannerAutoRefresh = builder.bannerAutoRefresh;
        printFullLog = builder.printFullLog;
        isUSPrivacyAgreed = builder.isUSPrivacyAgreed;
        userConsent = builder.userConsent;
        gdprConsent = builder.gdprConsent;
        coppa = builder.coppa;
        ccpaString = builder.ccpaString;
        lgpdConsent = builder.lgpdConsent;
    }

    /**
     * The Builder for creating AdOptions, AdOptions.Builder initial
     * the default value is:
     * <p>
     * isDebug false,
     * isTestMode false,
     * isMute false,
     * bannerAutoRefresh true,
     * printFullLog false,
     * usPrivacy agreed true,
     * userConsent true,
     * gdprConsent true,
     * coppa false,
     * ccpa 1YNN,
     * lgpdConsent true
     */
    public static class Builder {
        /**
         * Nothing checks this for null; it is passed through as given.
         */
        private Application application;
        /**
         * These defaults must match the class Javadoc above. Every consent flag starts true, so an
         * app that never calls a setter reports consent as given.
         */
        private boolean bannerAutoRefresh = true;
        private String ccpaString = "1YNN";
        private boolean coppa = false;
        private boolean gdprConsent = true;
        private boolean isDebug = false;
        private boolean isMute = false;
        private boolean isTestMode = false;
        private boolean isUSPrivacyAgreed = true;
        private boolean lgpdConsent = true;
        private boolean printFullLog = false;
        private boolean userConsent = true;

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * Set if SDK global ads is mute
         */
        public Builder setAdMute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }

        /**
         * Set if refresh banner ads auto
         */
        public Builder setBannerAutoRefresh(boolean bannerAutoRefresh) {
            this.bannerAutoRefresh = bannerAutoRefresh;
            return this;
        }

        /**
         * CCPA string of 4 characters, e.g: "1YYN". Default "1YNN".
         */
        public Builder setCCPAString(String ccpaString) {
            // Not validated: null or a string of any length is stored as is.
            this.ccpaString = ccpaString;
            return this;
        }

        /**
         *  Default false. By passing "true", it indicates your app is subject to the COPPA. By passing "false", it indicates your app is not subject to the COPPA.
         */
        public Builder setCoppa(boolean coppa) {
            this.coppa = coppa;
            return this;
        }

        /**
         *  Set if enable debug mode.
         */
        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * Default true. True if user consent (GDPR). False user has not provided consent.
         */
        public Builder setGDPRConsent(boolean gdprConsent) {
            this.gdprConsent = gdprConsent;
            return this;
        }

        /**
         * Default true. True if consent was provided. False if consent was not provided.
         */
        public Builder setLGPDConsent(boolean lgpdConsent) {
            this.lgpdConsent = lgpdConsent;
            return this;
        }

        /**
         * Default false. Print full log or not.
         */
        public Builder setPrintFullLog(boolean printFullLog) {
            this.printFullLog = printFullLog;
            return this;
        }

        /**
         * Set if enable test mode.
         */
        public Builder setTestMode(boolean isTestMode) {
            this.isTestMode = isTestMode;
            return this;
        }

        /**
         * If user has agreed about US privacy
         */
        public Builder setUSPrivacyAgreed(boolean isUSPrivacyAgreed) {
            this.isUSPrivacyAgreed = isUSPrivacyAgreed;
            return this;
        }

        /**
         * Default true. True if user consent was provided. False user has not provided consent.
         */
        public Builder setUserConsent(boolean userConsent) {
            this.userConsent = userConsent;
            return this;
        }

        /**
         * Can be called repeatedly. Each AdOptions copies the Builder's values at that moment, so
         * later setter calls do not change an instance already built.
         */
        public AdOptions build() {
            return new AdOptions(this);
        }
    }
}

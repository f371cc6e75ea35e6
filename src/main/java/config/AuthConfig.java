/*
 * Settings for the auth SDK, filled through a fluent Builder and copied field by field into the
 * config at build(). Builder has a public no-argument constructor, and every field starts null or
 * false. build() checks nothing, so a missing context or URL passes through as null.
 */
package config;

import android.content.Context;

import java.util.List;

/** The auth SDK's settings: the server URLs, the Facebook read permissions and the log switch. */
public class AuthConfig {
    private final Context context;
    private final String loginUrl;
    private final String logoutUrl;
    private final String customTokenUrl;
    private final List<String> supportedProviders;
    private final boolean debug;

    private AuthConfig(Builder builder) {
        context = builder.context;
        loginUrl = builder.loginUrl;
        logoutUrl = builder.logoutUrl;
        customTokenUrl = builder.customTokenUrl;
        // The list is stored by reference, so later changes to the caller's list show through
        // getSupportedProviders.
        supportedProviders = builder.supportedProviders;
        debug = builder.debug;
    }

    public Context getContext() {
        return context;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getCustomTokenUrl() {
        return customTokenUrl;
    }

    /** The Facebook read permissions asked at login. */
    public List<String> getSupportedProviders() {
        return supportedProviders;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private Context context;
        private String loginUrl;
        private String logoutUrl;
        private String customTokenUrl;
        private List<String> supportedProviders;
        private boolean debug;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public Builder setLogoutUrl(String logoutUrl) {
            this.logoutUrl = logoutUrl;
            return this;
        }

        public Builder setCustomTokenUrl(String customTokenUrl) {
            this.customTokenUrl = customTokenUrl;
            return this;
        }

        public Builder setSupportedProviders(List<String> supportedProviders) {
            this.supportedProviders = supportedProviders;
            return this;
        }

        /**
         * This takes a boxed Boolean so that null is accepted. Null and false both give false:
         * setDebug(null) leaves debug off instead of throwing on unboxing.
         */
        public Builder setDebug(Boolean debug) {
            this.debug = debug != null && debug;
            return this;
        }

        /**
         * Nothing is validated here. Each unset field reaches AuthConfig as null, or as false for
         * debug.
         */
        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}

// Stand-in for the AppLovin MAX SDK's banner configuration (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public class MaxAdViewConfiguration {
    public enum AdaptiveType {ANCHORED, INLINE}

    private MaxAdViewConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores the type, which the SDK's configuration keeps for the banner.
         */
        public Builder setAdaptiveType(AdaptiveType type) {
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration();
        }
    }
}

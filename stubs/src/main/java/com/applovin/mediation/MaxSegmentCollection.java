// Stand-in for the AppLovin MAX SDK's segments (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public class MaxSegmentCollection {
    private MaxSegmentCollection() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Drops the segment; the SDK's builder keeps it.
         */
        public Builder addSegment(MaxSegment segment) {
            return this;
        }

        public MaxSegmentCollection build() {
            return new MaxSegmentCollection();
        }
    }
}

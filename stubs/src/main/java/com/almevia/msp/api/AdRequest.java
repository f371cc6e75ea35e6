// Stand-in for the MSP ad SDK's ad request (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    final AdFormat format;
    final AdSize adSize;
    final Context context;

    private AdRequest(Builder builder) {
        format = builder.format;
        adSize = builder.adSize;
        context = builder.context;
    }

    public static class Builder {
        private final AdFormat format;
        private final Map<String, Object> customParams = new HashMap<>();
        private Context context;
        private AdSize adSize;

        public Builder(AdFormat format) {
            this.format = format;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * This stub ignores the placement; AdLoader.loadAd files each ad under its own placement
         * argument.
         */
        public Builder setPlacement(String placement) {
            return this;
        }

        public Builder setAdaptiveBannerSize(AdSize size) {
            return this;
        }

        public Builder setAdSize(AdSize size) {
            adSize = size;
            return this;
        }

        public Builder setCustomParams(Map<String, Object> params) {
            customParams.putAll(params);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

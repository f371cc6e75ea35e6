// Stand-in for the MSP ad SDK's native view binder (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

public class NativeAdViewBinder {
    final int layoutResourceId;
    final int titleTextViewId;

    private NativeAdViewBinder(Builder builder) {
        layoutResourceId = builder.layoutResourceId;
        titleTextViewId = builder.titleTextViewId;
    }

    public static class Builder {
        private int layoutResourceId;
        private int titleTextViewId;

        public Builder layoutResourceId(int id) {
            layoutResourceId = id;
            return this;
        }

        public Builder titleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        /**
         * This stub ignores the body, call-to-action and media ids; NativeAdView fills in only the
         * title.
         */
        public Builder bodyTextViewId(int id) {
            return this;
        }

        public Builder callToActionViewId(int id) {
            return this;
        }

        public Builder mediaViewId(int id) {
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(this);
        }
    }
}

/*
 * Settings for GRT, produced by its Builder; GrtManager.init stores them and GrtDebugActivity
 * reads them back. The config keeps a reference to the builder rather than copying its fields, so
 * each getter reads the builder's current value.
 */
package resources;

import android.content.Context;

/** What GRT starts with: the app key, the product, the channel rule and the switches. */
public class GrtConfig {
    /**
     * Shared with the builder: setters called after build still change what the getters return.
     */
    private final Builder b;

    private GrtConfig(Builder builder) {
        b = builder;
    }

    public Context getContext() {
        return b.context;
    }

    public String getGrtKey() {
        return b.grtKey;
    }

    public String getProductionId() {
        return b.productionId;
    }

    public boolean isDebug() {
        return b.debug;
    }

    /** Whether revenue is told apart by the install's channel. */
    public boolean isChannelRule() {
        return b.channel;
    }

    public static class Builder {
        private final Context context;
        private String grtKey;
        private String productionId;
        private boolean showLog;
        private boolean debug;
        private boolean channel;

        /**
         * Only the context is given up front; unset strings stay null and the flags stay false.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGrtKey(String grtKey) {
            this.grtKey = grtKey;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannel(boolean channel) {
            this.channel = channel;
            return this;
        }

        public GrtConfig build() {
            return new GrtConfig(this);
        }
    }
}

/*
 * Holds the SDK's start settings, from which UserTagManager reads the learnings id and production
 * id it sends to the tag server. A Builder collects the values and build() wraps that same
 * Builder, so each getter reads the Builder's field at the moment it is called.
 */
package sdk.facade;

import android.content.Context;

/** What the user-tag SDK starts with. */
public class SdkConfig {
    /**
     * This is the Builder itself, not a copy, so a setter called on the Builder after build()
     * changes what this config returns.
     */
    private final Builder b;

    private SdkConfig(Builder builder) {
        b = builder;
    }

    public Context getContext() {
        return b.context;
    }

    /** The app key, which also switches the debug log on in debug mode (null otherwise). */
    public String getKey() {
        return b.debug ? b.appKey : null;
    }

    public String getAppKey() {
        return b.appKey;
    }

    public String getProductionId() {
        return b.productionId;
    }

    public String getLearningsId() {
        return b.learningsId;
    }

    public String getUuid() {
        return b.uuid;
    }

    public boolean isDebug() {
        return b.debug;
    }

    /**
     * String fields stay null and the flags stay false until they are set; the context is the one
     * value the constructor requires.
     */
    public static class Builder {
        private final Context context;
        private String appKey;
        private String productionId;
        private String learningsId;
        private String uuid;
        private boolean showLog;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setLearningsId(String learningsId) {
            this.learningsId = learningsId;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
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

        /**
         * Can be called more than once, and every config built from one Builder shares its values.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}

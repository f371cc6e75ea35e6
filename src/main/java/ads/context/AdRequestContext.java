/*
 * Carries the settings of one config request, filled through Builder and read by the HTTP call.
 * One timeout value answers all four timeout getters, and the request id answers both trace id
 * getters. Builder writes into a single instance and build hands that same instance back, so
 * setter calls made on the builder after build still change the returned context.
 */
package ads.context;

import adconfig.AdConfigLoader;

/**
 * The settings of one config request: its trace id, the trigger the server is told, the config
 * type asked for, the call timeout and whether the HTTP log shows bodies.
 */
public class AdRequestContext {
    /**
     * Milliseconds, as Builder.timeout takes it; stays 0 when the builder never sets it.
     */
    private int timeout;
    private String requestId;
    private String domainId;
    private boolean showLog;
    private AdConfigLoader.AdConfigType configType;
    private String trigger;

    private AdRequestContext() {
    }

    public String getRequestTraceId() {
        return requestId;
    }

    public String getTraceId() {
        return requestId;
    }

    public String getInitConfigSource() {
        return trigger;
    }

    public AdConfigLoader.AdConfigType getConfigType() {
        return configType;
    }

    public boolean isDebug() {
        return showLog;
    }

    /**
     * Fixed at true; no builder setting can change it.
     */
    public boolean isRetryOnConnectionFailure() {
        return true;
    }

    /** The name the timing event reports the request under. */
    public String getRequestTiming() {
        return "ad_config";
    }

    public int getCallTimeout() {
        return timeout;
    }

    public int getConnectTimeout() {
        return timeout;
    }

    public int getReadTimeout() {
        return timeout;
    }

    public int getWriteTimeout() {
        return timeout;
    }

    public static class Builder {
        /**
         * Created once per builder; each setter writes straight into it and returns the builder,
         * so calls can be chained.
         */
        private final AdRequestContext context = new AdRequestContext();

        public Builder timeout(int timeoutMs) {
            context.timeout = timeoutMs;
            return this;
        }

        public Builder requestId(String requestId) {
            context.requestId = requestId;
            return this;
        }

        public Builder domainId(String domainId) {
            context.domainId = domainId;
            return this;
        }

        public Builder showLog(boolean showLog) {
            context.showLog = showLog;
            return this;
        }

        public Builder configType(AdConfigLoader.AdConfigType configType) {
            context.configType = configType;
            return this;
        }

        public Builder trigger(String trigger) {
            context.trigger = trigger;
            return this;
        }

        public AdRequestContext build() {
            return context;
        }
    }
}

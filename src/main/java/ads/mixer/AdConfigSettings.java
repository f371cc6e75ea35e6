package ads.mixer;

import android.app.Application;

/**
 * How the kit starts the ad SDK: the app, the product id the config server knows it by, the
 * shipped config's asset path, the log and debug switches, the networks' test mode and the user id
 * given to the networks.
 */
public class AdConfigSettings {
    private final Application application;
    private String productId;
    private String configPath;
    private boolean debug;
    private boolean showLog;
    private boolean verboseDebug;
    private boolean testMode;
    private String userIdentifier;

    private AdConfigSettings(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public String getProductId() {
        return productId;
    }

    public String getConfigPath() {
        return configPath;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /** A debug build asks the test config server. */
    public boolean isTestEnv() {
        return debug;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public static class Builder {
        private final AdConfigSettings settings;

        public Builder(Application application) {
            settings = new AdConfigSettings(application);
        }

        public Builder setProductionId(String productId) {
            settings.productId = productId;
            return this;
        }

        public Builder setConfigPath(String configPath) {
            settings.configPath = configPath;
            return this;
        }

        public Builder setDebug(boolean debug) {
            settings.debug = debug;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            settings.showLog = showLog;
            return this;
        }

        public Builder setVerboseDebug(boolean verboseDebug) {
            settings.verboseDebug = verboseDebug;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            settings.testMode = testMode;
            return this;
        }

        public Builder setUserId(String userIdentifier) {
            settings.userIdentifier = userIdentifier;
            return this;
        }

        public AdConfigSettings build() {
            return settings;
        }
    }
}

package debug;

import com.minovex.adsdk.common.AppStatus;
import com.minovex.adsdk.common.SharedProxy;

/**
 * The ad SDK's developer switches, kept in its preferences file so that a developer (or a test)
 * can set them on a device: the local config only, the stage server, no config refreshes, the
 * networks' test mode, and overrides for the client id and the device's memory. All are off by
 * default.
 */
public class DebugSettings {
    private static final DebugSettings instance = new DebugSettings();

    public static DebugSettings getInstance() {
        return instance;
    }

    private SharedProxy prefs() {
        return SharedProxy.getAdSdkSharedProxy(AppStatus.getInstance().getApplication());
    }

    public boolean isForceLocal() {
        return prefs().getBoolean("debug_force_local", false);
    }

    public boolean useStageServer() {
        return prefs().getBoolean("debug_stage_server", false);
    }

    public boolean isDebugEnabled() {
        return prefs().getBoolean("debug_enabled", false);
    }

    public boolean isTestMode() {
        return prefs().getBoolean("debug_test_mode", false);
    }

    public String getClientIdOverride() {
        return prefs().getString("debug_client_id", "");
    }

    /** The device's memory in MB to assume instead of the real one; 0 or less for none. */
    public double getMemoryOverride() {
        try {
            return Double.parseDouble(prefs().getString("debug_memory_mb", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

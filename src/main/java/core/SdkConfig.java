/*
 * Holds one shared set of analytics settings: init fills the product id, key id, sign key and
 * debug flag, and the getters hand them out unchanged. Until init runs, the strings are empty, the
 * context is null and debug mode is off. The upload limit stays 50 because nothing in this class
 * changes it. The collect switch is static and kept apart from the instance, so it can be set
 * before init or without it.
 */
package core;

import android.content.Context;

/** The analytics core's settings: the product, the key pair that signs uploads, the batch size. */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    private static volatile boolean collectEnabled;
    private Context context;
    private String productionId = "";
    private String keyId = "";
    private String signKey = "";
    private boolean debugMode;
    private int uploadLimit = 50;

    public static SdkConfig getInstance() {
        return instance;
    }

    /** Whether the core counts its own upload statistics (EventMonitor). */
    public static boolean isCollectEnabled() {
        return collectEnabled;
    }

    public static void setCollectEnabled(boolean enabled) {
        collectEnabled = enabled;
    }

    public synchronized void init(Context context, String productionId, String keyId, String signKey, boolean debugMode) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the life of the singleton.
        this.context = context.getApplicationContext();
        this.productionId = productionId == null ? "" : productionId;
        this.keyId = keyId == null ? "" : keyId;
        this.signKey = signKey == null ? "" : signKey;
        this.debugMode = debugMode;
    }

    public Context getContext() {
        return context;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getSignKey() {
        return signKey;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** The most events one upload carries. */
    public int getUploadLimit() {
        return uploadLimit;
    }
}

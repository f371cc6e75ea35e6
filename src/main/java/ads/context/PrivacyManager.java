/*
 * Writes or removes the IABUSPrivacy_String entry in the default SharedProxy store, based on the
 * detected country and the US privacy agreement. setupCcpaString writes the string once, then
 * skips until clearCcpaString resets ccpaInitialized.
 */
package ads.context;

import android.content.Context;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.LogUtil;

/**
 * 隐私管理器
 * 负责管理和配置广告SDK的隐私相关设置，包括CCPA合规性、IAB隐私字符串的配置等
 * 实现单例模式，确保隐私设置的一致性
 */
public class PrivacyManager {
    private volatile boolean ccpaInitialized = false;

    private static class InstanceHolder {
        private final static PrivacyManager instance = new PrivacyManager();

        static PrivacyManager get() {
            return instance;
        }
    }

    public static PrivacyManager getInstance() {
        return InstanceHolder.get();
    }

    private PrivacyManager() {
    }

    /**
     * True when the country code is US, in any case, or whenever the US privacy agreement has not
     * been given.
     */
    private boolean isCcpaApplicable(Context context) {
        final String country = AbCenterUtil.getCountry(context);
        return "US".equalsIgnoreCase(country) || !UserPrivacyConfig.isUSPrivacyAgreed();
    }

    public void clearCcpaString(Context context) {
        ccpaInitialized = false;
        final SharedProxy sp = SharedProxy.getDefaultSharedProxy(context);
        if (sp.contains("IABUSPrivacy_String")) {
            sp.remove("IABUSPrivacy_String");
        }
    }

    public void setupCcpaString(Context context) {
        if (!isCcpaApplicable(context)) {
            LogUtil.i("ADSDK_AdPrivacyManager", "setupCCPAString: false");
            clearCcpaString(context);
            return;
        }
        // Checked only after applicability, so a non-applicable call clears the string and re-arms
        // the next write.
        if (ccpaInitialized) {
            return;
        }

        ccpaInitialized = true;

        final SharedProxy sp = SharedProxy.getDefaultSharedProxy(context);
        final String ccpaString = UserPrivacyConfig.getIABUSPrivacyString();
        sp.setString("IABUSPrivacy_String", ccpaString);
        LogUtil.i("ADSDK_AdPrivacyManager", "setupCCPAString done");
    }
}

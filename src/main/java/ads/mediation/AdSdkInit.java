/*
 * Starts three ad SDKs in a fixed order from one entry point: Amazon APS, then PubMatic OpenWrap,
 * then AppLovin MAX. All three read the same caller-supplied params map for keys such as
 * apsAppKey, disable_b2b_ad_unit_ids, allSegments and allAdUnitIds. PubMatic setup keeps a
 * uid2_token preference synced into both OpenWrap and the AppLovin settings. The MAX helper chains
 * configuration steps that share its settings and initConfig fields before calling AppLovin
 * initialize. Only the MAX step reports back through the IInitListener: onSuccess when the SDK
 * calls back, onError if any step throws.
 */
package ads.mediation;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.minovex.adsdk.common.AdMute;
import com.minovex.adsdk.common.AdUuid;
import com.minovex.adsdk.common.BaseMinovexAd;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.SharedProxy;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import app.util.ClientIdUtils;
import com.minovex.adsdk.common.util.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class AdSdkInit {



    /**
     * The APS and PubMatic helpers catch their own failures and only log them, so a failure there
     * never stops MAX from starting. The listener hears only about MAX.
     */
    public static void init(Application context, String unitId, Map<String, Object> params, IInitListener listener) {
        ApsInitHelper.init(context, params);
        PubMaticInitHelper.init(context);
        MaxInitHelper.init(context, unitId, params, listener);
    }







    /**
     * Each init call creates a new instance whose settings and initConfig fields are filled by the
     * chained steps in initMax.
     */
    private static class MaxInitHelper {

        private final Map<String, Object> params;
        private AppLovinSdkSettings settings;
        private final Application application;
        private AppLovinSdkInitializationConfiguration initConfig;

        private MaxInitHelper(Application application, Map<String, Object> params) {
            this.application = application;
            this.params = params;

        }

        static void init(Application application, String userId, Map<String, Object> params, IInitListener listener) {
            initMax(application, userId, params, listener);
        }

        /**
         * Must run before configureSettings, setB2bAdUnitIds and setUserIdentifier, because it is
         * the only place the settings field is assigned. Those steps would throw on a null
         * settings otherwise.
         */
        private MaxInitHelper setInitialDelay() {
            settings = AppLovinSdk.getInstance(application).getSettings();
            settings.setExtraParameter("initialization_delay_ms", "0");
            return this;
        }

        /**
         * Joins the list with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c"
         * and a single entry has no comma. A missing key, null or empty list leaves the settings
         * untouched. Each element is cast to String, so a non-string element throws and fails the
         * whole MAX init.
         */
        private MaxInitHelper setB2bAdUnitIds() {
            String parameterName = "disable_b2b_ad_unit_ids";
            if (!params.containsKey(parameterName)) {
                return this;
            }
            List b2bAdUnitIds = (List) params.get(parameterName);
            if (b2bAdUnitIds == null || b2bAdUnitIds.isEmpty()) {
                return this;
            }
            StringBuilder b2bAdUnitIdArrayStr = new StringBuilder();
            for (int i = 0; i < b2bAdUnitIds.size(); i++) {
                b2bAdUnitIdArrayStr.append((String) b2bAdUnitIds.get(i));
                if (i != b2bAdUnitIds.size() - 1) {
                    b2bAdUnitIdArrayStr.append(",");
                }
            }
            settings.setExtraParameter(parameterName, b2bAdUnitIdArrayStr.toString());
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_MaxInitHelper", parameterName + ":" + b2bAdUnitIdArrayStr);
            }
            return this;
        }


        /**
         * The step order matters: settings must exist before the setters that use it, and
         * buildConfig must set initConfig before initialize2 reads it. Any Throwable along the way
         * is logged and turned into an AdapterInitFail error on the listener.
         */
        private static void initMax(Application application, String unitId, Map<String, Object> params, IInitListener listener) {
            try {
                MaxInitHelper initHelper = new MaxInitHelper(application, params);
                initHelper.setPrivacy();
                initHelper.setInitialDelay();
                initHelper.configureSettings();
                initHelper.setB2bAdUnitIds();
                initHelper.setUserIdentifier();
                initHelper.buildConfig(unitId);
                initHelper.initialize2(listener);
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("ADSDK_MaxInitHelper", "init Max exception = " + e.getMessage());
                listener.onError(AdError.AdapterInitFail.createExtraMsgError(e.getMessage()));
            }
        }


        /**
         * onSuccess fires from the SDK's initialization callback, not when this method returns.
         * The logged cost is the wall-clock time from the call to that callback.
         */
        private void initialize2(final IInitListener listener) {
            if (LogUtil.isShowLog()) {
                LogUtil.i("ADSDK_MaxInitHelper", "init Max");
                LogUtil.i("ADSDK_MaxInitHelper", "init Max AppLovinSdkSetting: " + settings.toString());
                LogUtil.i("ADSDK_MaxInitHelper", "init Max UserIdentifier: " + settings.getUserIdentifier());

            }
            final long startTime = System.currentTimeMillis();
            AppLovinSdk.getInstance(application).initialize(initConfig, configuration -> {
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_MaxInitHelper", "init Max success，cost time：" + (System.currentTimeMillis() - startTime));
                    LogUtil.i("ADSDK_MaxInitHelper", "init Max success：" + configuration.toString());
                }
                listener.onSuccess();
            });
        }

        /**
         * The segment list is read through an unchecked cast. Any failure while building segments
         * is swallowed, so the config is then built without a segment collection rather than
         * failing init.
         */
        private MaxInitHelper buildConfig(String unitId) {
            AppLovinSdkInitializationConfiguration.Builder builder = AppLovinSdkInitializationConfiguration
                    .builder(unitId)
                    .setMediationProvider("max");

            try {
                List<Pair<Integer, List<String>>> allSegments = (List<Pair<Integer, List<String>>>) params.get("allSegments");
                if (allSegments != null) {
                    MaxSegmentCollection.Builder segmentCollection = MaxSegmentCollection.builder();
                    for (Pair<Integer, List<String>> keyValue : allSegments) {
                        segmentCollection.addSegment(new MaxSegment((Integer) keyValue.first, (List<String>) keyValue.second));
                    }
                    builder.setSegmentCollection(segmentCollection.build());
                }
            } catch (Throwable e) {
            }
            // Ad unit IDs are restricted only when this check returns true. Otherwise the builder
            // keeps its default unit set.
            if (ClientIdUtils.isLowMemoryDevice()) {
                applyAdUnitIds(builder);
            }
            initConfig = builder.build();
            return this;
        }

        /**
         * A missing key, a null list or an empty list leaves the builder unchanged.
         */
        private void applyAdUnitIds(AppLovinSdkInitializationConfiguration.Builder builder) {
            List<String> allAdUnitIds = null;
            try {
                allAdUnitIds = (List<String>) params.get("allAdUnitIds");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (allAdUnitIds != null && !allAdUnitIds.isEmpty()) {
                LogUtil.i("ADSDK_MaxInitHelper", "selectiveInitAdUnitId: " + allAdUnitIds);
                builder.setAdUnitIds(allAdUnitIds);
            }
        }

        /**
         * The uid2_token extra is set here from whatever getUid2Token returns. PubMatic setup,
         * which runs earlier, only writes it when that value is non-empty.
         */
        private MaxInitHelper configureSettings() {
            settings.setVerboseLogging(BaseMinovexAd.isShowLog());
            settings.setMuted(AdMute.isMuteAd());
            settings.setExtraParameter("uid2_token", MaxAdUtil.getUid2Token(application));
            return this;
        }

        /**
         * Runs first so the consent and do-not-sell flags are in place before the SDK is
         * configured and initialized. Do-not-sell is the inverse of the stored US privacy
         * agreement.
         */
        private MaxInitHelper setPrivacy() {
            AdSettings.setDataProcessingOptions(new String[0]);
            AppLovinPrivacySettings.setHasUserConsent(true);
            AppLovinPrivacySettings.setDoNotSell(!UserPrivacyConfig.isUSPrivacyAgreed());
            return this;
        }

        /**
         * An empty or null uuid leaves the SDK's user identifier unset.
         */
        private MaxInitHelper setUserIdentifier() {
            String uuid = AdUuid.get().getUuid(application);
            if (!TextUtils.isEmpty(uuid)) {
                settings.setUserIdentifier(uuid);
            }

            return this;
        }
    }


    private static class PubMaticInitHelper {

        /**
         * registerOnSharedPreferenceChangeListener keeps only a weak reference to listeners, so
         * this static field is what keeps the listener from being garbage collected.
         */
        private static SharedPreferences.OnSharedPreferenceChangeListener uid2TokenListener;

        private final Application application;

        private PubMaticInitHelper(Application application) {
            this.application = application;
        }

        static void init(Application application) {
            initPubMatic(application);
        }



        /**
         * Runs once at setup and again on each uid2_token preference change. A non-empty token is
         * pushed to AppLovin as an extra parameter and to OpenWrap as an external user ID with
         * atype 2. An empty token changes nothing, and errors are ignored.
         */
        private void syncUid2Token() {
            try {
                String uid2Token = MaxAdUtil.getUid2Token(application);
                if (!TextUtils.isEmpty(uid2Token)) {
                    AppLovinSdk.getInstance(application).getSettings().setExtraParameter("uid2_token", uid2Token);
                    POBExternalUserId pobExternalUserId = new POBExternalUserId("uidapi.com", uid2Token);
                    pobExternalUserId.setAtype(2);
                    OpenWrapSDK.addExternalUserId(pobExternalUserId);
                }
            } catch (Throwable ignore) {
            }
        }

        /**
         * Order is app info, then preference listener and token sync, then logging. An exception
         * in an earlier step skips the later ones and is only logged.
         */
        private static void initPubMatic(Application application) {
            LogUtil.i("ADSDK_MaxInitHelper", "init PubMatic");
            try {
                PubMaticInitHelper builder = new PubMaticInitHelper(application);
                builder.setAppInfo().setup().configureLogging();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("ADSDK_MaxInitHelper", "init PubMatic exception = " + e.getMessage());
            }
        }

        /**
         * Changes to other preference keys are ignored.
         */
        private void onPreferenceChanged(SharedPreferences sp, String key) {
            if ("uid2_token".equals(key)) {
                syncUid2Token();
            }
        }

        private void configureLogging() {
            OpenWrapSDK.setLogLevel(BaseMinovexAd.isShowLog() ? OpenWrapSDK.LogLevel.All : OpenWrapSDK.LogLevel.Off);
            OpenWrapSDK.allowLocationAccess(false);
        }

        private void registerPreferenceListener() {
            try {
                SharedPreferences sp = SharedProxy.getAdSdkSharedProxy(application).getSp();
                // The lambda captures this helper instance, so the static listener also keeps the
                // instance and its Application alive.
                uid2TokenListener = (sharedPreferences, s) -> PubMaticInitHelper.this.onPreferenceChanged(sharedPreferences, s);
                sp.registerOnSharedPreferenceChangeListener(uid2TokenListener);
            } catch (Throwable ignore) {
            }
        }

        /**
         * Package names ending in ".amz" get an Amazon Appstore link and all others a Google Play
         * details link. For example, "com.foo.amz" selects the Amazon form. If building the URL
         * fails, the app info is still set, just without a store URL.
         */
        private PubMaticInitHelper setAppInfo() {
            POBApplicationInfo appInfo = new POBApplicationInfo();
            try {
                String packageName = application.getPackageName();
                String url;
                if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".amz")) {
                    url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                } else {
                    url = "https://play.google.com/store/apps/details?id=" + packageName;
                }
                URL storeUrl = new URL(url);
                appInfo.setStoreURL(storeUrl);
                LogUtil.i("ADSDK_MaxInitHelper", "init PubMatic，add storeURL：" + url);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            OpenWrapSDK.setApplicationInfo(appInfo);
            return this;
        }

        private PubMaticInitHelper setup() {
            try {
                registerPreferenceListener();
                syncUid2Token();
            } catch (Throwable ignore) {
            }
            return this;
        }
    }










    private static class ApsInitHelper {

        static void init(Application application, Map<String, Object> params) {
            initAps(application, params);
        }

        /**
         * A null params map makes containsKey throw. That is caught and logged, and apsAppKey
         * stays null, so the empty-key check below returns early. The inner return is reached only
         * if the logging itself throws.
         */
        private static void initAps(Application application, Map<String, Object> params) {
            LogUtil.i("ADSDK_MaxInitHelper", "init Aps");
            String apsAppKey = null;
            try {
                if (params.containsKey("apsAppKey")) {
                    apsAppKey = (String) params.get("apsAppKey");
                }
            } catch (Throwable e) {
                try {
                    if (LogUtil.isShowLog()) {
                        LogUtil.i("ADSDK_MaxInitHelper", "init Aps get attachNetWorkInfo failed：" + e);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtil.e("ADSDK_MaxInitHelper", "init Aps exception = " + throwable.getMessage());
                    return;
                }
            }
            try {
                if (TextUtils.isEmpty(apsAppKey)) {
                    LogUtil.i("ADSDK_MaxInitHelper", "init Aps fail apsAppKey is null");
                    return;
                }
                if (LogUtil.isShowLog()) {
                    LogUtil.i("ADSDK_MaxInitHelper", "init Aps：" + apsAppKey);
                }
                // Testing and logging flags are set before getInstance registers the app key. The
                // MRAID versions, policy and age-range attribute are applied after it.
                String[] pubMATICExpectedVersionList = {"1.0", "2.0", "3.0"};
                AdRegistration.enableTesting(BaseMinovexAd.isTestMode());
                AdRegistration.enableLogging(BaseMinovexAd.isShowLog());
                AdRegistration.getInstance(apsAppKey, application);
                AdRegistration.setMRAIDSupportedVersions(pubMATICExpectedVersionList);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                AdRegistration.addCustomAttribute("ageRange", String.valueOf(3));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.e("ADSDK_MaxInitHelper", "init Aps exception = " + throwable.getMessage());
            }
        }
    }
}

/*
 * Keeps track of which mediation networks are enabled or pending, creates one adapter object for
 * each enabled network, and starts adapter initialization on either the UI thread or a single
 * background thread. Callers must first register networks with enableMediation and
 * addPendingMediation, then call loadAdapters to create the adapters, and only then call
 * initPendingAdapters. If loadAdapters has not run, getAdapter returns null and initialization
 * quietly skips that network. getConfigExpandMap builds the options map handed to an adapter's
 * init and updateConfig. The in-house network gets the JSON bundle from buildInitParams, while
 * every other network gets its NetworkConfig map plus platform keys and ad unit ids.
 * Initialization results are recorded in failedAdapters, and initializedAdapters stops the same
 * adapter from being initialized twice.
 */
package app.mediation;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.CosmosAdapter;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.Mediation;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;
import com.minovex.adsdk.core.config.model.NetworkConfig;
import com.minovex.adsdk.core.config.model.TimeOutConfig;
import com.minovex.adsdk.mediation.applovinmax.MaxAdapter;
import com.minovex.adsdk.mediation.inhouse.InHouseAdapter;
import com.minovex.adsdk.mediation.msp.MspAdapter;

import debug.DebugSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.context.AdSdkContext;

import ads.core.AdEventReporter;
import ads.core.AdGroup;
import ads.core.AdManager;
import ads.core.AdUnitInfo;
import ads.core.SessionManager;

public class MediationManager {
    /**
     * Mediations that loadAdapters creates adapters for; enableMediation stores UNKNOWN as
     * IN_HOUSE.
     */
    private final Set<Mediation> enabledMediations = new HashSet<>();
    /**
     * Mediations that initPendingAdapters starts; an entry with no loaded adapter resolves to null
     * and is skipped.
     */
    private final Set<Mediation> pendingMediations = new HashSet<>();
    /**
     * Adapters whose initialization has been scheduled. An adapter is added before its init is
     * posted and never removed, so a later call for the same adapter returns early even if the
     * first attempt failed.
     */
    private final Set<CosmosAdapter> initializedAdapters = new HashSet<>();
    /**
     * Adapters whose init reported an error or threw while being scheduled; an adapter is removed
     * again when a later onSuccess arrives.
     */
    private final Set<CosmosAdapter> failedAdapters = new HashSet<>();
    /**
     * Holds at most one adapter per mediation; loadAdapters fills it, and getAdapter and the two
     * update methods read it.
     */
    private final Map<Mediation, CosmosAdapter> adaptersByMediation = new HashMap<>();

    /**
     * Uses the holder-class idiom, so the instance is created by class initialization on the first
     * call and only once.
     */
    public static MediationManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * For IN_HOUSE the config argument is ignored and the result is buildInitParams. Every other
     * platform starts from config.toMap(), so config must be non-null. The APS key and the Verve
     * token are added only when they are non-empty.
     */
    private Map<String, Object> getConfigExpandMap(NetworkConfig config, String adapterPlatform) {
        if (Mediation.IN_HOUSE.name.equals(adapterPlatform)) {
            return this.buildInitParams();
        } else {
            Map<String, Object> configExpand = config.toMap();
            String appKey = AdManager.getInstance().getPlatformKey(Platform.APS);
            if (!TextUtils.isEmpty(appKey)) {
                configExpand.put("apsAppKey", appKey);
            }

            String appToken = AdManager.getInstance().getPlatformKey(Platform.VERVE);
            if (!TextUtils.isEmpty(appToken)) {
                configExpand.put("verveAppToken", appToken);
            }

            LogUtil.i("ADSDK_AdapterRepository", "getConfigExpandMap: apkAppKey = " + appKey + ", verveAppToken = " + appToken);
            // The pair comes from the MAX mediation: its first element is stored as allAdUnitIds
            // and its second as allSegments, both unchanged.
            Pair<?, ?> uids = AdManager.getInstance().getAdUnitIdsAndSegments(Mediation.MAX);
            configExpand.put("allAdUnitIds", uids.first);
            configExpand.put("allSegments", uids.second);
            // Collects the mediation id of every splash ad unit in every splash group, duplicates
            // included. For example, groups holding units [a] and [b, c] give [a, b, c].
            List<AdGroup> adGroups = AdManager.getInstance().getAdGroups(AdType.SPLASH);
            List<String> unitIds = new ArrayList<>();

            for (AdGroup group : adGroups) {
                List<AdUnitInfo> infos = group.getAdUnits();

                for (AdUnitInfo info : infos) {
                    unitIds.add(info.getMediationId());
                }
            }

            configExpand.put("disable_b2b_ad_unit_ids", unitIds);
            return configExpand;
        }
    }

    /**
     * The NetworkConfig is looked up by the adapter's own platform string. The listener only
     * changes failedAdapters and reports errors; the adapter stays in initializedAdapters whether
     * init succeeds or fails.
     */
    private void initAdapter(CosmosAdapter adapter) {
        NetworkConfig config = AdManager.getInstance().getNetworkConfig(adapter.getPlatform());
        adapter.init(AdSdkContext.getInstance().getContext(), config.getAppId(), this.getConfigExpandMap(config, adapter.getPlatform()), new IInitListener() {
            @Override
            public void onSuccess() {
                MediationManager.this.failedAdapters.remove(adapter);
            }

            @Override
            public void onError(AdError error) {
                AdEventReporter.reportAdapterInitError(adapter.getPlatform(), error.getCode() + "", error.getErrorMessage());
                MediationManager.this.failedAdapters.add(adapter);
            }
        });
    }

    /**
     * This wrapper and initOnSingleThread do the same thing; they differ only in which thread
     * initAdapterAsync posts them to.
     */
    private void initOnMainThread(CosmosAdapter adapter) {
        this.initAdapter(adapter);
    }

    private void initOnSingleThread(CosmosAdapter adapter) {
        this.initAdapter(adapter);
    }

    public void addPendingMediation(Mediation mediation) {
        this.pendingMediations.add(mediation);
    }

    public void enableMediation(Mediation mediation) {
        if (mediation == Mediation.UNKNOWN) {
            this.enabledMediations.add(Mediation.IN_HOUSE);
        } else {
            this.enabledMediations.add(mediation);
        }

    }

    /**
     * Returns early for a null adapter or one already scheduled. The adapter's runInitOnMainThread
     * choice decides whether init goes to the UI thread or to the shared single thread.
     */
    public void initAdapterAsync(CosmosAdapter adapter) {
        try {
            if (adapter == null || this.initializedAdapters.contains(adapter)) {
                return;
            }

            this.initializedAdapters.add(adapter);
            // The timing covers only posting the task, not the init itself, because the init runs
            // later on another thread.
            long startTime = System.currentTimeMillis();
            String platform = adapter.getPlatform();
            if (adapter.runInitOnMainThread()) {
                ThreadUtils.runOnUiThread(() -> this.initOnMainThread(adapter));
            } else {
                ThreadUtils.runOnSingleThread(() -> this.initOnSingleThread(adapter));
            }

            if (LogUtil.isShowLog()) {
                long endTime = System.currentTimeMillis();
                long costTime = Math.abs(endTime - startTime);
                LogUtil.i("ADSDK_AdapterRepository", "adapter init Platform : " + platform + "  duration : " + costTime);
            }
        } catch (Throwable e) {
            // Only failures while posting land here; the adapter is marked failed but stays in
            // initializedAdapters, so it is not retried.
            e.printStackTrace();
            this.failedAdapters.add(adapter);
            LogUtil.w("ADSDK_AdapterRepository", "sendAdapter2MainThread() exception = " + e.toString());
        }

    }

    /**
     * Returns a "config" JSON string plus the isTestMode flag and isAdMute, which is always false.
     * With no ad units the result is an empty map without the flags. If an exception occurs
     * partway through, the flags are kept but "config" is left out.
     */
    public Map<String, Object> buildInitParams() {
        Map<String, Object> params = new HashMap<>();

        try {
            JSONObject config = new JSONObject();
            List<AdUnitInfo> adInfos = AdManager.getInstance().getAllAdUnits();
            if (adInfos != null && !adInfos.isEmpty()) {
                JSONArray adInfoArray = new JSONArray();

                for (AdUnitInfo info : adInfos) {
                    if (info == null) {
                        continue;
                    }
                    JSONObject infoJson = info.toJson();
                    // If findGroup returns null, the NullPointerException goes to the outer catch
                    // and the whole config entry is dropped, not just this unit.
                    infoJson.put("sampleChoose", AdManager.getInstance()
                            .findGroup(info.getPlacement()).isEnabled());
                    adInfoArray.put(infoJson);
                }

                config.put("adInfo", adInfoArray);
                JSONObject extra = new JSONObject();
                extra.put("sdkVersion", "7.2.3.0");
                extra.put("adSessionId", SessionManager.getInstance().getSessionId());
                config.put("extra", extra);

                // 添加 networkConfig 字段
                Map<String, NetworkConfig> networkConfigs = AdManager.getInstance().getNetworkConfigs();
                if (networkConfigs != null && !networkConfigs.isEmpty()) {
                    JSONObject networkConfigJson = new JSONObject();
                    // The outer JSON keys are the platform strings from the map's keys.
                    networkConfigs.forEach((platform, networkConfig) -> {
                        if (networkConfig != null) {
                            try {
                                networkConfigJson.put(platform, networkConfig.toJSON());
                            } catch (Exception e) {
                                // 忽略单个配置的序列化错误
                            }
                        }
                    });
                    // The object is added even when every entry failed to serialize, leaving an
                    // empty networkConfigMap.
                    config.put("networkConfigMap", networkConfigJson);
                }

                // 添加 timeoutConfig 字段
                Map<String, TimeOutConfig> timeoutConfigs = AdManager.getInstance().getTimeoutConfigs();
                if (timeoutConfigs != null && !timeoutConfigs.isEmpty()) {
                    JSONObject timeoutConfigJson = new JSONObject();
                    timeoutConfigs.forEach((adType, timeOutConfig) -> {
                        if (timeOutConfig != null) {
                            try {
                                timeoutConfigJson.put(adType, timeOutConfig.toJSON());
                            } catch (Exception e) {
                                // 忽略单个配置的序列化错误
                            }
                        }
                    });
                    config.put("timeoutConfig", timeoutConfigJson);
                }

                // The config is stored as a serialized string, not as a JSONObject.
                params.put("config", config.toString());
            } else {
                return new HashMap<>();
            }
        } catch (Throwable e) {
            // The config entry is left out; the flags below are still set
        }
        params.put("isTestMode", DebugSettings.getInstance().isTestMode());
        params.put("isAdMute", false);
        return params;
    }

    /**
     * Returns null when loadAdapters has not covered this mediation or adapter creation failed.
     */
    public CosmosAdapter getAdapter(Mediation mediation) {
        return this.adaptersByMediation.get(mediation);
    }

    /**
     * Creates adapters only for mediations that don't already have one, so it is safe to call
     * again. A failed creation is logged and left absent, which means the next call retries it.
     */
    public void loadAdapters() {
        long startTime = System.currentTimeMillis();

        for (Mediation mediation : this.enabledMediations) {
            if (this.adaptersByMediation.containsKey(mediation)) {
                continue;
            }
            CosmosAdapter adapter = this.createAdapter(mediation);
            if (adapter == null) {
                Log.e("ADSDK_AdapterRepository", "please Check whether the mediation is connected: " + mediation);
            } else {
                this.adaptersByMediation.put(mediation, adapter);
            }
        }

        long duration = System.currentTimeMillis() - startTime;
        // The size logged is the number of enabled mediations, not the number of adapters actually
        // created.
        LogUtil.i("ADSDK_AdapterRepository", "reflect all platform use total  :" + duration + " init over size: " + this.enabledMediations.size());
    }

    /**
     * getAdapter may return null here; initAdapterAsync ignores null.
     */
    public void initPendingAdapters() {
        for (Mediation mediation : this.pendingMediations) {
            this.initAdapterAsync(this.getAdapter(mediation));
        }
    }

    /**
     * Adapters are created by reflection and need a public no-argument constructor. The AdMob
     * adapter is loaded by class name, so a missing class throws, the exception is caught, and
     * null is returned. Mediations with no case fall through to null, and a null mediation also
     * ends in the catch with null.
     */
    public CosmosAdapter createAdapter(Mediation mediation) {
        try {
            switch (mediation) {
                case MAX:
                    return MaxAdapter.class.newInstance();
                case MSP:
                    return MspAdapter.class.newInstance();
                case ADMOBMEDIATION:
                    String className = "com.minovex.adsdk.mediation.admobmediation.AdmobAdapter";
                    return (CosmosAdapter) Class.forName(className).newInstance();
                case IN_HOUSE:
                    return InHouseAdapter.class.newInstance();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Whether this takes the buildInitParams path depends on the adapter's getPlatform() equalling
     * Mediation.IN_HOUSE.name. The method does nothing when no in-house adapter is loaded.
     */
    public void updateInHouseConfig() {
        CosmosAdapter inHouseAdapter = adaptersByMediation.get(Mediation.IN_HOUSE);
        if (inHouseAdapter != null) {
            NetworkConfig config = AdManager.getInstance().getNetworkConfig(inHouseAdapter.getPlatform());
            Map<String, Object> configExpand = this.getConfigExpandMap(config, inHouseAdapter.getPlatform());
            inHouseAdapter.updateConfig(configExpand);
        }
    }

    /**
     * Pushes a freshly built map to every loaded adapter, whether or not its init has been
     * scheduled or succeeded.
     */
    public void updateAllConfigs() {
        for (CosmosAdapter adapter : adaptersByMediation.values()) {
            NetworkConfig config = AdManager.getInstance().getNetworkConfig(adapter.getPlatform());
            Map<String, Object> configExpand = this.getConfigExpandMap(config, adapter.getPlatform());
            adapter.updateConfig(configExpand);
        }
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private MediationManager() {
    }

    private static class SingletonHolder {
        private static final MediationManager instance = new MediationManager();

        private static MediationManager getInstance() {
            return instance;
        }
    }
}

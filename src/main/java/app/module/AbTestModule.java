/*
 * Sets up the shared A/B test manager once from a ModuleConfig, and otherwise passes each static
 * call straight to AbTestManager.getInstance(). init2 is the only method that builds anything. It
 * turns the config into AbInitParams, registers a callback that logs each event and forwards it to
 * the config's ModuleCallback, and then records success in sInitialized. The query and tagging
 * methods never check sInitialized, so what they return before init depends on the manager alone.
 * Experiment state lives in the manager singleton; this class keeps only the flag.
 */
package app.module;

import android.content.Context;

import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.AbTestManager;
import com.minovex.abtest.model.AbInitParams;

import java.util.List;
import java.util.Map;

import config.ModuleCallback;
import config.ModuleConfig;
import logging.Logger;

public class AbTestModule {

    /**
     * Set only after initAbTestManager returns without throwing, so a failed start leaves it false
     * and the next init2 call tries again. Being volatile, a value written on one thread is seen
     * by readers on another.
     */
    private static volatile boolean sInitialized;

    /**
     * Called only from init2. The callback is read once into a final local so the anonymous
     * AbResultCallback can capture it; a null callback is allowed and means each event is only
     * logged.
     */
    private static void initAbTestManager(ModuleConfig config) {
        Context context = config.getContext();
        final ModuleCallback callback = config.getCallback();

        // Dyeing is always switched on here, whatever the config holds, and the default config
        // file name is fixed. The product id, debug and log flags, account-update setting and
        // filter group keys all come from the config.
        AbInitParams initParams = new AbInitParams()
                .setContext(context)
                .setProductionId(config.getProductionId())
                .setDebug(config.isDebug())
                .setShowLog(config.isShowLog())
                .setDyeing(true)
                .setUpdateByAccountId(config.isUpdateByAccountId())
                .setDefaultConfigFileName("config/abtest_config.json")
                .setFilterGroupKeyList(config.getFilterGroupKeyList())
                .setAbResultCallback(new AbTestManager.AbResultCallback() {
                    @Override
                    public void onInit(Map<String, Object> allExperiments) {
                        Logger.info("AbTestModule", "onAbTestInit");
                        if (callback != null) {
                            callback.onAbTestInit(allExperiments);
                        }
                    }

                    @Override
                    public void onRemoteConfigResult() {
                        Logger.info("AbTestModule", "onAbTestRemoteConfigResult");
                        if (callback != null) {
                            callback.onAbTestRemoteConfigResult();
                        }
                    }

                    @Override
                    public void onUpdate(AbTestManager.UpdateType type, Map<String, Object> allExperiments) {
                        Logger.info("AbTestModule", "onAbTestResultUpdate: " + type);
                        if (callback != null) {
                            callback.onAbTestResultUpdate(type, allExperiments);
                        }
                    }
                });
        // init is called last, once every parameter and the callback are in place.
        AbTestManager.getInstance().init(initParams);
    }

    /**
     * The three dyeing setters only hand the tag to the manager; nothing is kept here.
     */
    public static void setLocSerTag(String localTag) {
        AbTestManager.getInstance().dyeingLocSerTag(localTag);
    }

    public static void setDyeingServerTag(String serverTag) {
        AbTestManager.getInstance().dyeingServerTag(serverTag);
    }

    public static void setDyeingTag(String dyeingTag) {
        AbTestManager.getInstance().dyeingTag(dyeingTag);
    }

    /**
     * Returns whatever the manager holds for the key as a plain Object, leaving the cast to the
     * caller.
     */
    public static Object getAbValue(String paramKey) {
        return AbTestManager.getInstance().get(paramKey);
    }

    public static String getAbUserInfoJson2(Context context) {
        return AbTestManager.getInstance().getAbUserInfoJson(context);
    }

    public static Map<String, List<String>> getAllDyeingTimes2() {
        return AbTestManager.getInstance().getAllDyeingTimes();
    }

    public static Map<String, Object> getAllExperiments2() {
        return AbTestManager.getInstance().getAllExperiments();
    }

    public static Map<String, Map<String, Object>> getAllExtraInfos2() {
        return AbTestManager.getInstance().getAllExtraInfos();
    }

    public static Map<String, Object> getAllLocSerParams2() {
        return AbTestManager.getInstance().getAllLocSerParams();
    }

    public static Map<String, Object> getAllPublishExperiments2() {
        return AbTestManager.getInstance().getAllPublishExperiments();
    }

    public static String getAllTag2() {
        return AbTestManager.getInstance().getAllTag();
    }

    public static String getCountry2(Context context) {
        return AbTestManager.getInstance().getCountry(context);
    }

    public static String getDyeingTag2() {
        return AbTestManager.getInstance().getDyeingTag();
    }

    public static String getDyeingTime2(String groupKey) {
        return AbTestManager.getInstance().getDyeingTime(groupKey);
    }

    public static Map<String, Object> getExtraInfo2(String groupKey) {
        return AbTestManager.getInstance().getExtraInfo(groupKey);
    }

    public static List<String> getFlowDomainResult2() {
        return AbTestManager.getInstance().getFlowDomainResult();
    }

    public static String getGroupId2(Context context) {
        return AbTestManager.getInstance().getGroupId(context);
    }

    public static AbResult.AbGroupStatus getGroupStatus2(String groupKey) {
        return AbTestManager.getInstance().getGroupStatus(groupKey);
    }

    public static Object getLocSerParam2(String groupKey) {
        return AbTestManager.getInstance().getLocSerParam(groupKey);
    }

    /**
     * After one success, repeated calls return at once. A Throwable from building or starting the
     * manager is logged and swallowed, so ModuleManager.initModules goes on to the next module,
     * and sInitialized stays false.
     */
    static void init2(ModuleConfig config) {
        try {
            if (sInitialized) {
                return;
            }

            AbTestModule.initAbTestManager(config);
            sInitialized = true;
        } catch (Throwable e) {
            Logger.error("AbTestModule", "init AbTestModule error", e);
        }
    }

    public static boolean isDyeing2(String groupKey) {
        return AbTestManager.getInstance().isDyeing(groupKey);
    }

    public static void setGroupIdAndCountry2(Context context, String groupId, String country) {
        AbTestManager.getInstance().setGroupIdAndCountry(context, groupId, country);
    }

    public static void setServerTag2(List<String> allowTags, List<String> denyTags) {
        AbTestManager.getInstance().setServerTag(allowTags, denyTags);
    }
}

/*
 * Combines experiment results from a v5 and a v6 provider into one AbResult and delivers it to
 * listeners on the UI thread. getAbParamsResult must run after init: it builds the first merged
 * result and stores it as the baseline. Later triggers (remote config refresh, user tag change,
 * group id change) query both providers again and merge through mergeAbResult. getFinalAbResult
 * then compares the merge with the baseline, so listeners usually hear only of changed results.
 * The cached results are guarded by the instance monitor, which the synchronized blocks in the
 * worker lambdas share with the synchronized method.
 */
package com.minovex.abtest.business.result;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.remote.AbConfigLoader;
import com.minovex.abtest.business.result.provider.IAbResultProvider;
import com.minovex.abtest.business.result.provider.v5.AbResultProviderV5;
import com.minovex.abtest.business.result.provider.v6.AbResultProviderV6;
import com.minovex.abtest.locser.LocSerAbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbResultManager {
    private IAbResultProvider mAbResultProviderV5;
    private IAbResultProvider mAbResultProviderV6;
    private AbCenterHelper mAbCenterHelper;
    private AbInitParams mAbInitParams;
    /**
     * Last non-null result from each provider; a trigger where one provider returns null merges
     * with the other's cached value instead of dropping it.
     */
    private AbResult mLastAbResultV5;
    private AbResult mLastAbResultV6;
    /**
     * Baseline for change detection; getAbParamsResult sets it and never leaves it null, and
     * getFinalAbResult replaces it whenever it finds a difference.
     */
    private AbResult mLastFinalAbResult;

    public static AbResultManager get() {
        return Holder.getSingleton();
    }

    private AbResultManager() {
    }

    /**
     * Merges the inputs, then returns the merge and makes it the new baseline if it differs from
     * mLastFinalAbResult in empty tags, in the flow domain string or in any per-key data. Returns
     * null when nothing changed or nothing has been merged yet. Requires mLastFinalAbResult to be
     * set first, as getAbParamsResult does.
     */
    private AbResult getFinalAbResult(AbResult v5AbResult, AbResult v6AbResult) {
        AbResult finalAbResult = mergeAbResult(v5AbResult, v6AbResult);
        if (finalAbResult == null) {
            return null;
        }
        Set<String> mLastFinalAbResultEmptyExpTagSet = mLastFinalAbResult.getEmptyExpTagSet();
        Set<String> finalAbResultEmptyExpTagSet = finalAbResult.getEmptyExpTagSet();
        if (!mLastFinalAbResultEmptyExpTagSet.equals(finalAbResultEmptyExpTagSet)) {
            mLastFinalAbResult = finalAbResult;
            return finalAbResult;
        }
        String mLastFinalAbResultFlowDomainResultListString = mLastFinalAbResult.getFlowDomainResultListString();
        String finalAbResultFlowDomainResultListString = finalAbResult.getFlowDomainResultListString();
        if (!AbCenterUtil.equals(mLastFinalAbResultFlowDomainResultListString, finalAbResultFlowDomainResultListString)) {
            mLastFinalAbResult = finalAbResult;
            return finalAbResult;
        }
        Map<String, AbResult.AbResultData> mLastFinalAbResultMap = mLastFinalAbResult.getAllDataMap();
        Map<String, AbResult.AbResultData> finalAbResultMap = finalAbResult.getAllDataMap();
        // The union of keys catches entries added or removed: a key on only one side gets null
        // from get on the other map, and each pair is compared by its serialized string.
        Set<String> keys = new HashSet<>();
        keys.addAll(mLastFinalAbResultMap.keySet());
        keys.addAll(finalAbResultMap.keySet());
        for (String key : keys) {
            AbResult.AbResultData v1AbResultData = mLastFinalAbResultMap.get(key);
            AbResult.AbResultData v2AbResultData = finalAbResultMap.get(key);
            String v1JsonString = AbCenterUtil.toString(v1AbResultData);
            String v2JsonString = AbCenterUtil.toString(v2AbResultData);
            if (!TextUtils.equals(v1JsonString, v2JsonString)) {
                mLastFinalAbResult = finalAbResult;
                return finalAbResult;
            }
        }
        return null;
    }

    /**
     * Picks from the last v5 result only the group keys listed in the init params, e.g. list [a,
     * x] over v5 data {a, b} gives {a}. Keys absent from v5 are skipped, and a missing v5 result
     * or an empty list gives an empty map.
     */
    private Map<String, AbResult.AbResultData> getV5FilterData() {
        Map<String, AbResult.AbResultData> filterMap = new HashMap<>();
        if (mLastAbResultV5 == null) {
            return filterMap;
        }
        List<String> filterV5GroupKeyList = mAbInitParams.getFilterGroupKeyList();
        if (CheckUtil.isListNullOrEmpty(filterV5GroupKeyList)) {
            return filterMap;
        }
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("需要保留的v5实验KeyList: " + AbCenterUtil.toJsonString(filterV5GroupKeyList));
        }
        Map<String, AbResult.AbResultData> v5ResultDataMap = mLastAbResultV5.getAllDataMap();
        for (String groupKey : filterV5GroupKeyList) {
            AbResult.AbResultData abResultData = v5ResultDataMap.get(groupKey);
            if (abResultData == null) {
                continue;
            }
            filterMap.put(groupKey, abResultData);
        }
        return filterMap;
    }

    /**
     * Decides from the first data entry of the first v6 flow domain whether full v5 data is left
     * out of the merge; only the three listed domain values do so. An empty list, a null entry or
     * a null domain value throws inside the try and yields false, as does a missing v6 result.
     */
    private boolean isFilterV5Result() {
        if (mLastAbResultV6 == null) {
            return false;
        }
        try {
            AbResult.AbFlowDomainResult flowDomainResult = mLastAbResultV6.getFlowDomainResultList().get(0);
            AbResult.AbFlowDomainResult.AbFlowDomainData abFlowDomainData = flowDomainResult.getAbFlowDomainDataList().get(0);
            String domainValue = abFlowDomainData.getDomainValue();
            switch (domainValue) {
                case "applied":
                case "periodic_applied":
                case "baseline":
                    return true;
                default:
                    return false;
            }
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    /**
     * Later puts win: full v5 data (unless isFilterV5Result), then the kept v5 subset, then v6
     * data. E.g. v5 {a:1,b:2}, keep list [a], v6 domain applied with {b:3,c:4} gives
     * {a:1,b:3,c:4}. When v5 is filtered, its empty tags are dropped too. Flow domains, version
     * code, exclusion rules and cache data come only from v6.
     */
    private AbResult mergeAbResult(AbResult v5AbResult, AbResult v6AbResult) {
        // Updating the caches first lets a trigger that changes only one provider reuse the
        // other's previous result.
        if (v5AbResult != null) {
            mLastAbResultV5 = v5AbResult;
        }
        if (v6AbResult != null) {
            mLastAbResultV6 = v6AbResult;
        }
        if (mLastAbResultV5 == null && mLastAbResultV6 == null) {
            return null;
        }
        AbResult abResult = new AbResult();
        if (mLastAbResultV5 != null && !isFilterV5Result()) {
            abResult.getAllDataMap().putAll(mLastAbResultV5.getAllDataMap());
            abResult.getEmptyExpTagSet().addAll(mLastAbResultV5.getEmptyExpTagSet());
        }
        if (mLastAbResultV6 != null) {
            // v6 data is put after the kept v5 data and overrides it
            Map<String, AbResult.AbResultData> v5FilterData = getV5FilterData();
            abResult.getAllDataMap().putAll(v5FilterData);
            abResult.getAllDataMap().putAll(mLastAbResultV6.getAllDataMap());
            abResult.getEmptyExpTagSet().addAll(mLastAbResultV6.getEmptyExpTagSet());
            abResult.getFlowDomainResultList().addAll(mLastAbResultV6.getFlowDomainResultList());
            abResult.setVersionCode(mLastAbResultV6.getVersionCode());
            abResult.setParamExcludeRuleList(mLastAbResultV6.getParamExcludeRuleList());
            abResult.setAbCacheData(mLastAbResultV6.getAbCacheData());
        }
        // Exclusion runs once, on the complete merged result.
        mAbCenterHelper.excludeParam(abResult);
        return abResult;
    }

    /**
     * Must run before any other instance method, since all of them use the params, helper or
     * providers set here.
     */
    public void init(AbInitParams initParams) {
        mAbInitParams = initParams;
        mAbCenterHelper = new AbCenterHelper(mAbInitParams.getContext(), AbCenterHelper.From.ABTEST_SDK)
                .setDyeing(mAbInitParams.isDyeing())
                .setShowLog(mAbInitParams.isShowLog());
        mAbResultProviderV5 = new AbResultProviderV5(mAbInitParams, mAbCenterHelper);
        mAbResultProviderV6 = new AbResultProviderV6(mAbInitParams, mAbCenterHelper);
    }

    public void markKeepHittingDyeing(String scene, String source, AbResult.AbGroupStatus status) {
        mAbCenterHelper.markKeepHittingDyeing(scene, source, status);
    }

    /**
     * Fetches remote config on the single worker thread and recomputes both providers against it.
     * The listener gets onFailed when no config comes back, when the merged result is unchanged,
     * or on any exception, and onResult otherwise, always on the UI thread. A null listener means
     * nothing is done.
     */
    public void requestRemoteConfig(final AbParamsRemoteResultListener abParamsRemoteResultListener) {
        if (abParamsRemoteResultListener == null) {
            return;
        }
        // User tags are captured on the calling thread before the background fetch, so the fetch
        // and the recomputation use the same snapshot.
        final AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        AbConfigLoader configLoader = new AbConfigLoader(mAbInitParams);
        AbThreadUtil.runOnSingleThread(() -> {
            try {
                final AbTotalConfig abTotalConfig = configLoader.getRemoteConfig(abUserTagData);
                if (abTotalConfig == null) {
                    AbTestLog.log("未获取最新服务器配置");
                    AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
                    return;
                }
                AbResult v5AbResult;
                AbResult v6AbResult;
                AbResult finalAbResult;
                // Inside the lambda, this is the manager itself, so this block shares its monitor
                // with the synchronized method and the other blocks that touch the cached results.
                synchronized (this) {
                    v5AbResult = mAbResultProviderV5.onRemoteConfigChange(abTotalConfig, abUserTagData);
                    v6AbResult = mAbResultProviderV6.onRemoteConfigChange(abTotalConfig, abUserTagData);
                    finalAbResult = getFinalAbResult(v5AbResult, v6AbResult);
                }
                if (finalAbResult == null) {
                    AbTestLog.log("服务器配置更新时实验结果未发生改变");
                    AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
                    return;
                }
                if (AbTestLog.isShowLog()) {
                    AbTestLog.log("服务器配置更新时实验结果改变");
                    AbTestLog.log("服务器配置更新时用户标签: " + abUserTagData);
                    AbTestLog.log("服务器配置更新时v5实验结果: " + AbCenterUtil.toJsonString(v5AbResult));
                    AbTestLog.log("服务器配置更新时v6实验结果: " + AbCenterUtil.toJsonString(v6AbResult));
                    AbTestLog.log("服务器配置更新时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(finalAbResult));
                }
                AbThreadUtil.runOnUiThread(() -> abParamsRemoteResultListener.onResult(finalAbResult, abUserTagData));
            } catch (Throwable e) {
                AbThreadUtil.runOnUiThread(abParamsRemoteResultListener::onFailed);
            }
        });
    }

    /**
     * Registers a tag observer. Each change recomputes on the worker thread and calls onResult on
     * the UI thread only when the merged result differs; unchanged results and exceptions produce
     * no callback.
     */
    public void observeAbUserTagChange(AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        AbUserTagManager.get().observeAbUserTagChange(abUserTagData -> {
            AbThreadUtil.runOnSingleThread(() -> {
                try {
                    AbResult v5AbResult;
                    AbResult v6AbResult;
                    AbResult finalAbResult;
                    synchronized (this) {
                        v5AbResult = mAbResultProviderV5.onUserTagChange(abUserTagData);
                        v6AbResult = mAbResultProviderV6.onUserTagChange(abUserTagData);
                        // When neither provider reports a recomputation, return before
                        // getFinalAbResult so the cached results and the baseline stay as they
                        // are.
                        if (v5AbResult == null && v6AbResult == null) {
                            AbTestLog.log("本地标签变化未触发ABTest重算");
                            return;
                        }
                        finalAbResult = getFinalAbResult(v5AbResult, v6AbResult);
                    }
                    if (finalAbResult == null) {
                        AbTestLog.log("标签变化时实验结果未发生改变");
                        return;
                    }
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("标签变化时实验结果改变");
                        AbTestLog.log("标签变化时用户标签: " + abUserTagData);
                        AbTestLog.log("标签变化时v5实验结果: " + AbCenterUtil.toJsonString(v5AbResult));
                        AbTestLog.log("标签变化时v6实验结果: " + AbCenterUtil.toJsonString(v6AbResult));
                        AbTestLog.log("标签变化时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(finalAbResult));
                    }
                    AbThreadUtil.runOnUiThread(() -> {
                        abParamsResultListener.onResult(finalAbResult, abUserTagData);
                    });
                } catch (Throwable e) {
                }
            });
        });
    }


    /**
     * Unlike the other triggers, runs synchronously on the caller's thread under the instance
     * lock, and always calls back on the UI thread. It passes the changed result, the previous
     * baseline when nothing changed, or null if a provider throws before the assignment.
     */
    public synchronized void getAbParamsResultByGroupIdChange(AbUserTagData abUserTagData, AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        AbResult finalAbResult = null;
        try {
            AbResult v5AbResult = mAbResultProviderV5.onGroupIdChange(abUserTagData);
            AbResult v6AbResult = mAbResultProviderV6.onGroupIdChange(abUserTagData);
            finalAbResult = getFinalAbResult(v5AbResult, v6AbResult);

            if (finalAbResult == null) {
                AbTestLog.log("groupId发生改变时实验结果未发生改变, 使用之前的结果");
                finalAbResult = mLastFinalAbResult;
            } else if (AbTestLog.isShowLog()) {
                AbTestLog.log("groupId发生改变时实验结果改变");
                AbTestLog.log("groupId发生改变时用户标签: " + abUserTagData);
                AbTestLog.log("groupId发生改变时v5实验结果: " + AbCenterUtil.toJsonString(v5AbResult));
                AbTestLog.log("groupId发生改变时v6实验结果: " + AbCenterUtil.toJsonString(v6AbResult));
                AbTestLog.log("groupId发生改变时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(finalAbResult));
            }
        } catch (Throwable e) {
        }

        // Copy into an effectively final local so the lambda can capture it; finalAbResult is
        // reassigned above.
        AbResult finalVersionInfo = finalAbResult;
        AbThreadUtil.runOnUiThread(() -> {
            abParamsResultListener.onResult(finalVersionInfo, abUserTagData);
        });
    }


    /**
     * Produces the first merged result and stores it as the baseline without comparison, so it is
     * delivered even when empty.
     */
    public void getAbParamsResult(final AbParamsResultListener abParamsResultListener) {
        if (abParamsResultListener == null) {
            return;
        }
        final AbUserTagData abUserTagData = AbUserTagManager.get().generaAbUserTagData();
        if (AbTestLog.isShowLog()) {
            AbTestLog.log("初始化时用户标签: " + abUserTagData);
        }
        AbThreadUtil.runOnSingleThread(() -> {
            // Called first in the worker task, ahead of provider initialisation; its return value
            // is not used.
            LocSerAbResultManager.get().getLocalResult();
            AbResult v5AbResult = null;
            AbResult v6AbResult = null;
            AbResult initialAbResult;
            synchronized (this) {
                try {
                    v5AbResult = mAbResultProviderV5.init(abUserTagData);
                    v6AbResult = mAbResultProviderV6.init(abUserTagData);
                    // mergeAbResult is used directly, not getFinalAbResult, because there is no
                    // baseline to compare against yet.
                    mLastFinalAbResult = mergeAbResult(v5AbResult, v6AbResult);
                    if (AbTestLog.isShowLog()) {
                        AbTestLog.log("初始化时v5实验结果: " + AbCenterUtil.toJsonString(v5AbResult));
                        AbTestLog.log("初始化时v6实验结果: " + AbCenterUtil.toJsonString(v6AbResult));
                    }
                } catch (Throwable e) {
                }
                // A null merge or an exception still leaves a non-null empty baseline, which later
                // getFinalAbResult calls need.
                if (mLastFinalAbResult == null) {
                    mLastFinalAbResult = new AbResult();
                }
                initialAbResult = mLastFinalAbResult;
            }
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("初始化时v5和v6合并且进行排除后实验结果: " + AbCenterUtil.toJsonString(initialAbResult));
            }
            AbThreadUtil.runOnUiThread(() -> {
                abParamsResultListener.onResult(initialAbResult, abUserTagData);
            });
        });
    }

    /**
     * Receives a merged result together with the user tag data it was computed for.
     */
    public interface AbParamsResultListener {
        void onResult(AbResult abResult, AbUserTagData abUserTagData);
    }

    /**
     * Adds onFailed for requestRemoteConfig, which reports fetch failures and unchanged results
     * through it.
     */
    public interface AbParamsRemoteResultListener extends AbResultManager.AbParamsResultListener {
        void onFailed();
    }

    /**
     * Holder idiom: the instance is created when get() first loads this class, and the JVM makes
     * class initialisation thread-safe.
     */
    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();

        static AbResultManager getSingleton() {
            return singleton;
        }
    }
}

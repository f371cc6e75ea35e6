/*
 * Builds the v5 experiment parameter set for each provider event. Each method picks one of the v5
 * config processors, gets an AbFinalData from it and turns it into an AbResult keyed by parameter
 * key through getAbResult. init tries a pending config merge first, then a recomputation on a
 * user-tag change, then the saved result. When none of these yields data, it computes from the
 * default config. The event methods create fresh processors on every call and keep no state of
 * their own; they return null when nothing is recomputed or when a Throwable is caught.
 */
package com.minovex.abtest.business.result.provider.v5;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.AbFinalData;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.CheckUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.business.result.provider.v5.config.LocalConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.LocalResultProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.RemoteConfigMergeProcessorV5;
import com.minovex.abtest.business.result.provider.v5.config.UserTagAreaChangeProcessorV5;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取实验参数集，作用同{@link com.minovex.abtest.business.result.provider.v6.AbResultProviderV6}，区别在于使用不同版本的算法
 */
public class AbResultProviderV5 extends BaseAbResultProvider {

    public AbResultProviderV5(AbInitParams initParams, AbCenterHelper abCenterHelper) {
        super(initParams, abCenterHelper);
    }

    /**
     * Turns final data into an AbResult whose map holds only entries with a non-empty key and a
     * non-null value; null input gives null. Plain data entries are typed STRATEGY first. Keys
     * listed under a test tag are then put again as EXP entries that carry that tag, so a key
     * found in both places ends up as EXP. Example: data {a:1, b:2} with tag conf {t1:[b, c]}
     * gives a as STRATEGY, b as EXP tagged t1, and no entry for c.
     */
    private AbResult getAbResult(AbFinalData abFinalData) {
        if (abFinalData == null) {
            return null;
        }
        AbResult abResult = new AbResult();
        HashMap<String, AbResult.AbResultData> hashMap = new HashMap<>();
        abResult.setAllDataMap(hashMap);
        Map<String, Object> strategyMap = abFinalData.getData();
        if (!CheckUtil.isMapNullOrEmpty(strategyMap)) {
            for (String key : strategyMap.keySet()) {
                Object value = strategyMap.get(key);
                if (!TextUtils.isEmpty(key) && value != null) {
                    AbResult.AbResultData abResultData = new AbResult.AbResultData();
                    abResultData.setKey(key);
                    abResultData.setValue(value);
                    abResultData.setType(AbResult.AbResultType.STRATEGY);
                    abResultData.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);
                    hashMap.put(key, abResultData);
                }
            }
        }
        Map<String, List<String>> tagMap = abFinalData.getAbTestTagConf();
        if (!CheckUtil.isMapNullOrEmpty(tagMap)) {
            for (String key : tagMap.keySet()) {
                List<String> tagkeyList = tagMap.get(key);
                if (!TextUtils.isEmpty(key) && !CheckUtil.isListNullOrEmpty(tagkeyList)) {
                    for (String tagKey : tagkeyList) {
                        // Tag entries take their values from the strategy map. A tag key missing
                        // there is skipped, and so is every tag key when that map is null; both
                        // kinds of entry get group status UNKNOWN.
                        Object value = strategyMap == null ? null : strategyMap.get(tagKey);
                        if (value == null) {
                            continue;
                        }
                        AbResult.AbResultData abResultData = new AbResult.AbResultData();
                        abResultData.setTag(key);
                        abResultData.setKey(tagKey);
                        abResultData.setValue(value);
                        abResultData.setType(AbResult.AbResultType.EXP);
                        abResultData.setGroupStatus(AbResult.AbGroupStatus.UNKNOWN);
                        hashMap.put(tagKey, abResultData);
                    }
                }
            }
        }
        abResult.setEmptyExpTagSet(abFinalData.getEmptyTestTagConf());
        abResult.setVersionCode(abFinalData.getVersionCode());
        return abResult;
    }


    @Override
    public AbResult init(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 初始化获取参数集");
        AbCenterHelper abCenterHelper = getAbCenterHelper();
        LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), abCenterHelper);
        LocalResultProcessorV5 localResultProcessor = new LocalResultProcessorV5(getAbInitParams(), abCenterHelper);
        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), abCenterHelper);
        AbFinalData abFinalData = null;
        try {
            // The merge check comes before the tag check, so a pending merge means the tag path is
            // not tried in this call. markConfigMerge runs only after calculateAbResult returns,
            // so a throw there leaves the merge pending for the next init.
            if (localConfigMergeProcessor.needMergeConfig()) {
                abFinalData = localConfigMergeProcessor.calculateAbResult(abUserTagData);
                localConfigMergeProcessor.markConfigMerge();
                AbTestLog.log("v5 应用版本升级更新参数集");
            } else if (userTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                abFinalData = userTagAreaChangeProcessor.calculateAbResult(abUserTagData);
                AbTestLog.log("v5 初始化用户标签发生变化，更新参数集");
            } else {
                abFinalData = localResultProcessor.getLocalAbResult();
                AbTestLog.log("v5 初始化直接读取之前保存的参数集");
            }
        } catch (Throwable throwable) {
        }
        // A Throwable from any branch is caught above and leaves abFinalData null, as does a
        // branch that returns null, so this default-config computation runs in both cases. It sits
        // outside the try, so a failure here reaches the caller.
        if (abFinalData == null) {
            abFinalData = localResultProcessor.calculateAbResult(abUserTagData);
            AbTestLog.log("v5 初始化参数集获取失败，读取默认配置来计算参数集");
        }
        return getAbResult(abFinalData);
    }

    @Override
    public AbResult onGroupIdChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 groupId改变，获取参数集");
        try {
            LocalConfigMergeProcessorV5 localConfigMergeProcessor = new LocalConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
            // Only a pending config merge leads to a recomputation here. Otherwise null is
            // returned and no new parameter set is produced.
            if (localConfigMergeProcessor.needMergeConfig()) {
                AbFinalData abFinalData = localConfigMergeProcessor.calculateAbResult(abUserTagData);
                localConfigMergeProcessor.markConfigMerge();
                return getAbResult(abFinalData);
            }
            return null;
        } catch (Throwable t) {
            return null;
        }

    }

    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        AbTestLog.log("v5 AB测接口结果回调，获取参数集");
        try {
            RemoteConfigMergeProcessorV5 remoteConfigMergeProcessor = new RemoteConfigMergeProcessorV5(getAbInitParams(), getAbCenterHelper());
            // Whether a new result exists depends on the processor; a null AbFinalData becomes a
            // null AbResult through getAbResult.
            AbFinalData abFinalData = remoteConfigMergeProcessor.calculateAbResult(abTotalConfig, abUserTagData);
            return getAbResult(abFinalData);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public AbResult onUserTagChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v5 标签变化时获取参数集");
        UserTagAreaChangeProcessorV5 userTagAreaChangeProcessor = new UserTagAreaChangeProcessorV5(getAbInitParams(), getAbCenterHelper());
        // 只有配置相关的标签发生变化时，才触发配置更新
        try {
            if (!userTagAreaChangeProcessor.isConfigUserTagAreaChange(abUserTagData)) {
                AbTestLog.log("v5 标签变化与配置无关，跳过重算");
                return null;
            }
            // The isShowLog guard avoids building a string of the whole tag data when logging is
            // off.
            if (AbTestLog.isShowLog()) {
                AbTestLog.log("v5 标签发生变化触发参数更新时用户标签: " + abUserTagData);
            }
            AbFinalData abFinalData = userTagAreaChangeProcessor.calculateAbResult(abUserTagData);
            return getAbResult(abFinalData);
        } catch (Throwable t) {
            return null;
        }
    }

}

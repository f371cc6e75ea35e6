/*
 * Produces the v6 parameter set by handing each event to a config processor. The local processor
 * handles init, the storage processor handles groupId and tag changes, and the remote processor
 * handles a fetched config. After each call whose processor recorded a config, the provider
 * snapshots the user tag data and that config's condition tag keys. onUserTagChange uses these to
 * skip recomputation when no changed tag is one the config depends on, and any Throwable yields
 * null.
 */
package com.minovex.abtest.business.result.provider.v6;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.AbTotalConfig;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.provider.BaseAbResultProvider;
import com.minovex.abtest.business.result.provider.v6.config.BaseConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.LocalConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.RemoteConfigProcessorV6;
import com.minovex.abtest.business.result.provider.v6.config.StorageConfigProcessorV6;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 从多种途径中获取实验参数集。
 * <p>
 * 主要的获取途径有三种：
 * (1) 初始化时读取assets目录下的AB测试配置或本地保存的配置，取versionCode较高者；
 * (2) groupId或用户标签变化时读取本地保存的配置进行重算；
 * (3) 接口拉取得到最新的配置，versionCode较高时更新本地配置并重算。
 */
public class AbResultProviderV6 extends BaseAbResultProvider {

    /**
     * Tag data as it stood at the last recorded computation; null until one has happened.
     */
    private Map<String, String> mLastTagDataSnapshot;
    /**
     * Condition tag keys of the config last computed with; a tag change outside this set does not
     * trigger recomputation.
     */
    private Set<String> mComputedTagKeys;

    public AbResultProviderV6(AbInitParams initParams, AbCenterHelper abCenterHelper) {
        super(initParams, abCenterHelper);
    }

    /**
     * Refreshes both caches together from the processor's last config. When the processor records
     * none, for example because the remote config was not newer, the previous snapshot and keys
     * stay. New HashMap and HashSet instances are built, so later changes to the source map or key
     * collection do not alter the cache.
     */
    private void updateCaches(BaseConfigProcessorV6 processor, AbUserTagData abUserTagData) {
        AbConfigV6 abConfigV6 = processor.getLastAbConfigV6();
        if (abConfigV6 != null) {
            mComputedTagKeys = new HashSet<>(abConfigV6.getConditionTagKeys());
            mLastTagDataSnapshot = new HashMap<>(abUserTagData.getAllTagData());
        }
    }

    @Override
    public AbResult init(AbUserTagData abUserTagData) {
        AbTestLog.log("v6 初始化获取参数集");
        try {
            LocalConfigProcessorV6 processor = new LocalConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult abResult = processor.calculateAbResult(abUserTagData);
            updateCaches(processor, abUserTagData);
            return abResult;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public AbResult onGroupIdChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v6 groupId改变，获取参数集");
        try {
            StorageConfigProcessorV6 processor = new StorageConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult abResult = processor.calculateAbResult(abUserTagData);
            updateCaches(processor, abUserTagData);
            return abResult;
        } catch (Throwable t) {
            return null;
        }

    }

    @Override
    public AbResult onRemoteConfigChange(AbTotalConfig abTotalConfig, AbUserTagData abUserTagData) {
        AbTestLog.log("v6 AB测接口结果回调，获取参数集");
        try {
            RemoteConfigProcessorV6 processor = new RemoteConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult abResult = processor.calculateAbResult(abTotalConfig, abUserTagData);
            updateCaches(processor, abUserTagData);
            return abResult;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public AbResult onUserTagChange(AbUserTagData abUserTagData) {
        AbTestLog.log("v6 标签变化时获取参数集");
        try {
            // Without a prior snapshot, every tag change recomputes. Example: if the changed keys
            // are {city} and the condition keys are {age}, there is no overlap and null is
            // returned. If age had changed, the stored config would be recomputed and the caches
            // refreshed.
            if (mLastTagDataSnapshot != null
                    && mComputedTagKeys != null) {
                Set<String> changeKeys = AbCenterUtil.getChangedMapKeys(mLastTagDataSnapshot, abUserTagData.getAllTagData());
                if (!AbCenterUtil.hasIntersection(changeKeys, mComputedTagKeys)) {
                    AbTestLog.log("v6 标签变化与配置无关，跳过重算");
                    return null;
                }
            }
            StorageConfigProcessorV6 processor = new StorageConfigProcessorV6(getAbInitParams(), getAbCenterHelper());
            AbResult abResult = processor.calculateAbResult(abUserTagData);
            updateCaches(processor, abUserTagData);
            return abResult;
        } catch (Throwable t) {
            return null;
        }
    }

}

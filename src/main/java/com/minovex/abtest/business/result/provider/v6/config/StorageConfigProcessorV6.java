/*
 * Recomputes the result from the saved local config alone, for groupId and user tag changes. It
 * consults neither assets nor the server and leaves the stored version code unchanged.
 */
package com.minovex.abtest.business.result.provider.v6.config;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbResult;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbUtil;

/**
 * 用户标签/groupId发生变化时的处理流程
 * 其特点是直接取存储下来的最新配置，并根据最新的用户标签或groupId对配置进行重算。
 */
public class StorageConfigProcessorV6 extends BaseConfigProcessorV6 {

    private static final String TAG = "StorageConfigProcessor_V6";

    public StorageConfigProcessorV6(AbInitParams initParams, AbCenterHelper abCenterHelper) {
        super(initParams, abCenterHelper);
    }

    @Override
    public AbResult calculateAbResult(AbUserTagData abUserTagData) {
        String localConfigJson = getLocalConfigJson();
        AbConfigV6 assetsConfigV6 = AbConfigV6.getFromJson(localConfigJson);
        // When the saved JSON yields no config there is nothing to recompute, so null is returned
        // and mLastAbConfigV6 is not set.
        if (assetsConfigV6 == null) {
            return null;
        }
        // Recording the config only on success lets the provider refresh its tag caches from the
        // config actually used.
        mLastAbConfigV6 = assetsConfigV6;
        return getAbCenterHelper().calculateAbResult(assetsConfigV6, abUserTagData, AbUtil.getLocalDyeingTag(getContext()));
    }

}

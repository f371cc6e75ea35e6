package com.drarania.abcenter.calculate.v6.module;

import android.content.Context;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.check.ConfigChecker;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** What the calculation steps share: the user's bucket in a split, and the flow domains hit. */
public class BaseCalculateModule {
    private final Context context;
    private final boolean dyeing;
    private final AbCenterHelper.From from;
    private final ConfigChecker configChecker;

    public BaseCalculateModule(Context context, boolean dyeing, AbCenterHelper.From from, ConfigChecker configChecker) {
        this.context = context;
        this.dyeing = dyeing;
        this.from = from;
        this.configChecker = configChecker;
    }

    protected Context getContext() {
        return context;
    }

    protected AbCenterHelper.From getFrom() {
        return from;
    }

    protected ConfigChecker getConfigChecker() {
        return configChecker;
    }

    /** Whether a hit waits to be dyed (seen) before it is kept; without dyeing it is kept at once. */
    protected boolean isDyeing() {
        return dyeing;
    }

    /**
     * The user's bucket among size buckets of the split id: the MD5 of group id and split id,
     * modulo size. The same user always falls in the same bucket of a split.
     */
    public int calculateIndex(String id, int size) {
        if (size <= 0) {
            return -1;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((AbCenterUtil.getGroupId(context) + "_" + id).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (digest[i] & 0xff);
            }
            return (int) Long.remainderUnsigned(value, size);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The ids of the flow domains and of the domain buckets the user fell in. */
    protected List<String> getAllFlowDomainIdList(List<AbResult.AbFlowDomainResult> results) {
        List<String> ids = new ArrayList<>();
        if (results != null) {
            for (AbResult.AbFlowDomainResult result : results) {
                ids.add(result.getFlowDomainId());
                for (AbResult.AbFlowDomainResult.AbFlowDomainData data : result.getAbFlowDomainDataList()) {
                    ids.add(data.getFlowDomainId());
                }
            }
        }
        return ids;
    }
}

package com.drarania.abcenter.model;

import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A v5 result as the server computes it: the parameter values, the experiment tags with the keys
 * each sets, the tags of empty experiments, and the config's version.
 */
public class AbFinalData {
    private Map<String, Object> data = new LinkedHashMap<>();
    private Map<String, List<String>> abTestTagConf = new LinkedHashMap<>();
    private Set<String> emptyTestTagConf = new HashSet<>();
    private long versionCode;

    public static AbFinalData getFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return AbCenterUtil.getGson().fromJson(json, AbFinalData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson() {
        return AbCenterUtil.getGson().toJson(this);
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Map<String, List<String>> getAbTestTagConf() {
        return abTestTagConf;
    }

    public Set<String> getEmptyTestTagConf() {
        return emptyTestTagConf;
    }

    public long getVersionCode() {
        return versionCode;
    }
}

package com.drarania.abcenter.check;

import android.text.TextUtils;

import com.drarania.abcenter.AbCenterHelper;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.util.AbCenterLogUtil;

import java.util.List;
import java.util.Map;

/**
 * Checks on a config and its parts. Each check answers true when the value is unusable, and logs
 * which SDK's config it was.
 */
public class ConfigChecker {
    private final AbCenterHelper.From from;

    public ConfigChecker(AbCenterHelper.From from) {
        this.from = from;
    }

    private boolean fail(String what) {
        AbCenterLogUtil.log((from == null ? "" : from.getName()) + " config check failed: " + what);
        return true;
    }

    /** A config is unusable without a positive version code or without its strategy list. */
    public boolean checkConfig(AbConfigV6 config) {
        if (config == null) {
            return fail("no config");
        }
        if (config.getVersionCode() <= 0) {
            return fail("version_code " + config.getVersionCode());
        }
        if (config.getStrategyList() == null) {
            return fail("no v6_strategy");
        }
        return false;
    }

    public boolean checkNull(Object value) {
        return value == null && fail("null value");
    }

    public boolean checkStringNullOrEmpty(String value) {
        return TextUtils.isEmpty(value) && fail("empty string");
    }

    public boolean checkListNullOrEmpty(List<?> list) {
        return (list == null || list.isEmpty()) && fail("empty list");
    }

    public boolean checkMapNullOrEmpty(Map<?, ?> map) {
        return (map == null || map.isEmpty()) && fail("empty map");
    }

    public boolean checkIndexOfBounds(List<?> list, int index) {
        return (list == null || index < 0 || index >= list.size()) && fail("index " + index + " out of bounds");
    }
}

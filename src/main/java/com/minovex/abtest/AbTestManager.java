/*
 * A single shared manager holds the current AbResult and answers all parameter reads from it. init
 * stores the params, sets up the local-server and result managers, and asks for the first result.
 * Only inside that first callback does it fire onInit, request the remote config and start
 * observing tag changes, so remote and tag updates cannot come before onInit. Each later result
 * replaces the whole result and fires onUpdate. Dyeing stores the tag locally, appends a timestamp
 * to a JSON map in shared preferences, and marks the tag as a kept hit. Server tags live in two
 * sets guarded by one lock.
 */
package com.minovex.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.v6.AbResult;
import com.drarania.abcenter.util.AbCenterSharedUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.abtest.business.result.AbResultManager;
import com.minovex.abtest.locser.LocSerAbResultManager;
import com.minovex.abtest.model.AbInitParams;
import com.minovex.abtest.util.AbTestLog;
import com.minovex.abtest.util.AbUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The A/B test SDK: it computes the user's parameters at start, again when the server sends a
 * newer config, the user tags change or the group id is set, and tells its callback each time.
 * Dyeing records that the player was shown an experiment group, with the times.
 */
public class AbTestManager {
    /**
     * Eagerly created, so getInstance never returns null.
     */
    private static final AbTestManager instance = new AbTestManager();
    /**
     * The shared-preference key holding a JSON map from each dyed tag to its list of dyeing times.
     */
    private static final String KEY_DYEING_TIMES = "abtest-dyeing-times";

    /**
     * Null until init. The dyeing and time methods check it before they call context(), and before
     * init they do nothing or return empty values.
     */
    private AbInitParams initParams;
    /**
     * Replaced whole, never edited in place. Volatile, so readers on other threads see the latest
     * result.
     */
    private volatile AbResult result = new AbResult();
    /**
     * Allowed and denied server tags; both sets are guarded by the lock on serverTags.
     */
    private final Set<String> serverTags = new LinkedHashSet<>();
    private final Set<String> deniedServerTags = new LinkedHashSet<>();

    /** What changed the result. */
    public enum UpdateType {REMOTE_CONFIG, USER_TAG, GROUP_ID}

    public interface AbResultCallback {
        void onInit(Map<String, Object> allExperiments);

        void onRemoteConfigResult();

        void onUpdate(UpdateType type, Map<String, Object> allExperiments);
    }

    public interface LocSerResultCallback {
        void onFail();

        void onSuccess();
    }

    public static AbTestManager getInstance() {
        return instance;
    }

    /** Computes the first result, then asks the server for a newer config and follows tag changes. */
    public void init(AbInitParams params) {
        initParams = params;
        AbTestLog.setShowLog(params.isShowLog());
        LocSerAbResultManager.get().init(params);
        AbResultManager manager = AbResultManager.get();
        manager.init(params);
        // The remote request and the tag observer are set up only after the first result has been
        // stored and reported.
        manager.getAbParamsResult((abResult, tags) -> {
            result = abResult;
            callback().onInit(getAllExperiments());
            manager.requestRemoteConfig(new AbResultManager.AbParamsRemoteResultListener() {
                @Override
                public void onResult(AbResult abResult, AbUserTagData abUserTagData) {
                    update(UpdateType.REMOTE_CONFIG, abResult);
                    // Called on both success and failure, and after the update on success, so the
                    // caller learns when the fetch has ended.
                    callback().onRemoteConfigResult();
                }

                @Override
                public void onFailed() {
                    callback().onRemoteConfigResult();
                }
            });
            // A null changed result is ignored by update, so an unchanged tag set fires no
            // callback.
            manager.observeAbUserTagChange((changed, tagData) -> update(UpdateType.USER_TAG, changed));
        });
    }

    /**
     * Falls back to a new no-op callback when none was given, so the call sites need no null
     * checks.
     */
    private AbResultCallback callback() {
        AbResultCallback callback = initParams == null ? null : initParams.getAbResultCallback();
        return callback != null ? callback : new AbResultCallback() {
            public void onInit(Map<String, Object> allExperiments) {
            }

            public void onRemoteConfigResult() {
            }

            public void onUpdate(UpdateType type, Map<String, Object> allExperiments) {
            }
        };
    }

    /**
     * A null result means no change, so the current result and the callback are left alone.
     */
    private void update(UpdateType type, AbResult abResult) {
        if (abResult != null) {
            result = abResult;
            callback().onUpdate(type, getAllExperiments());
        }
    }

    private Context context() {
        return initParams.getContext();
    }

    public Object get(String key) {
        // A key not in the result gives null.
        AbResult.AbResultData data = result.getAllDataMap().get(key);
        return data == null ? null : data.getValue();
    }

    public Map<String, Object> getAllExperiments() {
        // A fresh copy in the result's own order; changing it does not touch the result.
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, AbResult.AbResultData> entry : result.getAllDataMap().entrySet()) {
            all.put(entry.getKey(), entry.getValue().getValue());
        }
        return all;
    }

    /** The published values: those of strategies, not of experiments. */
    public Map<String, Object> getAllPublishExperiments() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, AbResult.AbResultData> entry : result.getAllDataMap().entrySet()) {
            // Keeps only entries of type STRATEGY.
            if (entry.getValue().getType() == AbResult.AbResultType.STRATEGY) {
                all.put(entry.getKey(), entry.getValue().getValue());
            }
        }
        return all;
    }

    /** Where a parameter's value came from: its type, experiment group tag and status. */
    public Map<String, Object> getExtraInfo(String key) {
        AbResult.AbResultData data = result.getAllDataMap().get(key);
        Map<String, Object> info = new LinkedHashMap<>();
        if (data != null) {
            // For example, type STRATEGY becomes "strategy"; a missing type or tag becomes "". An
            // unknown key gives an empty map.
            info.put("type", data.getType() == null ? "" : data.getType().name().toLowerCase(Locale.US));
            info.put("tag", data.getTag() == null ? "" : data.getTag());
            info.put("group_status", getGroupStatus(key).name().toLowerCase(Locale.US));
        }
        return info;
    }

    public Map<String, Map<String, Object>> getAllExtraInfos() {
        Map<String, Map<String, Object>> all = new LinkedHashMap<>();
        for (String key : result.getAllDataMap().keySet()) {
            all.put(key, getExtraInfo(key));
        }
        return all;
    }

    public AbResult.AbGroupStatus getGroupStatus(String key) {
        AbResult.AbResultData data = result.getAllDataMap().get(key);
        // UNKNOWN covers both a missing key and an entry with no status.
        return data == null || data.getGroupStatus() == null ? AbResult.AbGroupStatus.UNKNOWN : data.getGroupStatus();
    }

    /** The experiment group tags the user is in, with the server's allowed tags. */
    public String getAllTag() {
        // Cached tags come first, denied server tags are removed, then allowed ones are appended;
        // the set drops duplicates. Example: cache [a, b], denied {b}, allowed {c, a} gives "a,c".
        Set<String> tags = new LinkedHashSet<>(result.getAbCacheData());
        synchronized (serverTags) {
            tags.removeAll(deniedServerTags);
            tags.addAll(serverTags);
        }
        return TextUtils.join(",", tags);
    }

    /** The server's tags for this user: allowed ones join the user's tags, denied ones leave. */
    public void setServerTag(List<String> allowTags, List<String> denyTags) {
        // Each list moves its tags to one set and takes them out of the other, so a tag sits in at
        // most one set and a later call overrides an earlier one. A tag in both lists of one call
        // ends up denied, because deny is applied second.
        synchronized (serverTags) {
            if (allowTags != null) {
                serverTags.addAll(allowTags);
                deniedServerTags.removeAll(allowTags);
            }
            if (denyTags != null) {
                serverTags.removeAll(denyTags);
                deniedServerTags.addAll(denyTags);
            }
        }
    }

    public List<String> getFlowDomainResult() {
        List<String> values = new ArrayList<>();
        // Flattens every domain's values into one list, keeping domain order.
        for (AbResult.AbFlowDomainResult domain : result.getFlowDomainResultList()) {
            for (AbResult.AbFlowDomainResult.AbFlowDomainData data : domain.getAbFlowDomainDataList()) {
                values.add(data.getDomainValue());
            }
        }
        return values;
    }

    public void dyeingTag(String tag) {
        // The source string records which path dyed the tag: "client" here, "server" and "loc_ser"
        // below.
        dyeing(tag, "client");
    }

    public void dyeingServerTag(String tag) {
        dyeing(tag, "server");
    }

    public void dyeingLocSerTag(String tag) {
        dyeing(tag, "loc_ser");
    }

    /** Records that the player was shown the group tag, and keeps a kept hit of it as seen. */
    private void dyeing(String tag, String source) {
        // Does nothing before init or for a null or empty tag.
        if (initParams == null || TextUtils.isEmpty(tag)) {
            return;
        }
        AbUtil.addLocalDyeingTag(context(), tag);
        // Reads the whole map, adds the new time, then writes the whole map back below.
        Map<String, List<String>> times = getAllDyeingTimes();
        List<String> tagTimes = times.get(tag);
        if (tagTimes == null) {
            tagTimes = new ArrayList<>();
            times.put(tag, tagTimes);
        }
        // Local time at one-second precision; times are appended in dyeing order, so the first
        // entry is the earliest.
        tagTimes.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        AbCenterSharedUtil.setStringValue(context(), KEY_DYEING_TIMES, AbCenterUtil.getGson().toJson(times));
        // Marks the tag's group as a HIT that is kept for this source.
        AbResultManager.get().markKeepHittingDyeing(tag, source, AbResult.AbGroupStatus.HIT);
    }

    public boolean isDyeing(String tag) {
        // True once dyeing has stored a time for the tag.
        return getAllDyeingTimes().containsKey(tag);
    }

    public String getDyeingTag() {
        return initParams == null ? "" : AbUtil.getLocalDyeingTag(context());
    }

    /** The first time the tag was dyed, or "". */
    public String getDyeingTime(String tag) {
        List<String> times = getAllDyeingTimes().get(tag);
        // The first entry is the earliest, because dyeing appends.
        return times == null || times.isEmpty() ? "" : times.get(0);
    }

    public Map<String, List<String>> getAllDyeingTimes() {
        if (initParams == null) {
            return new LinkedHashMap<>();
        }
        // With nothing stored yet, Gson returns null and a new empty map comes back instead.
        Map<String, List<String>> times = AbCenterUtil.getGson().fromJson(
                AbCenterSharedUtil.getStringValue(context(), KEY_DYEING_TIMES),
                new com.google.gson.reflect.TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
        return times == null ? new LinkedHashMap<>() : times;
    }

    public String getGroupId(Context context) {
        return AbCenterUtil.getGroupId(context);
    }

    public String getCountry(Context context) {
        return AbCenterUtil.getCountry(context);
    }

    /** A new group id (and country) moves the user in every split: the result is computed again. */
    public void setGroupIdAndCountry(Context context, String groupId, String country) {
        // An empty value leaves the stored one in place.
        if (!TextUtils.isEmpty(groupId)) {
            AbCenterUtil.setGroupId(context, groupId);
        }
        if (!TextUtils.isEmpty(country)) {
            AbCenterUtil.setCountry(context, country);
        }
        // Before init, the values are only stored; no result is computed.
        if (initParams != null) {
            // The user's tags carry the country they were last given; this recompute takes the new one.
            AbUserTagData tagData = AbUserTagManager.get().generaAbUserTagData();
            // getCountry reads back the stored country, so when country was empty the earlier one
            // is used.
            tagData.getAllTagData().put("country", getCountry(context));
            AbResultManager.get().getAbParamsResultByGroupIdChange(tagData,
                    (abResult, tags) -> update(UpdateType.GROUP_ID, abResult));
        }
    }

    /** With results that follow the account, the account id becomes the user's A/B id. */
    public void setAccountId(Context context, String accountId) {
        // Acts only after init, with account-based updates on, a non-empty id, and an id that
        // differs from the current group id, so repeating the same id recomputes nothing. A null
        // country keeps the stored one.
        if (initParams != null && initParams.isUpdateByAccountId() && !TextUtils.isEmpty(accountId)
                && !accountId.equals(getGroupId(context))) {
            setGroupIdAndCountry(context, accountId, null);
        }
    }

    public String getAbUserInfoJson(Context context) {
        return AbUserTagManager.get().generaAbUserTagData().toJSONObject(context).toString();
    }

    public Object getLocSerParam(String key) {
        // A key the server split did not return gives null.
        return LocSerAbResultManager.get().getParams().get(key);
    }

    public Map<String, Object> getAllLocSerParams() {
        return LocSerAbResultManager.get().getParams();
    }

    /** Asks the server-side split for this user's parameters. */
    public void requestLocSerAbResult(LocSerResultCallback callback) {
        // Maps the boolean outcome to exactly one of the two callbacks; callback must not be null.
        LocSerAbResultManager.get().requestRemoteResult(success -> {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        });
    }
}

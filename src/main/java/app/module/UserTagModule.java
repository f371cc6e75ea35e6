package app.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.util.CheckUtil;

import java.util.List;
import java.util.Map;

import app.ui.GoogleAdIdProvider;

import tagfilter.TagFilter;

import tagfetch.TagFetchCallback;

import config.ModuleCallback;
import config.ModuleConfig;

import logging.Logger;

import sdk.facade.SdkConfig;
import sdk.facade.SdkFacade;
import sdk.facade.UserTagData;
import sdk.facade.UserTagReport;

import usertag.UserTagListener;

import push.PushSdk;

public class UserTagModule {

    private static volatile boolean sInitialized;

    /**
     * The learnings id and uuid come from GoogleAdIdProvider at this moment.
     * ModuleManager.initialized is already true, so AnalyzeModule's getters no longer return ""
     * during this call.
     */
    private static void initUserTag(ModuleConfig config) {
        Context context = config.getContext();
        SdkConfig.Builder initParams = new SdkConfig.Builder(context)
                .setAppKey(config.getGrtKey())
                .setProductionId(config.getProductionId())
                .setLearningsId(GoogleAdIdProvider.getLearningsId(context))
                .setUuid(GoogleAdIdProvider.getUuid(context))
                .setShowLog(config.isShowLog())
                .setDebug(config.isDebug());
        SdkFacade.init(initParams.build());
        // Fetched tags are passed to both analytics and push.
        SdkFacade.fetchUserTags(config.getContext(), pairs -> {
            GoogleAdIdProvider.setUserTagValue(pairs);
            PushSdk.setUserTags(pairs);
        });

        // Persistent and forced tags overwrite stored values, while optional and default tags only
        // fill keys that are empty. Forced runs after persistent, so on a shared key the forced
        // value is written last.
        uploadTags(config.getUserTagsPersistent(), true);
        uploadTags(config.getUserTagsForced(), true);
        uploadTags(config.getUserTagsOptional(), false);
        uploadTags(config.getUserTagsDefault(), false);

        final ModuleCallback callback = config.getCallback();

        Logger.info("UserTagModule", "onUserTagInitSuccess");
        if (callback != null) {
            callback.onUserTagInitSuccess();
        }
    }

    public static void registerUserTagListener(UserTagListener userTagListener) {
        SdkFacade.registerUserTagListener(userTagListener);
    }

    public static void setUserTag(String key, String value) {
        SdkFacade.setUserTag(key, value);
    }

    public static void setUserTagList(String key, List<String> value) {
        SdkFacade.setUserTagList(key, value);
    }

    /**
     * @param isForce true需要强制覆盖用户标签 ，false则之前的旧值覆盖当前输入的新值
     */
    private static <T> void uploadTags(Map<String, T> map, boolean isForce) {
        if (CheckUtil.isMapNullOrEmpty(map)) {
            return;
        }

        UserTagData.Snapshot current = SdkFacade.getUserTagStore().snapshot();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();
            // Entries with an empty key or an empty value (see isEmptyValue) are skipped, never
            // written.
            if (TextUtils.isEmpty(key) || isEmptyValue(value)) {
                continue;
            }

            if (!isForce && !isTagChanged(current, key, value)) {
                continue;
            }

            // A List is cast unchecked to List<String>. Any other value is stored as
            // String.valueOf, e.g. 3 becomes "3" and true becomes "true".
            if (value instanceof List) {
                SdkFacade.setUserTagList(key, (List<String>) value);
            } else {
                SdkFacade.setUserTag(key, String.valueOf(value));
            }
        }
    }

    public static void fetchUserTags(Context context, TagFetchCallback callback) {
        SdkFacade.fetchUserTags(context, callback);
    }

    public static void reportUserTags(UserTagReport tagReport) {
        SdkFacade.reportUserTags(tagReport);
    }

    static void init(ModuleConfig config) {
        try {
            if (sInitialized) {
                return;
            }

            UserTagModule.initUserTag(config);
            sInitialized = true;
        } catch (Throwable e) {
            Logger.error("UserTagModule", "init UserTagModule error", e);
        }
    }

    /**
     * Returns true only when nothing is stored for the key, i.e. null or an empty list or string.
     * Stored "a" with new "b" gives false, so a non-forced upload never replaces an existing
     * value.
     */
    private static boolean isTagChanged(UserTagData.Snapshot snapshot, String tagKey, Object newValue) {
        if (newValue instanceof List) {
            List<String> oldList = snapshot.getList(tagKey);
            return CheckUtil.isListNullOrEmpty(oldList);
        } else {
            String oldStringValue = snapshot.getValue(tagKey);
            return TextUtils.isEmpty(oldStringValue);
        }
    }

    /**
     * True for null, an empty list, or a value whose String.valueOf is "".
     */
    private static boolean isEmptyValue(Object value) {
        if (value == null) {
            return true;
        }

        if (value instanceof List) {
            return CheckUtil.isListNullOrEmpty((List<?>) value);
        } else {
            return TextUtils.isEmpty(String.valueOf(value));
        }
    }


    public static void refreshUserTags(Activity activity) {
        SdkFacade.refreshUserTags(activity);
    }

    public static void removeUserTag(String tagKey) {
        SdkFacade.removeUserTag(tagKey);
    }

    public static void setUserTagFilter(TagFilter tagFilter) {
        SdkFacade.setUserTagFilter(tagFilter);
    }

    public static void clearUserTag(String tagKey) {
        SdkFacade.clearUserTag(tagKey);
    }
}

/*
 * Starts the user tag SDK once and keeps the A/B test's view of the user in step with it.
 * initUserTag configures SdkFacade with the learnings id and uuid, registers handTagsToAbTest as a
 * tag listener and calls it once with the current data. It then fetches tags for analytics and
 * push and uploads the config's four tag maps before reporting success. The remaining public
 * methods forward to SdkFacade or BidderManager, and several, such as addLocalTag and
 * removeLocalTag, only call other methods here.
 */
package app.module;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.util.CheckUtil;

import java.util.HashMap;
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
import sdk.facade.UserTagManager;
import sdk.facade.UserTagReport;

import usertag.UserTagListener;
import attribution.AfData;
import bd.BidderManager;
import com.drarania.usertag.debug.UserTagDebugActivity;
import deeplink.DeepLinkData;

import push.PushSdk;

public class UserTagModule {

    private static volatile boolean sInitialized;

    private static void initUserTag(ModuleConfig config) {
        Context context = config.getContext();
        SdkConfig.Builder initParams = new SdkConfig.Builder(context)
                .setAppKey(config.getGrtKey())
                .setProductionId(config.getProductionId())
                .setLearningsId(GoogleAdIdProvider.getLearningsId(context))
                .setUuid(GoogleAdIdProvider.getUuid(context))
                .setShowLog(config.isShowLog())
                .setDebug(config.isDebug());
        SdkFacade.getInstance().init(initParams.build());
        // The A/B test reads the user's tags: they are handed on now and at each change
        registerUserTagListener(UserTagModule::handTagsToAbTest);
        // The direct call hands over the data held right now instead of waiting for the first
        // change.
        handTagsToAbTest(UserTagManager.getInstance().getUserTagData());
        // The fetched pairs go to analytics user properties and to PushSdk; the A/B test is fed by
        // the listener instead.
        SdkFacade.getInstance().fetchUserTags(config.getContext(), pairs -> {
            GoogleAdIdProvider.setUserTagValue(pairs);
            PushSdk.setUserTags(pairs);
        });

        // Persistent and forced maps overwrite existing tags; optional and default maps fill in
        // only keys that have no value yet.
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

    /** The server's and the game's tags (the game's first), the country and the media source. */
    private static void handTagsToAbTest(UserTagData data) {
        // Remote tags are copied first and local ones put over them, so a key in both keeps the
        // local value. Country and media_source are written last and replace any tag with those
        // keys. Example: remote {level: 3} and local {level: 5} give level 5.
        Map<String, String> tags = new HashMap<>(data.getRemoteTagData().getTags());
        tags.putAll(data.getLocalTagData().getTags());
        tags.put("country", data.getInnerTagData().getCountry());
        tags.put("media_source", data.getInnerTagData().getMediaSource());
        AbUserTagManager.get().update(tags, data.getInnerTagData().getFirstAppVersion());
    }

    public static void registerUserTagListener(UserTagListener userTagListener) {
        SdkFacade.getInstance().registerUserTagListener(userTagListener);
    }

    public static void setUserTag(String key, String value) {
        SdkFacade.getInstance().setUserTag(key, value);
    }

    public static void setUserTagList(String key, List<String> value) {
        SdkFacade.getInstance().setUserTagList(key, value);
    }

    /**
     * @param isForce true需要强制覆盖用户标签 ，false则之前的旧值覆盖当前输入的新值
     */
    private static <T> void uploadTags(Map<String, T> map, boolean isForce) {
        // A null or empty map uploads nothing and never reads the store.
        if (CheckUtil.isMapNullOrEmpty(map)) {
            return;
        }

        UserTagData.Snapshot current = SdkFacade.getInstance().getUserTagStore().snapshot();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            String key = entry.getKey();
            T value = entry.getValue();
            // Entries with an empty key or an empty value (null, an empty list, or an empty string
            // form) are skipped, so they never clear an existing tag.
            if (TextUtils.isEmpty(key) || isEmptyValue(value)) {
                continue;
            }

            // Without force, a tag is written only where the snapshot holds nothing for its key,
            // because isTagChanged is true just for a missing or empty old value. Example: stored
            // level=3 and optional level=5 keep 3; with no stored level, 5 is written.
            if (!isForce && !isTagChanged(current, key, value)) {
                continue;
            }

            // A List is written as a string list through an unchecked cast; any other value is
            // written in its String.valueOf form, so 5 becomes "5".
            if (value instanceof List) {
                SdkFacade.getInstance().setUserTagList(key, (List<String>) value);
            } else {
                SdkFacade.getInstance().setUserTag(key, String.valueOf(value));
            }
        }
    }

    public static void fetchUserTags(Context context, TagFetchCallback callback) {
        SdkFacade.getInstance().fetchUserTags(context, callback);
    }

    public static void reportUserTags(UserTagReport tagReport) {
        SdkFacade.getInstance().reportUserTags(tagReport);
    }

    /**
     * A Throwable anywhere in initUserTag, including one thrown from the callback, is logged and
     * leaves sInitialized false. Whatever was registered or uploaded before it stays, and a retry
     * calls registerUserTagListener again.
     */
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
     * The stored list or string is chosen by the new value's kind, so a list is compared with the
     * stored list and anything else with the stored string.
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
        SdkFacade.getInstance().refreshUserTags(activity);
    }

    public static void removeUserTag(String tagKey) {
        SdkFacade.getInstance().removeUserTag(tagKey);
    }

    public static void setUserTagFilter(TagFilter tagFilter) {
        SdkFacade.getInstance().setUserTagFilter(tagFilter);
    }

    public static void addLocalTag(String key, String value) {
        setUserTag(key, value);
    }

    public static void addLocalListTag(String key, List<String> values) {
        setUserTagList(key, values);
    }

    public static void removeLocalTag(String key) {
        removeUserTag(key);
    }

    /** The game's own user id, which the tag reports carry. */
    public static void setUserId(String uid) {
        SdkFacade.getInstance().setUid(uid);
    }

    public static void addUserTagDataListener(UserTagListener listener) {
        registerUserTagListener(listener);
    }

    public static void addAfDataListener(AfListener listener) {
        SdkFacade.getInstance().addAfDataListener(listener::onAfData);
    }

    public static void addDeepLinkListener(DeepLinkListener listener) {
        BidderManager.getInstance().add(listener::onDeepLink);
    }

    /** The user's learnings id, which the tag server knows the user by. */
    public static void getLuid(Context context, LuidCallback callback) {
        // The callback runs at once on the calling thread with the id GoogleAdIdProvider returns;
        // nothing is fetched.
        callback.onLuid(GoogleAdIdProvider.getLearningsId(context));
    }

    public static void openDebugView(Activity activity) {
        activity.startActivity(new Intent(activity, UserTagDebugActivity.class));
    }

    public interface AfListener {
        void onAfData(AfData afData);
    }

    public interface DeepLinkListener {
        void onDeepLink(DeepLinkData deepLinkData);
    }

    public interface LuidCallback {
        void onLuid(String luid);
    }

    public static void clearUserTag(String tagKey) {
        SdkFacade.getInstance().clearUserTag(tagKey);
    }
}

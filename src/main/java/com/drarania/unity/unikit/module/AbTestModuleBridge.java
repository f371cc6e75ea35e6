/*
 * A static bridge between Unity script calls and the experiment SDK. Getters call AbTestModule,
 * mostly with the Unity context, and most return results as JSON through the shared Gson instance.
 * Group and dyeing-tag setters, except dyeingLocSerTag, are posted to the UI thread. SDK callbacks
 * are forwarded to one Unity object through unitySendMessage, each with a fixed method name.
 */
package com.drarania.unity.unikit.module;

import com.drarania.unity.unikit.abtest.AbTestDataMerge;
import com.drarania.unity.unikit.abtest.UpdateInfo;
import com.drarania.unity.unikit.util.UnityUtil;

import com.minovex.abtest.AbTestManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.module.AbTestModule;
import json.GsonUtils;

/**
 * 实验设置相关
 */
public class AbTestModuleBridge {
    public static final String TAG = "Bridge_AbTest";

    /**
     * Name of the Unity game object that receives every message sent from this bridge; Unity
     * delivers a message only if an object with exactly this name exists.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "ABTestManager";

    public static void mergeData(String data) {
        AbTestDataMerge.mergeData(data);
    }

    /**
     * The whole update map is serialised into one JSON object string for the Unity OnInit handler.
     */
    public static void onAbTestInit(Map<String, Object> updateDatas) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInit", GsonUtils.getGson().toJson(updateDatas));
    }

    public static void onAbTestRemoteConfigResult() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteConfigResult", "");
    }

    public static void onAbTestResultUpdate(AbTestManager.UpdateType resultSource, Map<String, Object> updateDatas) {
        String source = resultSource.name().toLowerCase(Locale.US);
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnUpdate", GsonUtils.getGson().toJson(new UpdateInfo(source, updateDatas)));
    }

    public static void getRemoteLocSerAbResult() {
        // Neither outcome carries data. Unity learns only whether the request succeeded, and can
        // then read values through getLocSerParam or getAllLocSerParams.
        AbTestManager.getInstance().requestLocSerAbResult(new AbTestManager.LocSerResultCallback() {
            @Override
            public void onFail() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteLocSerAbResultFail", "");
            }

            @Override
            public void onSuccess() {
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteLocSerAbResultSuccess", "");
            }
        });
    }

    public static String getCountry() {
        return AbTestModule.getCountry2(UnityUtil.getContext());
    }

    public static String getAbUserInfoJson() {
        return AbTestModule.getAbUserInfoJson2(UnityUtil.getContext());
    }

    public static String getGroupId() {
        return AbTestModule.getGroupId2(UnityUtil.getContext());
    }

    public static void setGroupIdAndCountry(String groupId, String country) {
        UnityUtil.runOnUiThread(() -> AbTestModule.setGroupIdAndCountry2(UnityUtil.getContext(), groupId, country));
    }

    public static String getGroupStatus(String group) {
        // Returns the status enum name lower-cased with Locale.US as plain text, not JSON.
        return AbTestModule.getGroupStatus2(group).name().toLowerCase(Locale.US);
    }

    public static String getLocSerParam(String key) {
        // Wraps the single value in a one-entry map, so Unity always gets a JSON object keyed by
        // the requested key. For example, key k with value 5 gives {"k":5}.
        Map<String, Object> results = new HashMap<>();
        results.put(key, AbTestModule.getLocSerParam2(key));
        return GsonUtils.getGson().toJson(results);
    }

    public static String getAllLocSerParams() {
        return GsonUtils.getGson().toJson(AbTestModule.getAllLocSerParams2());
    }

    public static String getExperimentValue(String key) {
        // Uses the same one-entry map wrapping as getLocSerParam, here around the experiment
        // value.
        Map<String, Object> results = new HashMap<>();
        results.put(key, AbTestModule.getAbValue(key));
        return GsonUtils.getGson().toJson(results);
    }

    public static String getAllExperiments() {
        return GsonUtils.getGson().toJson(AbTestModule.getAllExperiments2());
    }

    public static String getAllPublishExperiments() {
        return GsonUtils.getGson().toJson(AbTestModule.getAllPublishExperiments2());
    }

    public static String getExtraInfo(String key) {
        return GsonUtils.getGson().toJson(AbTestModule.getExtraInfo2(key));
    }

    public static String getAllExtraInfos() {
        return GsonUtils.getGson().toJson(AbTestModule.getAllExtraInfos2());
    }

    public static void setServerTag(String key, String value) {
        // Both key and value pass through GsonUtils.parseList before they are stored.
        UnityUtil.runOnUiThread(() -> AbTestModule.setServerTag2(GsonUtils.parseList(key), GsonUtils.parseList(value)));
    }

    public static void dyeingTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestModule.setDyeingTag(tag));
    }

    public static void dyeingServerTag(String tag) {
        UnityUtil.runOnUiThread(() -> AbTestModule.setDyeingServerTag(tag));
    }

    public static void dyeingLocSerTag(String tag) {
        // Unlike the other dyeing setters, this runs directly on the calling thread.
        AbTestModule.setLocSerTag(tag);
    }

    public static String getAllTag() {
        // Returned as given by AbTestModule, not JSON-encoded like most other getters here.
        return AbTestModule.getAllTag2();
    }

    public static boolean isDyeing(String tag) {
        return AbTestModule.isDyeing2(tag);
    }

    /**
     * The dyeing tag and the single dyeing time are passed through as plain strings from
     * AbTestModule, without JSON encoding.
     */
    public static String getDyeingTag() {
        return AbTestModule.getDyeingTag2();
    }

    public static String getDyeingTime(String tag) {
        return AbTestModule.getDyeingTime2(tag);
    }

    public static String getAllDyeingTimes() {
        return GsonUtils.getGson().toJson(AbTestModule.getAllDyeingTimes2());
    }

    public static String getFlowDomainResult() {
        return GsonUtils.getGson().toJson(AbTestModule.getFlowDomainResult2());
    }
}

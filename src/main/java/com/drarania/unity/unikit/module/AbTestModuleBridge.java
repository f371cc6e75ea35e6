package com.drarania.unity.unikit.module;

import com.drarania.abcenter.util.e_2;
import com.drarania.unity.unikit.abtest.AbTestDataMerge;
import com.drarania.unity.unikit.abtest.UpdateInfo;
import com.drarania.unity.unikit.util.UnityUtil;

import de.g;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nd.a_2;

/**
 * 实验设置相关
 */
public class AbTestModuleBridge {
    public static final String TAG = "Bridge_AbTest";

    /**
     * Name of the Unity GameObject that receives every message sent from this class.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "ABTestManager";

    public static void mergeData(String data) {
        AbTestDataMerge.mergeData(data);
    }

    public static void onAbTestInit(Map<String, Object> updateDatas) {
        // The payload is the whole map encoded as JSON.
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInit", e_2.k().toJson(updateDatas));
    }

    public static void onAbTestRemoteConfigResult() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnRemoteConfigResult", "");
    }

    public static void onAbTestResultUpdate(g.d_2 resultSource, Map<String, Object> updateDatas) {
        String source = resultSource.name().toLowerCase(Locale.US);
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnUpdate", e_2.k().toJson(new UpdateInfo(source, updateDatas)));
    }

    public static void getRemoteLocSerAbResult() {
        // Each outcome is reported to Unity as its own message with an empty payload.
        g.y().A(new g.c_2() {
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
        return a_2.m(UnityUtil.getContext());
    }

    public static String getAbUserInfoJson() {
        return a_2.f(UnityUtil.getContext());
    }

    public static String getGroupId() {
        return a_2.r(UnityUtil.getContext());
    }

    public static void setGroupIdAndCountry(String groupId, String country) {
        // Unlike the getters, this write is handed to UnityUtil.runOnUiThread and is not done on
        // the calling thread.
        UnityUtil.runOnUiThread(() -> a_2.w(UnityUtil.getContext(), groupId, country));
    }

    public static String getGroupStatus(String group) {
        // The status enum name is lowercased with Locale.US for the same reason as in
        // onAbTestResultUpdate.
        return a_2.s(group).name().toLowerCase(Locale.US);
    }

    public static String getLocSerParam(String key) {
        // The value is wrapped in a one-entry map so the JSON keeps its key. For example, key "a"
        // with value 3 gives {"a":3}.
        Map<String, Object> results = new HashMap<>();
        results.put(key, a_2.t(key));
        return e_2.k().toJson(results);
    }

    public static String getAllLocSerParams() {
        return e_2.k().toJson(a_2.j());
    }

    public static String getExperimentValue(String key) {
        Map<String, Object> results = new HashMap<>();
        results.put(key, a_2.e(key));
        return e_2.k().toJson(results);
    }

    public static String getAllExperiments() {
        return e_2.k().toJson(a_2.h());
    }

    public static String getAllPublishExperiments() {
        return e_2.k().toJson(a_2.k());
    }

    public static String getExtraInfo(String key) {
        return e_2.k().toJson(a_2.p(key));
    }

    public static String getAllExtraInfos() {
        return e_2.k().toJson(a_2.i());
    }

    public static void setServerTag(String key, String value) {
        // Both key and value pass through e_2.l before they are stored.
        UnityUtil.runOnUiThread(() -> a_2.x(e_2.l(key), e_2.l(value)));
    }

    public static void dyeingTag(String tag) {
        UnityUtil.runOnUiThread(() -> a_2.d(tag));
    }

    public static void dyeingServerTag(String tag) {
        UnityUtil.runOnUiThread(() -> a_2.c(tag));
    }

    public static void dyeingLocSerTag(String tag) {
        // Unlike the other dyeing calls, this one runs on the calling thread.
        a_2.b(tag);
    }

    public static String getAllTag() {
        // Returned as given by a_2, not JSON-encoded like most other getters here.
        return a_2.l();
    }

    public static boolean isDyeing(String tag) {
        return a_2.v(tag);
    }

    public static String getDyeingTag() {
        return a_2.n();
    }

    public static String getDyeingTime(String tag) {
        return a_2.o(tag);
    }

    public static String getAllDyeingTimes() {
        return e_2.k().toJson(a_2.g());
    }

    public static String getFlowDomainResult() {
        return e_2.k().toJson(a_2.q());
    }
}

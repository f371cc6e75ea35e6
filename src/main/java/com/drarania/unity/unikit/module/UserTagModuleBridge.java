/*
 * Connects Unity to the user-tag module in both directions. Unity's tag, user-id and debug-view
 * requests are forwarded to UserTagModule on the UI thread. Data from the module returns to the
 * fixed UserTagDataReceiver object as strings. preInit passes two fixed key names to AdTagConfig.
 * onUserTagInitSuccess registers attribution, user-tag and deep-link listeners and requests the
 * luid, and each callback forwards its data through unitySendMessage. The private get*Json helpers
 * flatten library objects into JSONObject and return "{}" on any exception, so one bad field
 * empties a whole message.
 */
package com.drarania.unity.unikit.module;

import com.drarania.unity.unikit.util.UnityUtil;

import adtag.AdTagConfig;
import attribution.AfData;
import deeplink.DeepLinkData;
import app.device.DeviceType;
import app.device.FoldState;
import app.device.PerformanceLevel;
import app.device.RenderQuality;
import sdk.facade.UserTagData;
import json.GsonUtils;
import app.module.UserTagModule;
import tag.TagValue;

import java.util.List;

import org.json.JSONObject;

public class UserTagModuleBridge {
    private static final String UNITY_MESSAGE_RECEIVER = "UserTagDataReceiver";

    /**
     * The list comes from GsonUtils.parseList as a raw List. A null or empty result skips the call
     * entirely, so this method never forwards an empty list and cannot be used to clear a list
     * tag.
     */
    public static void addLocalListTag(String key, String tagValueListJson) {
        List list = GsonUtils.parseList(tagValueListJson);
        if (!(list == null || list.isEmpty())) {
            UnityUtil.runOnUiThread(() -> UserTagModule.addLocalListTag(key, list));
        }
    }

    /**
     * Key and value are forwarded as given; nothing here checks them for null or empty.
     */
    public static void addLocalTag(String key, String value) {
        UnityUtil.runOnUiThread(() -> UserTagModule.addLocalTag(key, value));
    }

    public static void removeLocalTag(String key) {
        UnityUtil.runOnUiThread(() -> UserTagModule.removeLocalTag(key));
    }

    /**
     * Only sets the two key strings in AdTagConfig; unlike the other setters it runs on the
     * calling thread.
     */
    public static void preInit() {
        AdTagConfig.setAdValueTagSpKey("sp_key_ad_value_tag_unity");
        AdTagConfig.setAdInterEcpmSpKey("sp_key_ad_inter_ecpm_unity");
    }

    /**
     * These registrations run on the calling thread. The three listeners forward each update they
     * receive, while getLuid answers through a single callback.
     */
    public static void onUserTagInitSuccess() {
        UserTagModule.addAfDataListener((afData) -> {
            UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateAfData", getAfDataJson(afData));
        });

        UserTagModule.addUserTagDataListener((userTagData) -> {
            UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateUserTagData", getUserTagDataJson(userTagData));
        });

        UserTagModule.getLuid(UnityUtil.getContext(), (luid) -> {
            // The luid is sent as a raw string, not as JSON.
            UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateLuid", luid);
        });

        UserTagModule.addDeepLinkListener((deepLinkData) -> {
            UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "UpdateDeepLinkData", getDeepLinkDataJson(deepLinkData));
        });
    }

    public static void setUserId(String uid) {
        UnityUtil.runOnUiThread(() -> UserTagModule.setUserId(uid));
    }

    public static void openDebugView(){
        UnityUtil.runOnUiThread(() -> UserTagModule.openDebugView(UnityUtil.getContext()));
    }

    /**
     * Produces {"paramsDic":{...},"isDeferred":...} from the params map. Any exception, including
     * null data, yields "{}".
     */
    private static String getDeepLinkDataJson(DeepLinkData deepLinkData) {
        try {
            JSONObject deepLinkDataJson = new JSONObject();
            deepLinkDataJson.put("paramsDic", new JSONObject(deepLinkData.getParams()));
            deepLinkDataJson.put("isDeferred", deepLinkData.isDeferred());
            return deepLinkDataJson.toString();
        } catch (Throwable throwable) {
            return "{}";
        }
    }

    /**
     * Copies the attribution fields under fixed keys and nests the full allData map as an object.
     * Any exception yields "{}".
     */
    private static String getAfDataJson(AfData afData) {
        try {
            JSONObject afDataJson = new JSONObject();
            afDataJson.put("mediaSource", afData.getMediaSource());
            afDataJson.put("afStatus", afData.getAfStatus());
            afDataJson.put("campaignId", afData.getCampaignId());
            afDataJson.put("campaignName", afData.getCampaignName());
            afDataJson.put("adSetId", afData.getAdSetId());
            afDataJson.put("agency", afData.getAgency());
            afDataJson.put("allData", new JSONObject(afData.getAllData()));
            return afDataJson.toString();
        } catch (Throwable throwable) {
            return "{}";
        }
    }
    /**
     * Builds one object with innerTagData plus four tag maps. Every field sits inside a single
     * try, so a failure in any of them discards all the others.
     */
    private static String getUserTagDataJson(UserTagData userTagData) {
        try {
            JSONObject userTagDataJson = new JSONObject();

            // innerTagData
            JSONObject innerTagDataJson = new JSONObject();
            UserTagData.InnerTagData innerTagData = userTagData.getInnerTagData();

            JSONObject adValueDataJson = new JSONObject();
            // The four typed tags each become a {name, value} object. Each getType() is cast to a
            // specific class: PerformanceLevel for ad value, RenderQuality for resolution,
            // DeviceType for category and FoldState for fold status. A type of any other class
            // throws ClassCastException, and the catch at the end then returns "{}".
            TagValue adValueData = innerTagData.getAdValueData();
            adValueDataJson.put("name", ((PerformanceLevel) adValueData.getType()).getName());
            adValueDataJson.put("value", adValueData.getValue());
            innerTagDataJson.put("adValueData", adValueDataJson);

            JSONObject deviceResolutionDataJson = new JSONObject();
            TagValue deviceResolutionData = innerTagData.getDeviceResolutionData();
            deviceResolutionDataJson.put("name", ((RenderQuality) deviceResolutionData.getType()).getName());
            deviceResolutionDataJson.put("value", deviceResolutionData.getValue());
            innerTagDataJson.put("deviceResolutionData", deviceResolutionDataJson);

            JSONObject deviceCategoryDataJson = new JSONObject();
            TagValue deviceCategoryData = innerTagData.getDeviceCategoryData();
            deviceCategoryDataJson.put("name", ((DeviceType) deviceCategoryData.getType()).getName());
            deviceCategoryDataJson.put("value", deviceCategoryData.getValue());
            innerTagDataJson.put("deviceCategoryData", deviceCategoryDataJson);

            JSONObject foldStatusDataJson = new JSONObject();
            TagValue foldStatusData = innerTagData.getFoldStatusData();
            foldStatusDataJson.put("name", ((FoldState) foldStatusData.getType()).getName());
            foldStatusDataJson.put("value", foldStatusData.getValue());
            innerTagDataJson.put("foldStatusData", foldStatusDataJson);

            // Map-valued fields are wrapped with the JSONObject(Map) constructor and nested as
            // objects.
            innerTagDataJson.put("moFlowDomainData", new JSONObject(innerTagData.getMoFlowDomainData()));
            innerTagDataJson.put("pmFlowDomainData", new JSONObject(innerTagData.getPmFlowDomainData()));
            innerTagDataJson.put("uaAdTagData", new JSONObject(innerTagData.getUaAdTagData()));
            innerTagDataJson.put("afPushApiUaAdTagData", new JSONObject(innerTagData.getAfPushApiUaAdTagData()));
            innerTagDataJson.put("afPushApiData", new JSONObject(innerTagData.getAfPushApiData()));

            // Scalar fields are copied under their getter names. With org.json's put, a null value
            // removes the key, so null fields are left out instead of being sent as null.
            innerTagDataJson.put("country", innerTagData.getCountry());
            innerTagDataJson.put("deviceLanguage", innerTagData.getDeviceLanguage());
            innerTagDataJson.put("deviceRam", innerTagData.getDeviceRam());
            innerTagDataJson.put("firstAppVersion", innerTagData.getFirstAppVersion());
            innerTagDataJson.put("firstInstallTime", innerTagData.getFirstInstallTime());
            innerTagDataJson.put("livingDays", innerTagData.getLivingDays());
            innerTagDataJson.put("optimizeGoal", innerTagData.getOptimizeGoal());
            innerTagDataJson.put("optimizeModel", innerTagData.getOptimizeModel());
            innerTagDataJson.put("afPushApiOptimizeGoal", innerTagData.getAfPushApiOptimizeGoal());
            innerTagDataJson.put("afPushApiOptimizeModel", innerTagData.getAfPushApiOptimizeModel());
            innerTagDataJson.put("osVersion", innerTagData.getOsVersion());
            innerTagDataJson.put("appVersion", innerTagData.getAppVersion());
            innerTagDataJson.put("mediaSource", innerTagData.getMediaSource());
            innerTagDataJson.put("campaignId", innerTagData.getCampaignId());
            innerTagDataJson.put("campaignName", innerTagData.getCampaignName());
            innerTagDataJson.put("agency", innerTagData.getAgency());
            innerTagDataJson.put("hasAdIdentify", innerTagData.hasAdIdentify());
            innerTagDataJson.put("dynamicAdValue", innerTagData.getDynamicAdValue());
            innerTagDataJson.put("firstLearningsChannel", innerTagData.getFirstLearningsChannel());
            innerTagDataJson.put("lastLearningsChannel", innerTagData.getLastLearningsChannel());
            innerTagDataJson.put("lowPerfDevice", innerTagData.isLowPerfDevice());
            innerTagDataJson.put("deviceBrandName", innerTagData.getDeviceBrandName());
            innerTagDataJson.put("deviceInternalCode", innerTagData.getDeviceInternalCode());

            userTagDataJson.put("innerTagData", innerTagDataJson);

            // Local and remote data each split into plain tags and list tags, giving four
            // top-level objects.
            userTagDataJson.put("localTagData", new JSONObject(userTagData.getLocalTagData().getTags()));
            userTagDataJson.put("localListTagData", new JSONObject(userTagData.getLocalTagData().getListTags()));
            userTagDataJson.put("remoteTagData", new JSONObject(userTagData.getRemoteTagData().getTags()));
            userTagDataJson.put("remoteListTagData", new JSONObject(userTagData.getRemoteTagData().getListTags()));
            return userTagDataJson.toString();
        } catch (Throwable throwable) {
            return "{}";
        }
    }
}

/*
 * Static methods that relay privacy, consent (CMP) and SDK start-up requests to PrivacyManager and
 * LearningsSdk. Asynchronous results go back to Unity through UnityUtil.unitySendMessage.
 * initialize parses a JSON string into KitBridgeInitParams, builds a ModuleConfig and registers
 * one ModuleCallback that forwards module events to the ad, AB test, user tag, purchase and push
 * bridges. lateInitPurchase parses the same JSON shape again to start purchasing on the UI thread.
 * initialize sets the global log switch, so calls made before it use whatever UnityLogUtil already
 * holds.
 */
package com.drarania.unity.unikit;

import android.app.Activity;

import com.drarania.purchase.PurchaseConnectedCallback;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.unity.unikit.module.AbTestModuleBridge;
import com.drarania.unity.unikit.module.AdModuleBridge;
import com.drarania.unity.unikit.module.AnalyzeModuleBridge;
import com.drarania.unity.unikit.module.PurchaseModuleBridge;
import com.drarania.unity.unikit.module.PushModuleBridge;
import com.drarania.unity.unikit.module.UserTagModuleBridge;
import com.drarania.unity.unikit.util.UnityLogUtil;
import com.drarania.unity.unikit.util.UnityUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

import json.GsonUtils;
import sdk.LearningsSdk;
import sdk.PrivacyManager;

import config.ModuleCallback;
import config.ModuleConfig;

import consent.manager.TaskDispatcher;

public class LearningsKitBridge {
    public static final String TAG = "Bridge_LearningsKit";
    /**
     * The receiving object on the Unity side; every message sent from this class targets it, with
     * method names such as OnCMPFinish.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "LearningsKitReceiver";

    public static void agreePrivacyPolicy() {
        UnityLogUtil.i(TAG, "agreePrivacyPolicy");
        PrivacyManager.agreePrivacy(UnityUtil.getContext());
    }

    public static void checkCMP() {
        UnityLogUtil.i(TAG, "checkCMP");
        // Nothing is returned here; completion arrives later as OnCMPFinish with an empty payload.
        PrivacyManager.checkCmp(() -> UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnCMPFinish", ""));
    }

    /**
     * The answer is returned synchronously to the caller, unlike checkCMP.
     */
    public static boolean checkCMPUiRequired() {
        UnityLogUtil.i(TAG, "checkCMPUiRequired");
        return PrivacyManager.isCmpUiRequired();
    }

    public static boolean checkPrivacyUiRequired() {
        UnityLogUtil.i(TAG, "checkPrivacyUiRequired");
        return PrivacyManager.isPrivacyUiRequired(UnityUtil.getContext());
    }

    public static String getLocalizedPrivacyUrl(String languageCode) {
        return PrivacyManager.getLocalizedPrivacyUrl(languageCode);
    }

    public static void initialize(String paramsJson, boolean isInitAll) {
        // paramsJson must be a non-empty JSON object. Gson returns null for null or empty input,
        // and the next line dereferences initParams.
        KitBridgeInitParams initParams = GsonUtils.getGson().fromJson(paramsJson, KitBridgeInitParams.class);
        // The log switch is set before anything else, so the following log line and every later
        // isShowLog check in this class follow this JSON's flag.
        UnityLogUtil.setShowLog(initParams.isShowLog());
        if (UnityLogUtil.isShowLog()) {
            UnityLogUtil.i(TAG, "initialize paramsJson: " + paramsJson);
        }
        Activity context = UnityUtil.getContext();
        // Each chained call copies one initParams field, except the analyze key id and secret,
        // which come from AnalyzeModuleBridge rather than from the JSON.
        ModuleConfig config = new ModuleConfig.Builder(initParams.getProductionId(), context)
                // 测试开关
                .debug(initParams.isDebug())
                // 打印日志开关
                .showLog(initParams.isShowLog())
                .analyzeKeyId(AnalyzeModuleBridge.getAnalyzeKeyId())
                .analyzeSecret(AnalyzeModuleBridge.getAnalyzeSecret())
                .updateByAccountId(initParams.isUpdateByAccountId())
                .switchAdConfig(initParams.isSwitchAdConfig())
                .grtChannelRule(initParams.isGRTChannelRule())
                // 传入首次打开时间
                .firstOpenTime(initParams.getFirstOpenTime())
                .filterGroupKeyList(initParams.getFilterGroupKeyList())
                // 支付自定义验证
                .purchaseCustomVerify(initParams.isPurchaseCustomVerify())
                // 迟到支付初始化
                .lateInitPurchase(initParams.isLateInitPurchase())
                // 权益商品 id 集合
                .entitledProductList(initParams.getEntitledProductList())
                // 消耗类型 id 集合
                .consumableProductList(initParams.getConsumableProductList())
                // 订阅类型商品 id 集合
                .subscriptionProductList(initParams.getSubscriptionProductList())
                // 自定义用户标签
                .variableTags(initParams.getVariableTags())
                .variableListTags(initParams.getVariableListTags())
                .fixedTags(initParams.getFixedTags())
                .fixedListTags(initParams.getFixedListTags())
                .callback(new ModuleCallback() {
                    // Each override forwards its event to the matching module bridge's static
                    // handler.
                    @Override
                    public void onAdInitError(AdError adError) {
                        AdModuleBridge.onAdInitError(adError);
                    }

                    @Override
                    public void onAdInitSuccess() {
                        AdModuleBridge.onAdInitSuccess();
                    }

                    @Override
                    public void onAbTestInit(Map<String, Object> map) {
                        AbTestModuleBridge.onAbTestInit(map);
                    }

                    @Override
                    public void onAbTestRemoteConfigResult() {
                        AbTestModuleBridge.onAbTestRemoteConfigResult();
                    }

                    @Override
                    public void onAbTestResultUpdate(AbTestManager.UpdateType type, Map<String, Object> map) {
                        AbTestModuleBridge.onAbTestResultUpdate(type, map);
                    }

                    @Override
                    public void onGrtInitSuccess() {
                    }

                    @Override
                    public void onAnalyzeInitSuccess() {
                        // Marks the key task_key_af_can_callback as done on the TaskDispatcher
                        // instance returned by getInstance2.
                        TaskDispatcher.getInstance2().markDone("task_key_af_can_callback");
                    }

                    public void onAnalyzeAfCallbackSuccess(Map<String, String> map) {

                    }

                    public void onAnalyzeAfCallbackFail(String errMsg) {
                    }

                    @Override
                    public void onUserTagInitSuccess() {
                        UserTagModuleBridge.onUserTagInitSuccess();
                    }

                    @Override
                    public void onPurchaseRestored(PurchaseData purchaseData) {
                        PurchaseModuleBridge.onPurchaseRestored(purchaseData);
                    }

                    @Override
                    public void onPurchaseInitSuccess() {
                        PurchaseModuleBridge.onPurchaseInitSuccess();
                    }

                    @Override
                    public void onPurchaseInitFail(PurchaseError purchaseError) {
                        PurchaseModuleBridge.onPurchaseInitFail(purchaseError);
                    }

                    @Override
                    public void onPushInitSuccess() {
                        PushModuleBridge.onPushInitSuccess();
                    }
                })
                .build();

        // isInitAll is passed through unchanged alongside the built config.
        LearningsSdk.init(config, isInitAll);
    }

    public static boolean isPrivacyPolicyAgreed() {
        UnityLogUtil.i(TAG, "isPrivacyPolicyAgreed");
        return PrivacyManager.isPrivacyAgreed(UnityUtil.getContext());
    }

    public static void lateInitPurchase(String paramsJson) {
        // The whole set-up runs on the UI thread, so this method returns before purchasing starts.
        // Its outcome reaches Unity only through the OnLateInitPurchase messages.
        UnityUtil.runOnUiThread(() -> {
            Activity context = UnityUtil.getContext();
            // Only the product lists, showLog, debug, purchaseCustomVerify and productionId are
            // read from this JSON; the tag maps and other flags are ignored.
            KitBridgeInitParams initParams = GsonUtils.getGson().fromJson(paramsJson, KitBridgeInitParams.class);
            // This check uses the switch set by initialize; this JSON's isShowLog goes only to the
            // purchase builder.
            if (UnityLogUtil.isShowLog()) {
                UnityLogUtil.i(TAG, "lateInitPurchase paramsJson: " + paramsJson);
            }
            // The IAP key id and secret reuse the analyze credentials, as initialize does.
            PurchaseInitParameter param = new PurchaseInitParameter.Builder(context)
                    //订阅类型商品 id 集合
                    .setSubscriptionProductList(initParams.getSubscriptionProductList())
                    //权益商品 id 集合
                    .setEntitledProductList(initParams.getEntitledProductList())
                    //消耗类型 id 集合
                    .setConsumableProductList(initParams.getConsumableProductList())
                    // 是否支持日志
                    .setShowLog(initParams.isShowLog())
                    // 是否测试环境
                    .setDebug(initParams.isDebug())
                    .setIapSecret(AnalyzeModuleBridge.getAnalyzeSecret())
                    .setIapKeyId(AnalyzeModuleBridge.getAnalyzeKeyId())
                    // 是否进行自定校验
                    .setCustomVerify(initParams.isPurchaseCustomVerify())
                    .setProductionId(initParams.getProductionId())
                    .setPurchaseRestoredListener(PurchaseModuleBridge::onPurchaseRestored)
                    .setConnectedCallback(new PurchaseConnectedCallback() {
                        @Override
                        public void connectedResult(PurchaseError purchaseError) {
                            // A null error means success, which sends OnLateInitPurchaseSuccess
                            // with an empty payload. Otherwise the error object is serialised with
                            // Gson and sent as OnLateInitPurchaseFail.
                            if (purchaseError == null) {
                                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnLateInitPurchaseSuccess", "");
                            } else {
                                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnLateInitPurchaseFail", GsonUtils.getGson().toJson(purchaseError));
                            }
                        }
                    })
                    .build();
            PrivacyManager.initPurchase(param);
        });
    }

    public static void setAccountId(String accountId) {
        if (UnityLogUtil.isShowLog()) {
            // The account id is logged only when logging is on; the call to PrivacyManager happens
            // either way.
            UnityLogUtil.i(TAG, "setAccountId: " + accountId);
        }
        PrivacyManager.setAccountId(UnityUtil.getContext(), accountId);
    }

    public static void showCMPUi() {
        UnityLogUtil.i(TAG, "showCMPUi");
        // Only the error path sends a message, OnShowCMPUiError with an empty payload; no success
        // message is sent from here.
        PrivacyManager.showCmpUi(UnityUtil.getContext(), () -> UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnShowCMPUiError", ""));
    }
}

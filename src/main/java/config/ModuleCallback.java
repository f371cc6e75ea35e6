/*
 * Lists the callbacks an app implements to hear how each kit module starts up: ads, analytics,
 * push, purchases, user tags, GRT and A/B testing. Only ads and purchases have error callbacks.
 * KitInitParams carries one instance, set through setInitCallback.
 */
package config;

import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.minovex.abtest.AbTestManager;
import com.minovex.adsdk.common.util.AdError;

import java.util.Map;

public interface ModuleCallback {
    // 广告初始化回调
    void onAdInitSuccess();
    void onAdInitError(AdError adError);

    // 埋点初始化回调
    void onAnalyzeInitSuccess();

    // 推送初始化成功
    void onPushInitSuccess();

    // 内购初始化回调
    void onPurchaseInitSuccess();
    // 恢复以往已购买的内购商品
    void onPurchaseRestored(PurchaseData purchaseData);
    /**
     * Purchase startup reports success, each restored purchase and failure through separate
     * methods.
     */
    void onPurchaseInitFail(PurchaseError error);

    // 用户标签初始化完毕
    void onUserTagInitSuccess();

    // GRT 初始化成功
    void onGrtInitSuccess();

    // ab test 初始化成功
    void onAbTestInit(Map<String, Object> configs);

    // ab test 获取到远程配置
    void onAbTestRemoteConfigResult();

    // ab test更新结果回调
    void onAbTestResultUpdate(AbTestManager.UpdateType updateType, Map<String, Object> configs);

}

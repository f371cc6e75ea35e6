/*
 * Holds the start-up settings that LearningsKitBridge reads from a JSON string through the shared
 * Gson instance. It then copies them one by one into either the SDK module configuration builder
 * or the late purchase-init builder. Keys missing from the JSON leave their fields at Java
 * defaults: false for flags, 0 for firstOpenTime, and null for the lists, maps and productionId.
 * Those nulls are handed on to the builders unchanged.
 */
package com.drarania.unity.unikit;

import java.util.List;
import java.util.Map;

public class KitBridgeInitParams {

    /**
     * Under Gson's default field naming the JSON key is the field name itself, so a flag arrives
     * as isDebug rather than debug; the same holds for the other is-prefixed booleans.
     */
    private boolean isDebug;
    private boolean isShowLog;
    private boolean isUpdateByAccountId;
    private boolean isSwitchAdConfig;
    private boolean isGRTChannelRule;
    /**
     * Passed unchanged to the module config builder's filterGroupKeyList. The late purchase init
     * does not read it.
     */
    private List<String> filterGroupKeyList;
    private boolean isPurchaseCustomVerify;
    private boolean isLateInitPurchase;
    /**
     * These three product id lists are read by both initialize and lateInitPurchase, so they feed
     * both purchase set-up paths.
     */
    private List<String> entitledProductList;
    private List<String> consumableProductList;
    private List<String> subscriptionProductList;
    /**
     * These four tag maps are used only by initialize, which passes each to the builder method of
     * the same name.
     */
    private Map<String, String> variableTags;
    private Map<String, List<String>> variableListTags;
    private Map<String, String> fixedTags;
    private Map<String, List<String>> fixedListTags;
    /**
     * Used as the first argument of ModuleConfig.Builder and as the purchase productionId in the
     * late init.
     */
    private String productionId;
    /**
     * Passed to the builder as is; it is 0 when the key is absent.
     */
    private long firstOpenTime;

    /**
     * Getters and setters pass the same list or map reference through without copying. A caller
     * that changes a collection after it is set changes what the builders receive.
     */
    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    public String getProductionId() {
        return productionId;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isGRTChannelRule() {
        return isGRTChannelRule;
    }

    public boolean isLateInitPurchase() {
        return isLateInitPurchase;
    }

    public boolean isPurchaseCustomVerify() {
        return isPurchaseCustomVerify;
    }

    public boolean isShowLog() {
        return isShowLog;
    }

    public boolean isSwitchAdConfig() {
        return isSwitchAdConfig;
    }

    public boolean isUpdateByAccountId() {
        return isUpdateByAccountId;
    }

    public void setConsumableProductList(List<String> consumableProductList) {
        this.consumableProductList = consumableProductList;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setEntitledProductList(List<String> entitledProductList) {
        this.entitledProductList = entitledProductList;
    }

    public void setFilterGroupKeyList(List<String> filterGroupKeyList) {
        this.filterGroupKeyList = filterGroupKeyList;
    }

    public void setFirstOpenTime(long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
    }

    public void setFixedListTags(Map<String, List<String>> fixedListTags) {
        this.fixedListTags = fixedListTags;
    }

    public void setFixedTags(Map<String, String> fixedTags) {
        this.fixedTags = fixedTags;
    }

    public void setGRTChannelRule(boolean GRTChannelRule) {
        isGRTChannelRule = GRTChannelRule;
    }

    public void setLateInitPurchase(boolean lateInitPurchase) {
        isLateInitPurchase = lateInitPurchase;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public void setPurchaseCustomVerify(boolean purchaseCustomVerify) {
        isPurchaseCustomVerify = purchaseCustomVerify;
    }

    public void setShowLog(boolean showLog) {
        isShowLog = showLog;
    }

    public void setSubscriptionProductList(List<String> subscriptionProductList) {
        this.subscriptionProductList = subscriptionProductList;
    }

    public void setSwitchAdConfig(boolean switchAdConfig) {
        isSwitchAdConfig = switchAdConfig;
    }

    public void setUpdateByAccountId(boolean updateByAccountId) {
        isUpdateByAccountId = updateByAccountId;
    }

    public void setVariableListTags(Map<String, List<String>> variableListTags) {
        this.variableListTags = variableListTags;
    }

    public void setVariableTags(Map<String, String> variableTags) {
        this.variableTags = variableTags;
    }
}

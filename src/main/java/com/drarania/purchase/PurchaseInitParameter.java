/*
 * Read-only view of the settings that PurchaseManager.init reads: product id lists by kind, IAP
 * key id and secret, log and debug switches, custom-verify mode, production id, and the restore
 * and connection callbacks. Builder collects them through chained setters. build wraps the builder
 * itself, so the getters read the builder's fields directly, and a setter called after build is
 * seen by the built parameter too.
 */
package com.drarania.purchase;

import android.content.Context;

import com.drarania.purchase.listener.PurchaseRestoredListener;

import java.util.List;

/** What the purchase library starts with: the product lists by kind, keys, switches, callbacks. */
public class PurchaseInitParameter {
    /**
     * The builder is held, not copied; every getter reads through it.
     */
    private final Builder b;

    private PurchaseInitParameter(Builder builder) {
        b = builder;
    }

    public Context getContext() {
        return b.context;
    }

    /**
     * Null when never set; PurchaseManager.register skips a null list. The list passed in is held
     * as given.
     */
    public List<String> getSubscriptionProductList() {
        return b.subscriptionProductList;
    }

    public List<String> getEntitledProductList() {
        return b.entitledProductList;
    }

    public List<String> getConsumableProductList() {
        return b.consumableProductList;
    }

    public String getIapKeyId() {
        return b.iapKeyId;
    }

    public String getIapSecret() {
        return b.iapSecret;
    }

    public boolean isShowLog() {
        return b.showLog;
    }

    public boolean isDebug() {
        return b.debug;
    }

    /** The game verifies each purchase on its server and then finishes the order itself. */
    public boolean isCustomVerify() {
        // When true, PurchaseManager hands each paid purchase to BuyCallback.onSuccess before
        // consuming or acknowledging it. The game then calls finishOrder.
        return b.customVerify;
    }

    public String getProductionId() {
        return b.productionId;
    }

    public PurchaseRestoredListener getPurchaseRestoredListener() {
        // Used by restore for owned non-consumable purchases whose token is not stored yet. If
        // null, restore neither saves nor reports anything.
        return b.purchaseRestoredListener;
    }

    public PurchaseConnectedCallback getConnectedCallback() {
        // Called when setup finishes. A failed connection passes a STORE_ERROR; a good one passes
        // null after the initial product query reports back, whether it succeeded or failed.
        return b.connectedCallback;
    }

    public static class Builder {
        /**
         * Kept as given. It feeds the billing client and the restore database.
         */
        private final Context context;
        private List<String> subscriptionProductList;
        private List<String> entitledProductList;
        private List<String> consumableProductList;
        private String iapKeyId;
        private String iapSecret;
        private boolean showLog;
        private boolean debug;
        private boolean customVerify;
        private String productionId;
        private PurchaseRestoredListener purchaseRestoredListener;
        private PurchaseConnectedCallback connectedCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSubscriptionProductList(List<String> list) {
            subscriptionProductList = list;
            return this;
        }

        public Builder setEntitledProductList(List<String> list) {
            entitledProductList = list;
            return this;
        }

        public Builder setConsumableProductList(List<String> list) {
            consumableProductList = list;
            return this;
        }

        public Builder setIapKeyId(String iapKeyId) {
            this.iapKeyId = iapKeyId;
            return this;
        }

        public Builder setIapSecret(String iapSecret) {
            this.iapSecret = iapSecret;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCustomVerify(boolean customVerify) {
            this.customVerify = customVerify;
            return this;
        }

        public Builder setProductionId(String productionId) {
            this.productionId = productionId;
            return this;
        }

        public Builder setPurchaseRestoredListener(PurchaseRestoredListener listener) {
            purchaseRestoredListener = listener;
            return this;
        }

        public Builder setConnectedCallback(PurchaseConnectedCallback callback) {
            connectedCallback = callback;
            return this;
        }

        /**
         * Each call returns a new parameter over this same builder.
         */
        public PurchaseInitParameter build() {
            return new PurchaseInitParameter(this);
        }
    }
}

package com.drarania.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.drarania.purchase.listener.BuyCallback;

/** What a purchase is made with. */
public class PurchaseDispatcher {
    public static class BuyParams {
        final Activity activity;
        final String productId;
        BuyCallback buyCallback;
        Bundle extraData;
        String oldProductId;
        String innerOrderId;

        public BuyParams(Activity activity, String productId) {
            this.activity = activity;
            this.productId = productId;
        }

        public BuyParams setBuyCallback(BuyCallback buyCallback) {
            this.buyCallback = buyCallback;
            return this;
        }

        /** Extra fields that go with the purchase's IAP event. */
        public BuyParams setExtraData(Bundle extraData) {
            this.extraData = extraData;
            return this;
        }

        /** The subscription this purchase replaces. */
        public BuyParams setOldProductId(String oldProductId) {
            this.oldProductId = oldProductId;
            return this;
        }

        /** The game's own order id, sent with the IAP event. */
        public BuyParams setInnerOrderId(String innerOrderId) {
            this.innerOrderId = innerOrderId;
            return this;
        }
    }
}

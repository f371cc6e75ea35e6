// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that cannot
// be had here. Its store answers unpaid: products can be listed, a purchase flow ends with the
// player not paying, and no purchases are owned. See README "Stand-ins".
package com.android.billingclient.api;

public class Purchase {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;

    public Purchase(String productId, String orderId, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

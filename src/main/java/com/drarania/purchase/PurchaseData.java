/*
 * Immutable record of one purchase, as PurchaseManager builds it from a store Purchase. It holds
 * the product id, the kind that decides consume or acknowledge, the store's order id and token,
 * and the purchase time.
 */
package com.drarania.purchase;

/** One purchase: the product and its kind, the store's order id and token, and when it was made. */
public class PurchaseData {
    private final String productId;
    /**
     * Taken from the registered product lists. An id in no list becomes CONSUMABLE (see
     * PurchaseManager.toData).
     */
    private final ProductData.ProductType productType;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;

    public PurchaseData(String productId, ProductData.ProductType productType, String orderId, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public ProductData.ProductType getProductType() {
        return productType;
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

    @Override
    public String toString() {
        // Prints only the product and order id, leaving the token out.
        return "PurchaseData{" + productId + ", " + orderId + "}";
    }
}

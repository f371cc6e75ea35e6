// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that cannot
// be had here. Its store answers unpaid: products can be listed, a purchase flow ends with the
// player not paying, and no purchases are owned. See README "Stand-ins".
package com.android.billingclient.api;

/** A product as the store lists it; this store knows no prices. */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public ProductDetails(String productId, String productType, String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

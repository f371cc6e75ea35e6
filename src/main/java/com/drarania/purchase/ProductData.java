package com.drarania.purchase;

/** A product of the game's store: its id, its kind, and its price as the store lists it. */
public class ProductData {
    /** Consumable products are bought again and again; entitled ones and subscriptions are kept. */
    public enum ProductType {CONSUMABLE, ENTITLED, SUBSCRIPTION}

    private final String productId;
    private final ProductType productType;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public ProductData(String productId, ProductType productType, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

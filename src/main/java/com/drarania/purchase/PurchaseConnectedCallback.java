package com.drarania.purchase;

/** The store connection's outcome: a null error means connected. */
public interface PurchaseConnectedCallback {
    void connectedResult(PurchaseError purchaseError);
}

/*
 * Receives the outcome of one buy: the purchase data on success, or the PurchaseError that ended
 * it.
 */
package com.drarania.purchase.listener;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;

import java.util.List;

public interface BuyCallback {
    void onSuccess(PurchaseData purchaseData);

    void onFail(PurchaseError purchaseError);
}

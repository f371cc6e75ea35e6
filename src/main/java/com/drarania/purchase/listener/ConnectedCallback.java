/*
 * Splits PurchaseConnectedCallback's single result into two methods. A null error calls onSuccess;
 * any other calls onFail with that error, so an instance can go straight to setConnectedCallback.
 */
package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseConnectedCallback;
import com.drarania.purchase.PurchaseError;

/** The connection's outcome in two methods; the same callback as PurchaseConnectedCallback. */
public abstract class ConnectedCallback implements PurchaseConnectedCallback {
    public abstract void onSuccess();

    public abstract void onFail(PurchaseError e);

    @Override
    public void connectedResult(PurchaseError purchaseError) {
        if (purchaseError == null) {
            onSuccess();
        } else {
            onFail(purchaseError);
        }
    }
}

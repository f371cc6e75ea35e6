package com.drarania.purchase.listener;

import com.drarania.purchase.PurchaseData;

/** A purchase the player already owns, found when the store connects. */
public interface PurchaseRestoredListener {
    void onPurchaseRestored(PurchaseData purchaseData);
}

// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that cannot
// be had here. Its store answers unpaid: products can be listed, a purchase flow ends with the
// player not paying, and no purchases are owned. See README "Stand-ins".
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}

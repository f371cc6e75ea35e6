/*
 * Completes every purchase at once. Each purchase gets an order id numbered from GPA.1, a random
 * token and the current time, and is kept by token together with its product type. owned() filters
 * by type, and finish() with consume removes the purchase.
 */
package com.drarania.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A store where the player pays: the tests alone set it in place of the billing stand-in's. */
class PaidStore implements BillingClient.Store {
    /**
     * Keyed by purchase token. Consumed purchases are removed here, but ownedTypes keeps their
     * type.
     */
    final Map<String, Purchase> owned = new ConcurrentHashMap<>();
    final Map<String, String> ownedTypes = new ConcurrentHashMap<>();
    /**
     * Only changed inside the synchronized purchase, so order numbers stay distinct across
     * threads.
     */
    private int orders;

    @Override
    public synchronized Purchase purchase(String productId, String productType) {
        orders++;
        Purchase purchase = new Purchase(productId, "GPA." + orders, "token-" + java.util.UUID.randomUUID(), System.currentTimeMillis());
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedTypes.put(purchase.getPurchaseToken(), productType);
        return purchase;
    }

    @Override
    public List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (productType.equals(ownedTypes.get(purchase.getPurchaseToken()))) {
                list.add(purchase);
            }
        }
        return list;
    }

    @Override
    public boolean finish(String purchaseToken, boolean consume) {
        if (!owned.containsKey(purchaseToken)) {
            return false;
        }
        // A finish without consume leaves the purchase owned.
        if (consume) {
            owned.remove(purchaseToken);
        }
        return true;
    }
}

// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that cannot
// be had here. Its store answers unpaid: products can be listed, a purchase flow ends with the
// player not paying, and no purchases are owned. See README "Stand-ins".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store connection. Its answers come on the main thread from {@link #store}, the store this
 * device talks to; the one it has answers unpaid.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The store's side of each call. */
    public interface Store {
        /** The outcome of a purchase flow for the product, and the purchase when paid. */
        Purchase purchase(String productId, String productType);

        /** The purchases the player owns of that type. */
        List<Purchase> owned(String productType);

        /** Uses up (consume) or confirms (acknowledge) an owned purchase; false when not owned. */
        boolean finish(String purchaseToken, boolean consume);
    }

    /** The store: nothing is paid, so nothing is owned. */
    public static Store store = new Store() {
        public Purchase purchase(String productId, String productType) {
            return null;
        }

        public List<Purchase> owned(String productType) {
            return new ArrayList<>();
        }

        public boolean finish(String purchaseToken, boolean consume) {
            return false;
        }
    };

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    /** Lists each asked product of the type; no price is known here. */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String id : productIds) {
            details.add(new ProductDetails(id, productType, "", 0, ""));
        }
        main.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    /** Starts the purchase flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, ProductDetails product) {
        main.post(() -> {
            Purchase purchase = store.purchase(product.getProductId(), product.getProductType());
            List<Purchase> purchases = new ArrayList<>();
            if (purchase != null) {
                purchases.add(purchase);
            }
            listener.onPurchasesUpdated(purchase == null
                    ? new BillingResult(BillingResponseCode.USER_CANCELED, "the player did not pay") : ok(), purchases);
        });
        return ok();
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(ok(), store.owned(productType)));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(result(store.finish(purchaseToken, true)), purchaseToken));
    }

    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(store.finish(purchaseToken, false))));
    }

    private static BillingResult result(boolean done) {
        return done ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }
}

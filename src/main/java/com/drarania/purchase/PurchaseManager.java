/*
 * Runs in-app buying over a billing client through static state that init fills. init registers
 * each configured product id with its kind, connects, loads product details into a cache and then
 * restores owned purchases. buy checks the cache and launches the store flow, parking the request
 * by product id until onPurchasesUpdated matches it to the purchase the store reports. Each
 * reported purchase is sent as an IAP event and its token stored on the restore thread. It is then
 * handed straight to the game (custom verify), or consumed or acknowledged first. Until setup
 * succeeds, connected stays false, so buy, queryAllPurchases and product queries fail with
 * NOT_CONNECTED.
 */
package com.drarania.purchase;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.drarania.purchase.event.compare.IapEventManager;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.purchase.restore.db.RestorePurchaseDatabase;
import com.drarania.purchase.restore.db.RestorePurchaseEntity;
import com.drarania.purchase.util.PurchaseLogUtil;
import com.drarania.purchase.util.PurchaseThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The purchase library over the store's billing client. Each purchase becomes an IAP event.
 * Without custom verification a paid order is finished here (consumed, or acknowledged for kept
 * products); with it, the game verifies the order on its server and finishes it itself.
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    /**
     * Set by init. onPurchasesUpdated, save, finished and restore read it, so they need init to
     * have run.
     */
    private static PurchaseInitParameter params;
    private static BillingClient client;
    /**
     * True only from a successful setup until a disconnect. After onBillingServiceDisconnected it
     * stays false until init runs again.
     */
    private static volatile boolean connected;
    /**
     * Maps product id to kind, filled from the init lists and addProducts; a later registration of
     * the same id overwrites the kind. queryDetails uses it to split ids by kind, and toData uses
     * it to type purchases.
     */
    private static final Map<String, ProductData.ProductType> types = new ConcurrentHashMap<>();
    /**
     * Cache of store-listed details by product id. buy accepts only ids found here, so a product
     * must be queried successfully before it can be bought.
     */
    private static final Map<String, ProductData> products = new ConcurrentHashMap<>();
    /**
     * Buy requests waiting for the store's answer, keyed by product id. A second buy of the same
     * id before the first resolves replaces the first's params, so only the latest callback hears
     * the success.
     */
    private static final Map<String, PurchaseDispatcher.BuyParams> buying = new ConcurrentHashMap<>();

    public static void init(PurchaseInitParameter parameter) {
        params = parameter;
        PurchaseLogUtil.setShowLog(parameter.isShowLog());
        // Registration happens before the connection starts, so the initial product query sees
        // every configured id.
        register(ProductData.ProductType.CONSUMABLE, parameter.getConsumableProductList());
        register(ProductData.ProductType.ENTITLED, parameter.getEntitledProductList());
        register(ProductData.ProductType.SUBSCRIPTION, parameter.getSubscriptionProductList());
        IapEventManager.get().init(parameter);
        // The listener routes every purchase update, including those started by buy, to
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(parameter.getContext())
                .setListener(PurchaseManager::onPurchasesUpdated).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only OK counts as connected. Any other code reaches the callback as a
                // STORE_ERROR carrying the code and debug message.
                connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                PurchaseConnectedCallback callback = params.getConnectedCallback();
                if (!connected) {
                    if (callback != null) {
                        callback.connectedResult(storeError(result));
                    }
                    return;
                }
                // Connected: the answer waits for the product list, which it announces
                queryDetails(new ArrayList<>(types.keySet()), new ProductDataListener() {
                    @Override
                    public void onSuccess(List<ProductData> list) {
                        answerConnected(callback);
                    }

                    @Override
                    public void onFail(PurchaseError purchaseError) {
                        // A failed product query still reports the connection with a null error;
                        // the query's error itself is not passed on.
                        answerConnected(callback);
                    }
                });
                // Runs alongside the product query, not after it, since restore needs only the
                // connection.
                restore();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    private static void answerConnected(PurchaseConnectedCallback callback) {
        if (callback != null) {
            callback.connectedResult(null);
        }
    }

    /**
     * Null lists are skipped, and an id in several lists keeps the kind registered last. With
     * init's order, an id listed as both consumable and subscription ends up SUBSCRIPTION.
     */
    private static void register(ProductData.ProductType type, List<String> ids) {
        if (ids != null) {
            for (String id : ids) {
                types.put(id, type);
            }
        }
    }

    private static String storeType(ProductData.ProductType type) {
        // Consumable and entitled products both go to the store as INAPP; only subscriptions use
        // SUBS.
        return type == ProductData.ProductType.SUBSCRIPTION ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    private static PurchaseError storeError(BillingResult result) {
        return new PurchaseError(PurchaseError.STORE_ERROR, result.getResponseCode() + " " + result.getDebugMessage());
    }

    /** The products known so far, as the store listed them. */
    public static List<ProductData> getProducts() {
        // Returns a copy, so callers can change it without touching the cache. Its order follows
        // the map and is not fixed.
        return new ArrayList<>(products.values());
    }

    public static void addProducts(ProductData.ProductType type, List<String> productIds, ProductDataListener listener) {
        // The ids stay registered under the kind even if the query then fails, so a later query
        // can pick them up.
        register(type, productIds);
        queryDetails(productIds, listener);
    }

    private static void queryDetails(List<String> productIds, ProductDataListener listener) {
        if (!connected) {
            if (listener != null) {
                listener.onFail(new PurchaseError(PurchaseError.NOT_CONNECTED, "store not connected"));
            }
            return;
        }
        // One answer for all the types' queries: the first failure, or the whole list
        List<ProductData> listed = Collections.synchronizedList(new ArrayList<>());
        // Starts at the number of kinds, three. Each kind counts down once, either at once when it
        // has no ids here or from its store callback, and onSuccess fires at zero. Example: a
        // consumable id and a subscription id count ENTITLED down at once and make two store
        // calls; success comes after both calls return OK.
        AtomicInteger waiting = new AtomicInteger(ProductData.ProductType.values().length);
        for (ProductData.ProductType type : ProductData.ProductType.values()) {
            List<String> ofType = new ArrayList<>();
            for (String id : productIds) {
                if (types.get(id) == type) {
                    ofType.add(id);
                }
            }
            // Ids absent from types match no kind and are dropped. An empty id list counts all
            // three kinds down at once and succeeds with an empty list.
            if (ofType.isEmpty()) {
                answered(waiting, listed, listener);
                continue;
            }
            client.queryProductDetailsAsync(ofType, storeType(type), (result, details) -> {
                // A failing kind reports onFail and does not count down, so onSuccess cannot
                // follow.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onFail(storeError(result));
                    }
                    return;
                }
                for (ProductDetails detail : details) {
                    ProductData data = new ProductData(detail.getProductId(), type, detail.getFormattedPrice(),
                            detail.getPriceAmountMicros(), detail.getPriceCurrencyCode());
                    // The entry goes into both the shared cache and this call's result; a product
                    // already cached is replaced with fresh details.
                    products.put(data.getProductId(), data);
                    listed.add(data);
                }
                answered(waiting, listed, listener);
            });
        }
    }

    private static void answered(AtomicInteger waiting, List<ProductData> listed, ProductDataListener listener) {
        if (waiting.decrementAndGet() == 0 && listener != null) {
            // The listener gets a copy, ordered by which store answers came first.
            listener.onSuccess(new ArrayList<>(listed));
        }
    }

    public static void buy(PurchaseDispatcher.BuyParams buyParams) {
        BuyCallback callback = buyParams.buyCallback;
        // ConcurrentHashMap rejects null keys, so a null id is checked first and reported as
        // PRODUCT_NOT_FOUND.
        ProductData product = buyParams.productId == null ? null : products.get(buyParams.productId);
        if (!connected || product == null) {
            if (callback != null) {
                // Not being connected takes precedence over an unknown product.
                callback.onFail(!connected ? new PurchaseError(PurchaseError.NOT_CONNECTED, "store not connected")
                        : new PurchaseError(PurchaseError.PRODUCT_NOT_FOUND, "unknown product " + buyParams.productId));
            }
            return;
        }
        // Parked before the flow launches, so the purchase update can find it.
        buying.put(product.getProductId(), buyParams);
        BillingResult result = client.launchBillingFlow(buyParams.activity, new ProductDetails(product.getProductId(),
                storeType(product.getProductType()), product.getPrice(), product.getPriceAmountMicros(), product.getPriceCurrencyCode()));
        // A launch that fails at once un-parks the request and reports the error. On OK the
        // outcome arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            buying.remove(product.getProductId());
            if (callback != null) {
                callback.onFail(storeError(result));
            }
        }
    }

    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A non-OK result, or OK with no purchases, fails every parked request, not only the one
        // whose flow produced this update, and empties the map. USER_CANCELED keeps its own code;
        // other codes become STORE_ERROR.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases.isEmpty()) {
            PurchaseError error = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                    ? new PurchaseError(PurchaseError.USER_CANCELED, result.getDebugMessage()) : storeError(result);
            for (PurchaseDispatcher.BuyParams pending : buying.values()) {
                if (pending.buyCallback != null) {
                    pending.buyCallback.onFail(error);
                }
            }
            buying.clear();
            return;
        }
        for (Purchase purchase : purchases) {
            PurchaseData data = toData(purchase);
            // Matched by product id. A purchase with no parked request still gets its event and
            // stored token, just no callback.
            PurchaseDispatcher.BuyParams pending = buying.remove(purchase.getProductId());
            // The event is sent before the order is finished, so it goes out even if consuming or
            // acknowledging later fails.
            sendIapEvent(data, pending);
            // The token is stored for every kind. For consumables it is removed again once
            // consumption succeeds.
            save(data);
            BuyCallback callback = pending == null ? null : pending.buyCallback;
            // The order is left unfinished here; the game calls finishOrder after its own check.
            if (params.isCustomVerify()) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
                continue;
            }
            // Without custom verify, the caller hears success only after the store confirms the
            // consume or acknowledge.
            finish(data, new FinishOrderListener() {
                @Override
                public void onSuccess(String orderId) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFail(PurchaseError purchaseError) {
                    if (callback != null) {
                        callback.onFail(purchaseError);
                    }
                }
            });
        }
    }

    private static PurchaseData toData(Purchase purchase) {
        ProductData.ProductType type = types.get(purchase.getProductId());
        // An id in no registered list defaults to CONSUMABLE, so finish would consume such a
        // purchase.
        return new PurchaseData(purchase.getProductId(), type == null ? ProductData.ProductType.CONSUMABLE : type,
                purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getPurchaseTime());
    }

    private static void sendIapEvent(PurchaseData data, PurchaseDispatcher.BuyParams buyParams) {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", data.getProductId());
        // The kind in lower case: SUBSCRIPTION becomes "subscription".
        bundle.putString("product_type", data.getProductType().name().toLowerCase());
        bundle.putString("order_id", data.getOrderId());
        bundle.putString("purchase_token", data.getPurchaseToken());
        bundle.putLong("purchase_time", data.getPurchaseTime());
        ProductData product = products.get(data.getProductId());
        // Price and currency are left out when the product was never queried into the cache.
        if (product != null) {
            bundle.putLong("price_micros", product.getPriceAmountMicros());
            bundle.putString("currency", product.getPriceCurrencyCode());
        }
        if (buyParams != null) {
            if (buyParams.innerOrderId != null) {
                bundle.putString("inner_order_id", buyParams.innerOrderId);
            }
            if (buyParams.oldProductId != null) {
                bundle.putString("old_product_id", buyParams.oldProductId);
            }
            if (buyParams.extraData != null) {
                // Added last, so extra keys overwrite same-named fields set above; an extra
                // "order_id" replaces the store's.
                bundle.putAll(buyParams.extraData);
            }
        }
        IapEventManager.get().sendEvent(bundle);
    }

    /** Keeps the token of a purchase the player owns. */
    private static void save(PurchaseData data) {
        Context context = params.getContext();
        // Room refuses main-thread queries unless allowed, and its builder does not allow them, so
        // the write goes to the restore thread. The DAO's REPLACE keeps one row per token when
        // saved twice.
        PurchaseThreadUtil.runOnRestoreThread(() -> {
            RestorePurchaseEntity entity = new RestorePurchaseEntity();
            entity.setToken(data.getPurchaseToken());
            // The enum name, such as "ENTITLED", is what restore later matches with
            // queryPurchaseWithType.
            entity.setType(data.getProductType().name());
            RestorePurchaseDatabase.get(context).getDao().save(entity);
        });
    }

    /** Consumes a consumable purchase, acknowledges a kept one. */
    private static void finish(PurchaseData data, FinishOrderListener listener) {
        // Only CONSUMABLE is consumed. ENTITLED and SUBSCRIPTION are acknowledged and stay owned.
        if (data.getProductType() == ProductData.ProductType.CONSUMABLE) {
            client.consumeAsync(data.getPurchaseToken(), (result, token) -> finished(data, result, listener));
        } else {
            client.acknowledgePurchase(data.getPurchaseToken(), result -> finished(data, result, listener));
        }
    }

    private static void finished(PurchaseData data, BillingResult result, FinishOrderListener listener) {
        // A failed finish leaves the stored token in place.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onFail(storeError(result));
            return;
        }
        // Only a consumed token is deleted. Acknowledged tokens stay, so restore does not report
        // them again.
        if (data.getProductType() == ProductData.ProductType.CONSUMABLE) {
            Context context = params.getContext();
            PurchaseThreadUtil.runOnRestoreThread(() -> {
                // Delete matches on the primary key, the token, so the entity needs no type.
                RestorePurchaseDatabase.get(context).getDao().delete(entity(data.getPurchaseToken()));
            });
        }
        // Success is reported without waiting for the deletion on the restore thread.
        listener.onSuccess(data.getOrderId());
    }

    private static RestorePurchaseEntity entity(String token) {
        RestorePurchaseEntity entity = new RestorePurchaseEntity();
        entity.setToken(token);
        return entity;
    }

    /** The game finishes an order it verified: the product id and the store's purchase token. */
    public static void finishOrder(String productId, String purchaseToken, FinishOrderListener listener) {
        // The pair is looked up among owned purchases, which supplies the kind that decides
        // consume or acknowledge. Both token and product id must match; otherwise the result is
        // PURCHASE_NOT_FOUND.
        queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onSuccess(List<PurchaseData> owned) {
                for (PurchaseData data : owned) {
                    if (data.getPurchaseToken().equals(purchaseToken) && data.getProductId().equals(productId)) {
                        finish(data, listener);
                        return;
                    }
                }
                listener.onFail(new PurchaseError(PurchaseError.PURCHASE_NOT_FOUND, "no owned purchase " + productId));
            }

            @Override
            public void onFail(PurchaseError purchaseError) {
                listener.onFail(purchaseError);
            }
        });
    }

    /** The purchases the player owns, in-app and subscriptions. */
    public static void queryAllPurchases(PurchaseDataListener listener) {
        // The listener is called without a null check, so it must be non-null.
        if (!connected) {
            listener.onFail(new PurchaseError(PurchaseError.NOT_CONNECTED, "store not connected"));
            return;
        }
        List<PurchaseData> owned = Collections.synchronizedList(new ArrayList<>());
        // The SUBS query starts only after the INAPP query succeeds, and the first failure ends
        // the call with no partial list. In-app purchases come first in the result.
        client.queryPurchasesAsync(BillingClient.ProductType.INAPP, (inAppResult, inApp) -> {
            if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onFail(storeError(inAppResult));
                return;
            }
            client.queryPurchasesAsync(BillingClient.ProductType.SUBS, (subsResult, subs) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onFail(storeError(subsResult));
                    return;
                }
                for (Purchase purchase : inApp) {
                    owned.add(toData(purchase));
                }
                for (Purchase purchase : subs) {
                    owned.add(toData(purchase));
                }
                listener.onSuccess(new ArrayList<>(owned));
            });
        });
    }

    /** Each owned kept product whose token is not yet stored is reported as restored. */
    private static void restore() {
        queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onSuccess(List<PurchaseData> owned) {
                Context context = params.getContext();
                for (PurchaseData data : owned) {
                    // Consumables are skipped because their tokens are deleted after consumption.
                    // With no listener, nothing is checked or saved.
                    if (data.getProductType() == ProductData.ProductType.CONSUMABLE || params.getPurchaseRestoredListener() == null) {
                        continue;
                    }
                    PurchaseThreadUtil.runOnRestoreThread(() -> {
                        // Both kind and token must match, so a token stored under another kind
                        // counts as new.
                        if (RestorePurchaseDatabase.get(context).getDao().queryPurchaseWithType(data.getProductType().name(), data.getPurchaseToken()) == null) {
                            // Saving before reporting means the next restore finds the token and
                            // stays silent.
                            save(data);
                            // Posted through runDelay with zero delay instead of being called on
                            // the restore thread.
                            PurchaseThreadUtil.runDelay(() -> params.getPurchaseRestoredListener().onPurchaseRestored(data), 0);
                        }
                    });
                }
            }

            @Override
            public void onFail(PurchaseError purchaseError) {
                // A failure is only logged; no callback hears it.
                PurchaseLogUtil.log(TAG, "restore failed: " + purchaseError);
            }
        });
    }
}

/*
 * Bridges calls from Unity to the purchase library and reports each result back to Unity as a
 * string message. The four request methods log their input, then run the library call through
 * UnityUtil.runOnUiThread, so results arrive later through listener callbacks and are delivered
 * with unitySendMessage. Payloads are mostly JSON built by PurchaseDataHelper. Product, query and
 * init events go to one fixed receiver object, while purchase and finishOrder reply to whatever
 * object name the caller passes as callback. The on* methods at the end push init and restore
 * events to that same fixed receiver.
 */
package com.drarania.unity.unikit.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseDispatcher;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;
import com.drarania.purchase.listener.BuyCallback;
import com.drarania.purchase.listener.FinishOrderListener;
import com.drarania.purchase.listener.ProductDataListener;
import com.drarania.purchase.listener.PurchaseDataListener;
import com.drarania.purchase.util.PurchaseLogUtil;
import com.drarania.unity.unikit.purchase.PurchaseDataHelper;
import com.drarania.unity.unikit.util.UnityUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PurchaseModuleBridge {
    private static final String TAG = "Bridge_Purchase";
    /**
     * Unity GameObject for product, query and init messages; the method names sent to it
     * (OnSkuDetailsUpdate, OnInitSucceed and the rest) are the contract with the Unity side.
     */
    private static final String UNITY_MESSAGE_RECEIVER = "PurchaseInitMessageHandler";

    public static void addProducts(String productTypeString, String[] productIdArray) {
        PurchaseLogUtil.log(TAG, "addProducts：" + productTypeString + ", " + Arrays.toString(productIdArray));
        ProductData.ProductType productType = PurchaseDataHelper.getProductTypeByString(productTypeString);
        // An unknown type string (the helper returns null) or a null or empty id array ends the
        // call silently, so Unity gets no OnSkuDetailsUpdate at all, unlike the failure path
        // below.
        if (productType == null || productIdArray == null || productIdArray.length == 0) {
            return;
        }

        final List<String> productIdList = Arrays.asList(productIdArray);
        UnityUtil.runOnUiThread(() -> PurchaseManager.addProducts(productType, productIdList, new ProductDataListener() {

            @Override
            public void onSuccess(List<ProductData> list) {
                // A null or empty list sends an empty string.
                if (list == null || list.isEmpty()) {
                    UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnSkuDetailsUpdate", "");
                } else {
                    // getProductDataJsonArrayString takes no argument, so the payload is built
                    // from the helper's own product data and not from the list passed to this
                    // callback.
                    UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnSkuDetailsUpdate", PurchaseDataHelper.getProductDataJsonArrayString());
                }
            }

            @Override
            public void onFail(PurchaseError purchaseError) {
                // Failure sends the same empty payload as an empty success, so Unity cannot tell
                // the two cases apart.
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnSkuDetailsUpdate", "");
            }
        }));
    }

    /**
     * jsonStr is read as an object with productId and optional oldProductId, innerOrderId and
     * extraData. callback names the Unity object that gets OnSuccess or OnFail.
     */
    public static void purchase(String jsonStr, String callback) {
        PurchaseLogUtil.log(TAG, "purchase: " + jsonStr);
        UnityUtil.runOnUiThread(() -> {
            String productId = null;
            String oldProductId = null;
            String innerOrderId = null;
            JSONObject extraJsonObj = null;
            // A missing key yields "" through optString, but a parse failure leaves all four
            // variables null. For example, {"productId":"gem_100"} gives productId "gem_100" and
            // "" for both optional ids, so neither optional setter below runs.
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                extraJsonObj = jsonObj.optJSONObject("extraData");
                productId = jsonObj.optString("productId", "");
                oldProductId = jsonObj.optString("oldProductId", "");
                innerOrderId = jsonObj.optString("innerOrderId", "");
            } catch (Throwable throwable) {
                // malformed json leaves the remaining params unset
            }

            PurchaseDispatcher.BuyParams buyParams = new PurchaseDispatcher.BuyParams(UnityUtil.getContext(), productId)
                    .setBuyCallback(new BuyCallback() {

                        @Override
                        public void onFail(PurchaseError purchaseError) {
                            PurchaseLogUtil.log(TAG, "buy onFail: " + purchaseError);
                            UnityUtil.unitySendMessage(callback, "OnFail", PurchaseDataHelper.getErrorJsonString(purchaseError));
                        }

                        @Override
                        public void onSuccess(PurchaseData purchaseData) {
                            PurchaseLogUtil.log(TAG, "buy onSuccess: " + purchaseData.toString());
                            UnityUtil.unitySendMessage(callback, "OnSuccess", PurchaseDataHelper.getPurchaseDataJson(purchaseData).toString());
                        }
                    });

            // extraJsonObj is null when extraData is absent, not an object, or parsing failed. The
            // bundle is attached only when the helper returns a non-empty one.
            Bundle bundle = PurchaseDataHelper.transformJsonToBundle(extraJsonObj);
            if (bundle != null && !bundle.isEmpty()) {
                buyParams.setExtraData(bundle);
            }

            // TextUtils.isEmpty is true for both null (parse failure) and "" (missing key), so an
            // optional id is set only when a real value was sent.
            if (!TextUtils.isEmpty(oldProductId)) {
                buyParams.setOldProductId(oldProductId);
            }

            if (!TextUtils.isEmpty(innerOrderId)) {
                buyParams.setInnerOrderId(innerOrderId);
            }
            // buy runs last so that it sees every optional field set above.
            PurchaseManager.buy(buyParams);
        });
    }

    /**
     * Both ids are passed through unchanged; the two log lines label them productId and token.
     */
    public static void finishOrder(String paymentOrderClientId, String platformPurchaseNumber, String callback) {
        PurchaseLogUtil.log(TAG, "finishOrder productId：" + paymentOrderClientId);
        PurchaseLogUtil.log(TAG, "finishOrder token：" + platformPurchaseNumber);

        UnityUtil.runOnUiThread(() -> PurchaseManager.finishOrder(paymentOrderClientId, platformPurchaseNumber, new FinishOrderListener() {
            @Override
            public void onSuccess(String orderId) {
                PurchaseLogUtil.log(TAG, "finishOrder onSuccess：" + orderId);
                // The order id is sent as a raw string, while a failure sends error JSON under a
                // different method name.
                UnityUtil.unitySendMessage(callback, "OnFinishOrderSuccess", orderId);
            }

            @Override
            public void onFail(PurchaseError purchaseError) {
                PurchaseLogUtil.log(TAG, "finishOrder onFail：" + purchaseError);
                UnityUtil.unitySendMessage(callback, "OnFinishOrderFail", PurchaseDataHelper.getErrorJsonString(purchaseError));
            }
        }));
    }

    /**
     * Results go to the fixed receiver rather than to a caller-supplied object, so one Unity
     * handler receives the answer to every query.
     */
    public static void queryAllPurchases() {
        PurchaseLogUtil.log(TAG, "queryAllPurchases");
        UnityUtil.runOnUiThread(() -> PurchaseManager.queryAllPurchases(new PurchaseDataListener() {
            @Override
            public void onFail(PurchaseError purchaseError) {
                PurchaseLogUtil.log(TAG, "queryAllPurchases onFail: " + purchaseError);
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnQueryAllPurchasesFailed", PurchaseDataHelper.getErrorJsonString(purchaseError));
            }

            @Override
            public void onSuccess(List<PurchaseData> list) {
                PurchaseLogUtil.log(TAG, "queryAllPurchases onSuccess: " + list);
                UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnQueryAllPurchases", PurchaseDataHelper.getPurchaseDataJsonArrayString(list));
            }
        }));
    }

    /**
     * OnInitSucceed goes first, then the current product list, so Unity has product data without
     * calling addProducts. This method and the two below send directly on the calling thread, not
     * through runOnUiThread.
     */
    public static void onPurchaseInitSuccess() {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitSucceed", "");
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnSkuDetailsUpdate", PurchaseDataHelper.getProductDataJsonArrayString());
    }

    /**
     * The restored purchase is sent as a single JSON object, in the same form as a purchase
     * OnSuccess payload.
     */
    public static void onPurchaseRestored(PurchaseData purchaseData) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnPurchaseRestored", PurchaseDataHelper.getPurchaseDataJson(purchaseData).toString());
    }

    public static void onPurchaseInitFail(PurchaseError purchaseError) {
        UnityUtil.unitySendMessage(UNITY_MESSAGE_RECEIVER, "OnInitFailed", PurchaseDataHelper.getErrorJsonString(purchaseError));
    }
}

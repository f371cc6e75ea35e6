/*
 * Turns the purchase library's objects into the JSON text that Unity parses: the store's product
 * list, an error, and purchases one at a time or as an array. It also flattens Unity's JSON extra
 * data into a Bundle of strings. Product types appear as lowercased enum names, using Locale.US.
 */
package com.drarania.unity.unikit.purchase;

import android.os.Bundle;

import com.drarania.purchase.ProductData;
import com.drarania.purchase.PurchaseData;
import com.drarania.purchase.PurchaseError;
import com.drarania.purchase.PurchaseManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The purchase library's data as the JSON that Unity reads, and Unity's extra data as a Bundle. */
public class PurchaseDataHelper {
    /** "consumable", "entitled" or "subscription" (any case); null for anything else. */
    public static ProductData.ProductType getProductTypeByString(String type) {
        // Compares each enum constant's name ignoring case; a null or unknown string matches none
        // of them and falls through to null.
        for (ProductData.ProductType productType : ProductData.ProductType.values()) {
            if (productType.name().equalsIgnoreCase(type)) {
                return productType;
            }
        }
        return null;
    }

    /** Every product the store has listed so far. */
    public static String getProductDataJsonArrayString() {
        JSONArray array = new JSONArray();
        for (ProductData product : PurchaseManager.getProducts()) {
            try {
                // A product whose fields fail to go in is skipped, and the rest of the list is
                // still returned.
                array.put(new JSONObject()
                        .put("productId", product.getProductId())
                        .put("productType", product.getProductType().name().toLowerCase(Locale.US))
                        .put("price", product.getPrice())
                        .put("priceAmountMicros", product.getPriceAmountMicros())
                        .put("priceCurrencyCode", product.getPriceCurrencyCode()));
            } catch (JSONException ignore) {
            }
        }
        return array.toString();
    }

    public static String getErrorJsonString(PurchaseError error) {
        try {
            // An empty string comes back if the object cannot be built.
            return new JSONObject().put("code", error.getCode()).put("message", error.getMessage()).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static JSONObject getPurchaseDataJson(PurchaseData data) {
        JSONObject json = new JSONObject();
        try {
            // If one put throws, the fields added before it stay, so the object can be partial
            // rather than empty.
            json.put("productId", data.getProductId())
                    .put("productType", data.getProductType().name().toLowerCase(Locale.US))
                    .put("orderId", data.getOrderId())
                    .put("purchaseToken", data.getPurchaseToken())
                    .put("purchaseTime", data.getPurchaseTime());
        } catch (JSONException ignore) {
        }
        return json;
    }

    public static String getPurchaseDataJsonArrayString(List<PurchaseData> list) {
        JSONArray array = new JSONArray();
        // A null list gives "[]".
        if (list != null) {
            for (PurchaseData data : list) {
                array.put(getPurchaseDataJson(data));
            }
        }
        return array.toString();
    }

    /** The object's values as strings; null for a null object. */
    public static Bundle transformJsonToBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString gives every value as text, e.g. the number 5 becomes "5" and a nested
            // object becomes its JSON text.
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }
}

/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api), which needs the Play
 * Store on a device; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of the store's account, read from its JSON (orderId, productId, purchaseToken,
 * acknowledged).
 */
public class Purchase {
    private final String originalJson;
    private final JSONObject parsed;

    Purchase(String json) throws JSONException {
        originalJson = json;
        parsed = new JSONObject(json);
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(parsed.optString("productId"));
        return skus;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

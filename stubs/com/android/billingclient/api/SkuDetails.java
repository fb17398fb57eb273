/*
 * Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api), which needs the Play
 * Store on a device; see BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store, read from its JSON (productId, type, price, price_currency_code).
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsed;

    public SkuDetails(String json) throws JSONException {
        originalJson = json;
        parsed = new JSONObject(json);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getType() {
        return parsed.optString("type");
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}

package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test-only path into the billing stand-in's store.
 */
public final class TestStore {

    public interface Body {
        void run() throws Exception;
    }

    /**
     * The store's account owns just these products, each paid and not yet acknowledged.
     */
    public static void own(String... skus) throws JSONException {
        BillingClient.owned.clear();
        for (String sku : skus) {
            BillingClient.owned.add(new Purchase(new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
                    .put("purchaseToken", "token-" + sku).put("acknowledged", false).toString()));
        }
    }

    public static boolean isAcknowledged(String sku) {
        for (Purchase purchase : BillingClient.owned) {
            if (purchase.getSkus().get(0).equals(sku)) {
                return purchase.isAcknowledged();
            }
        }
        return false;
    }

    /**
     * Runs the body while the catalog lists no price for the product.
     */
    public static void unpriced(String sku, Body body) throws Exception {
        SkuDetails details = BillingClient.catalog.remove(sku);
        try {
            body.run();
        } finally {
            BillingClient.catalog.put(sku, details);
        }
    }
}

/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which needs the
 * Play Store on a device. It is a store that takes no payment: its catalog is catalog.json beside
 * it, it owns no purchase (only test code may add a paid one to `owned`), and a purchase flow
 * answers unpaid (ERROR). Like the real service it answers asynchronously on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** The store's products by id. */
    static final Map<String, SkuDetails> catalog = loadCatalog();
    /** The purchases of the store's account. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub; the real client uses it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build here checks neither a listener nor enablePendingPurchases, which does nothing. The
         * real Builder's build throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, unlike the real client,
     * which can report a failed or lost connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        answer(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** The asked products of the type that the catalog holds; the others are left out. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        answer(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.skus) {
                SkuDetails details = catalog.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /** An owned product answers ITEM_ALREADY_OWNED; any other goes unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int code = find(params.skuDetails.getSku(), null) != null
                ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.ERROR;
        answer(() -> listener.onPurchasesUpdated(new BillingResult(code), null));
        return new BillingResult(code);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            SkuDetails details = catalog.get(purchase.getSkus().get(0));
            if (details != null && details.getType().equals(type)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        answer(() -> {
            Purchase purchase = find(null, params.purchaseToken);
            owned.remove(purchase);
            responseListener.onConsumeResponse(result(purchase), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        answer(() -> {
            Purchase purchase = find(null, params.purchaseToken);
            if (purchase != null) {
                try {
                    owned.set(owned.indexOf(purchase),
                            new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            responseListener.onAcknowledgePurchaseResponse(result(purchase));
        });
    }

    private static BillingResult result(Purchase purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ERROR);
    }

    /** The owned purchase of that product or with that token. */
    private static Purchase find(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().get(0).equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static Map<String, SkuDetails> loadCatalog() {
        Map<String, SkuDetails> products = new LinkedHashMap<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                SkuDetails details = new SkuDetails(array.getJSONObject(i).toString());
                products.put(details.getSku(), details);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing stand-in: no catalog", e);
        }
        return products;
    }
}

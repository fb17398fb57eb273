/*
 * Wraps the Play Billing client in one process-wide instance. The instance connects to the
 * service, lists SKU details, launches purchase flows, and consumes or acknowledges purchases.
 * buyInAppProduct records the product being bought in shared state. onPurchasesUpdated later reads
 * that state to build the result it passes to the listener, consuming the purchase first when the
 * product is consumable. queryInventory and buyInAppProduct both clear that state, so only the
 * most recent purchase attempt is tracked.
 */
package net.dravafen.papertrell.inapp.play;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.utils.Callback;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;

public class InAppHelper implements PurchasesUpdatedListener {

    public static final String TYPE_SUBS = "subs";
    public static final String TYPE_INAPP = "inapp";

    /**
     * Single shared instance, created on the first getInstance call and kept from then on.
     */
    private static InAppHelper inAppHelper;
    String mSignatureBase64 = null;
    BillingClient mClient;
    InAppPurchaseListener inapplistener;

    /**
     * Product of the latest purchase launch. It is null until buyInAppProduct runs with non-null
     * SKU details, and queryInventory and buyInAppProduct reset it.
     */
    private ProductDetail product = null;
    /**
     * First purchase from the latest update, or the cached purchase looked up for an already-owned
     * item.
     */
    private Purchase purchaseDetail = null;

    private static Map<String, String> skuDetailMap = new HashMap<String, String>();

    private InAppHelper(Context context,
            String mSignatureBase64, InAppPurchaseListener inapplistener) {
        this.mSignatureBase64 = mSignatureBase64;
        this.inapplistener = inapplistener;
        // Registers this object as the purchase listener, so every purchase result arrives in
        // onPurchasesUpdated; pending purchases are enabled on the builder.
        mClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }

    /**
     * Returns the shared instance. On later calls the context is ignored, but the signature and
     * listener replace the stored ones, so results go to the most recent caller's listener.
     */
    public static InAppHelper getInstance(Context context,
            String mSignatureBase64, InAppPurchaseListener inapplistener) {
        if (inAppHelper == null) {
            inAppHelper = new InAppHelper(context,
                    mSignatureBase64, inapplistener);
        }else {
            inAppHelper.mSignatureBase64 = mSignatureBase64;
            inAppHelper.inapplistener = inapplistener;
        }
        return inAppHelper;
    }

    public void setUp(Callback<Boolean> setUpCallback) {
        // Invokes the callback with true once setup finishes, without examining the response code;
        // a service disconnection invokes nothing.
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                setUpCallback.invoke(true);
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Utils.Logd(InAppHelper.class.getSimpleName(), "onPurchasesUpdated :- " + billingResult.getResponseCode());

        // Only the first purchase of the update is kept.
        if (purchases != null && purchases.size() > 0) {
            purchaseDetail = purchases.get(0);
        }

        // OK and ITEM_ALREADY_OWNED fall through to success handling. Cancel and error report
        // failure with a false second argument. Any other code reports failure, with the second
        // argument true only for a non-consumable product whose known purchase is not yet
        // acknowledged.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.ERROR:
                inapplistener.onPurchaseComplete(new InAppPurchaseResult(false, "Error", product.skuDetail == null ? null: product.skuDetail.getSku(), null), false);
                return;
            default:
                inapplistener.onPurchaseComplete(new InAppPurchaseResult(false, "Error", product.skuDetail.getSku(), null), !product.consumable && purchaseDetail != null && !purchaseDetail.isAcknowledged());
                return;
        }
        int responseCode = billingResult.getResponseCode();
        // For an already-owned item, the stored purchase is replaced by the client's cached
        // purchase for the SKU being bought.
        if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && product != null) {
            //Get the details from the fetched product
            purchaseDetail = getPurchaseDetail(product.skuDetail);
        }

        if(product != null) {
            // Consumable products are consumed before the result is reported. For them the second
            // argument is always false, because it requires a non-consumable product.
            if(product.consumable) {
                consumePurchase(purchaseDetail.getPurchaseToken(), isConsumed -> {
                    if (isConsumed) {
                        inapplistener.onPurchaseComplete(new InAppPurchaseResult(true, "Success", product.skuDetail.getSku(), purchaseDetail.getOriginalJson()), !product.consumable && !purchaseDetail.isAcknowledged());
                    }else {
                        inapplistener.onPurchaseComplete(new InAppPurchaseResult(false, "Could not consume the purchase.", product.skuDetail.getSku(), purchaseDetail.getOriginalJson()), !product.consumable && !purchaseDetail.isAcknowledged());
                    }
                });
            }else {
                // For a non-consumable product, the second argument is true when the purchase is
                // not yet acknowledged, for example a fresh one-time purchase.
                inapplistener.onPurchaseComplete(new InAppPurchaseResult(true, "Success", product.skuDetail.getSku(), purchaseDetail.getOriginalJson()), !product.consumable && !purchaseDetail.isAcknowledged());
            }
        }
    }

    /**
     * Resets the tracked purchase, then fetches details of the given SKUs of the given type. With
     * an empty list nothing is queried and the callback is never invoked.
     */
    public void queryInventory(List<String> skusList, String type, Callback<List<SkuDetails>> callback) {
        product = null;
        purchaseDetail = null;
        if(skusList.size() > 0) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skusList).setType(type).build();
            // The billing result is discarded, so the callback receives the list as returned,
            // which may be null.
            mClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, list) -> {callback.invoke(list);});
        }
    }

    /**
     * With null SKU details no flow is launched and product stays null.
     */
    public void buyInAppProduct(Activity activity, SkuDetails skuDetails, boolean consumable) throws JSONException {
        product = null;
        purchaseDetail = null;
        if(skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            mClient.launchBillingFlow(activity, billingFlowParams);
            // Subscriptions are never treated as consumable: consumable=true with type "subs"
            // stores false, so a subscription is reported without being consumed.
            product = new ProductDetail(skuDetails, consumable && !skuDetails.getType().equals(TYPE_SUBS));
        }
    }

    /**
     * Searches the client's cached purchases of the SKU's type. It returns the first purchase
     * whose first SKU equals the given SKU, or null when none matches or the list is null.
     */
    public Purchase getPurchaseDetail(SkuDetails skuDetails) {
        Purchase.PurchasesResult purchasesResult = mClient.queryPurchases(skuDetails.getType());
        if(purchasesResult.getPurchasesList() != null) {
            for(Purchase purchases : purchasesResult.getPurchasesList()) {
                if(purchases.getSkus().get(0).equals(skuDetails.getSku())) {
                    return purchases;
                }
            }
        }
        return null;
    }

    /**
     * Reports true only when consumption returns OK; any other response code gives false.
     */
    public void consumePurchase(String purchasetoken, Callback<Boolean> callback) {
        mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchasetoken).build(), (billingResult, s) -> {
            Utils.Logd("InAppBilling", "Consumed token : " + s + ": response code :" + billingResult.getResponseCode());
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.invoke(true);
            }else {
                callback.invoke(false);
            }
        });
    }

    /**
     * Acknowledges by token and reports true only for an OK response, false for any other code.
     */
    public void acknowledgePurchase(String purchaseToken, Callback<Boolean> callback) {
        mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), (billingResult) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.invoke(true);
            }else {
                callback.invoke(false);
            }
        });
    }

    /**
     * Pairs the SKU being bought with whether it is consumed after purchase.
     */
    private static class ProductDetail {
        private final SkuDetails skuDetail;
        private final boolean consumable;

        public ProductDetail(SkuDetails skuDetail, boolean consumable) {
            this.skuDetail = skuDetail;
            this.consumable = consumable;
        }
    }
}

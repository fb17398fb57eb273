package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of the shelf's subscription products, fetched once in each run of the app.
 */
public class ProductPriceHandler {
    private static final String TAG = "ProductPriceHandler";
    private static Context fetchedInApp;
    private static HashMap<String, ProductInfo> products = new HashMap<>();
    private static String currencyCode = "";

    /**
     * The store's price text of the product, or null when the store gives it none. It waits for the
     * store: not for the main thread.
     */
    public static String getInAppSubscriptionproductPrice(Context context, String productId) {
        ProductInfo productInfo = fetch(context).get(productId);
        return productInfo == null || TextUtils.isEmpty(productInfo.getPrice()) ? null : productInfo.getPrice();
    }

    /**
     * The store's JSON of the product as fetched, or null.
     */
    public static String getInAppSubscriptionproductResp(Context context, String productId) {
        ProductInfo productInfo = products.get(productId);
        return productInfo == null ? null : productInfo.getJsonPlay();
    }

    /**
     * The currency of the fetched prices, or "".
     */
    public static String getCurrencyCode() {
        return currencyCode;
    }

    private static synchronized HashMap<String, ProductInfo> fetch(Context context) {
        if (fetchedInApp == context.getApplicationContext()) {
            return products;
        }
        final HashMap<String, ProductInfo> fetched = new HashMap<>();
        final CountDownLatch answered = new CountDownLatch(1);
        InAppPurchase.getInstance().getProductInfo(InAppProductIds.getAllSubscriptionProductSkuIds(context), "subs", new IProductInfo() {
            @Override
            public void onProductInfoRecieved(HashMap<String, ProductInfo> productInfoHashMap) {
                fetched.putAll(productInfoHashMap);
                answered.countDown();
            }

            @Override
            public void onError(String error) {
                Utils.Loge(TAG, error);
                answered.countDown();
            }
        });
        try {
            if (answered.await(10, TimeUnit.SECONDS) && !fetched.isEmpty()) {
                products = fetched;
                currencyCode = new JSONObject(fetched.values().iterator().next().getJsonPlay()).optString("price_currency_code");
                fetchedInApp = context.getApplicationContext();
            }
        } catch (InterruptedException | JSONException e) {
            Utils.Loge(TAG, "no prices: " + e);
        }
        return fetched;
    }
}

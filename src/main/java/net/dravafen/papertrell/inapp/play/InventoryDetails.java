/*
 * Fetches details for a list of product IDs through the billing helper. It hands the listener a
 * map from SKU to price, type, SKU JSON and, when a cached purchase exists, the purchase JSON. All
 * work starts in the constructor; the fields only keep the arguments.
 */
package net.dravafen.papertrell.inapp.play;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.ProductInfo;

public class InventoryDetails {

    private InAppHelper mHelper;
    private IProductInfo productInfoListener;
    private ArrayList<String> arrProductIDS;

    public InventoryDetails(ArrayList<String> arrProductIDS,
                            String type, IProductInfo productInfoListener,
                            InAppHelper mHelper){
        this.arrProductIDS = arrProductIDS;
        this.productInfoListener = productInfoListener;
        this.mHelper = mHelper;
        // A null list still yields an empty map for the listener. An empty ID list never reaches
        // this callback, because queryInventory skips the query.
        mHelper.queryInventory(arrProductIDS, type, skuDetailsList -> {
            HashMap<String, ProductInfo> product = new HashMap<String, ProductInfo>();
            if(skuDetailsList != null) {
                for(SkuDetails skuDetails : skuDetailsList) {
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setPrice(skuDetails.getPrice());
                    productInfo.setItemType(skuDetails.getType());
                    productInfo.setJsonPlay(skuDetails.getOriginalJson());
                    // Looks up the cached purchase for each SKU, so owned items carry their
                    // purchase JSON.
                    Purchase purchase = mHelper.getPurchaseDetail(skuDetails);
                    if (purchase != null) productInfo.setJsonPurchase(purchase.getOriginalJson());
                    // Keyed by SKU, so a duplicate SKU keeps only its last entry.
                    product.put(skuDetails.getSku(), productInfo);
                }
            }
            productInfoListener.onProductInfoRecieved(product);
        });
    }
}

/*
 * Implements the shared in-app interface on top of the Play billing helper for one product. The
 * constructor parses that product's SKU JSON and starts a background thread. That thread obtains
 * the shared helper and connects it, after which the listener hears whether setup succeeded.
 * Purchases, acknowledgements and product lookups all go through the helper obtained there, so the
 * helper is null until that thread has run.
 */
package net.dravafen.papertrell.inapp.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InApp;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.utils.Callback;
import net.dravafen.papertrell.utils.Utils;

import org.json.JSONException;

public class InAppPlay implements InApp {
    static final String TAG = "InAppPurchase";
    private Context context;
    private InAppHelper mHelper;
    private SkuDetails skuDetails;
    private InAppPurchaseListener inAppListener;
    private boolean isConsumableItem;
    private boolean isSetUpComplete = false;

    public InAppPlay(Context context, String skuDetailsJson,
                     InAppPurchaseListener inAppListener, boolean isConsumableItem) {
        this.context = context;
        try {
            // If the JSON fails to parse, skuDetails stays null and purchaseItem then launches
            // nothing.
            this.skuDetails = new SkuDetails(skuDetailsJson);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        this.inAppListener = inAppListener;
        this.isConsumableItem = isConsumableItem;
        // Setup runs off the calling thread. mHelper is assigned there, so calls made before it
        // runs see null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUp();
            }
        }).start();
    }

    @Override
    public void purchaseItem(boolean isSubscription) {
        Utils.Logd(TAG, "Launching purchase flow for item.");
        // Does nothing until setup has assigned the helper. The context must be an Activity,
        // because the billing flow is launched from it.
        if (mHelper != null){
            try{
                mHelper.buyInAppProduct((Activity) context, this.skuDetails, isConsumableItem);
            }catch (JSONException e) {
                e.printStackTrace();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
    }

    @Override
    public void onResumeInApp() {
    }

    @Override
    public void acknowledgePurchase(String purchaseToken, Callback<Boolean> callback) {
        // Delegates to the helper, which reports through the callback whether the response was OK.
        this.mHelper.acknowledgePurchase(purchaseToken, callback);
    }

    @Override
    public void getProductInfo(ArrayList<String> arrProductIDS, String type, IProductInfo productInfoListener) {
        // The InventoryDetails object starts the query in its constructor and delivers the result
        // to the listener itself.
        new InventoryDetails(arrProductIDS, type, productInfoListener, mHelper);
    }

    private void setUp(){
        // The application context is passed, so a newly created shared helper is built from it
        // rather than from an activity. The public key and this object's listener replace any
        // earlier ones.
        mHelper = InAppHelper.getInstance(context.getApplicationContext(),
                Constants.BASE_64_ENCODED_PUBLICKEY, inAppListener);
        Utils.Logd(TAG, "Starting setup.");

        mHelper.setUp(new Callback<Boolean>() {
            @Override
            public void invoke(Boolean result) {
                Utils.Logd(TAG, "Setup finished.");
                // Every branch marks setup complete. The listener gets false when setup reports
                // failure or no helper is set, and true otherwise.
                if (!result) {
                    isSetUpComplete = true;
                    inAppListener.onSetUpComplete(false);
                    complain("Problem setting up in-app billing: ");
                    return;
                }
                if (mHelper == null) {
                    isSetUpComplete = true;
                    inAppListener.onSetUpComplete(false);
                    return;
                }else {
                    isSetUpComplete = true;
                    inAppListener.onSetUpComplete(true);
                    Utils.Logd(TAG, "Setup successful. Querying inventory.");
                }
            }
        });
    }

    private void complain(String message) {
        // Shows a toast only when the message contains that code; every message is logged as an
        // error.
        if(message.contains("-1005"))
            Toast.makeText(context, context.getResources().getString(R.string.str_complain_clear_store_cache), Toast.LENGTH_LONG).show();
        Utils.Loge(TAG, "**** Error: " + message);
    }
}

/*
 * Runs one subscription purchase from the store to the server. purchaseItem takes the product's
 * store JSON cached by ProductPriceHandler and opens a new InAppPurchase connection with this
 * handler as its listener. onSetUpComplete then starts the store's flow with the isSubscription
 * value kept in between. onPurchaseComplete turns the store's purchase JSON into SubscriptionInfo
 * XML. pushDataToServer stores that XML in PendingPurchases and posts it on a worker thread; once
 * the server takes it, it acknowledges the purchase and drops the pending copy.
 */
package net.dravafen.papertrell.purchase;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.bookshelf.SubscriptionActivity;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseListener;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys a subscription product in the store and hands the purchase to the server.
 */
public class PurchaseHandler implements InAppPurchaseListener {
    private static final String TAG = "PurchaseHandler";
    private final PapyrusBaseLibraryActivity activity;
    private final String itemId;
    private InAppPurchase inAppPurchase;
    private boolean isSubscription;

    public PurchaseHandler(PapyrusBaseLibraryActivity activity, String itemId) {
        this.activity = activity;
        this.itemId = itemId;
    }

    /**
     * Connects to the store for the product; the purchase flow opens once the store is set up.
     */
    public void purchaseItem(boolean isSubscription) {
        String skuDetailsJson = ProductPriceHandler.getInAppSubscriptionproductResp(activity, itemId);
        // Null when this run's price fetch has no entry for the product. This call only reads the
        // cache and does not fetch, so no store connection is opened.
        if (skuDetailsJson == null) {
            Utils.showToast(activity, activity.getString(R.string.str_purchase_failed));
            return;
        }
        this.isSubscription = isSubscription;
        // Replaces the shared instance, so the later InAppPurchase.getInstance() in
        // pushDataToServer acknowledges through this connection.
        inAppPurchase = InAppPurchase.getInstance(activity, skuDetailsJson, this);
    }

    @Override
    public void onSetUpComplete(boolean success) {
        if (success) {
            // inAppPurchase was set in purchaseItem, which opened the connection that reports
            // here.
            inAppPurchase.purchaseItem(isSubscription);
        } else {
            Utils.showToast(activity, activity.getString(R.string.str_purchase_failed));
        }
    }

    @Override
    public void onPurchaseComplete(InAppPurchaseResult result, boolean acknowledge) {
        // A failed purchase is logged and shown; nothing is stored or sent.
        if (!result.isSuccess()) {
            Utils.Logd(TAG, itemId + ": " + result.getMessage());
            Utils.showToast(activity, activity.getString(R.string.str_purchase_failed));
            return;
        }
        // Empty defaults let a malformed purchase JSON still produce data to send. For example, a
        // missing purchaseToken makes getString throw, so token, orderId and price all stay empty.
        String token = "";
        String orderId = "";
        String price = "";
        try {
            JSONObject purchase = new JSONObject(result.getPurchaseResponse());
            token = purchase.getString("purchaseToken");
            orderId = purchase.optString("orderId");
            // Keeps only the digits and dots of the cached price text, e.g. "$4.99" becomes
            // "4.99".
            price = new JSONObject(ProductPriceHandler.getInAppSubscriptionproductResp(activity, itemId))
                    .optString("price").replaceAll("[^\\d.]", "");
        } catch (JSONException e) {
            Utils.Loge(TAG, "purchase JSON: " + e);
        }
        // Taken from the id's ending, e.g. an id ending ".subs6" gives "6". Any other id gives "",
        // which is sent as an empty SubscribedPeriod.
        String subscriptionPeriod = InAppProductIds.getsubPricetype(itemId);
        // Only the store response is encoded. CountryCode and ExpiryDateUTC are left empty, and
        // Production is 1 or 0 from getProductionBit.
        String pendingData = "<SubscriptionInfo><SubscriptionIdentifier>" + itemId + "</SubscriptionIdentifier>"
                + "<StoreResponse>" + Encoder.utf8Encode(result.getPurchaseResponse()) + "</StoreResponse>"
                + "<StorePrice>" + price + "</StorePrice>"
                + "<Currency>" + ProductPriceHandler.getCurrencyCode() + "</Currency>"
                + "<CountryCode></CountryCode>"
                + "<VerificationReceipt>" + token + "</VerificationReceipt>"
                + "<ExpiryDateUTC></ExpiryDateUTC>"
                + "<SubscribedPeriod>" + subscriptionPeriod + "</SubscribedPeriod>"
                + "<TransactionId>" + orderId + "</TransactionId>"
                + "<OSVersion>" + Build.VERSION.RELEASE + "</OSVersion>"
                + "<DeviceModel>" + Build.MODEL + "</DeviceModel>"
                + "<DeviceManufacturer>" + Build.MANUFACTURER + "</DeviceManufacturer>"
                + "<Production>" + getProductionBit(activity) + "</Production>"
                + "</SubscriptionInfo>";
        // With acknowledge false the token is passed as null, so a saved push deletes the pending
        // data at once instead of acknowledging first.
        pushDataToServer(pendingData, subscriptionPeriod, itemId,
                activity.getString(R.string.str_subscription_saved), false, acknowledge ? token : null);
    }

    /**
     * Sends the purchase data to the server on a worker thread. New data (isPendingData false) is
     * stored as pending first, so that a failed push can be made again. Once the server takes it,
     * the store purchase is acknowledged when a token is given, the pending data goes, the message
     * shows (when not empty) and the subscription screen verifies again.
     */
    public void pushDataToServer(final String pendingData, final String subscriptionPeriod, final String itemId,
                                 final String successMessage, boolean isPendingData, final String purchaseToken) {
        // A retry of stored data passes true, so the stored copy and its token are not rewritten.
        if (!isPendingData) {
            PendingPurchases.storeData(activity, itemId, pendingData, purchaseToken);
        }
        // The flag lives only in memory and is cleared in onPostExecute whether or not the server
        // saved the data.
        PendingPurchases.setIsPushindData(activity, itemId, true);
        Utils.Logd(TAG, "pushing " + itemId + ", " + subscriptionPeriod + " month(s)");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread. Any Status other than "success", in any letter case,
                // counts as not saved and leaves the pending data for a later push.
                String[] res = XMLUtils.getDocNodeValue(SocialLayer.saveSubscriptionPurchaseInfo(pendingData, MBConst.ACCESS_TOKEN),
                        new String[]{"Status"}, true);
                return res[0].equalsIgnoreCase("success");
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                PendingPurchases.setIsPushindData(activity, itemId, false);
                if (!saved) {
                    Utils.showToast(activity, activity.getString(R.string.str_purchase_not_saved));
                    return;
                }
                // With a token, the pending data is removed only after the store confirms the
                // acknowledgement, so an unacknowledged purchase stays pending.
                if (TextUtils.isEmpty(purchaseToken)) {
                    PendingPurchases.deleteStoreData(activity, itemId);
                } else {
                    InAppPurchase.getInstance().acknowledgePurchase(purchaseToken, acknowledged -> {
                        if (acknowledged) {
                            PendingPurchases.deleteStoreData(activity, itemId);
                        }
                    });
                }
                // An empty message skips the toast; the message must not be null, since it is
                // dereferenced here.
                if (!successMessage.isEmpty()) {
                    Utils.showToast(activity, successMessage);
                }
                if (activity instanceof SubscriptionActivity) {
                    ((SubscriptionActivity) activity).resetSubscriptionView();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 1 for a release build, 0 for a debuggable one.
     */
    public static int getProductionBit(Activity activity) {
        // Tests the FLAG_DEBUGGABLE bit: set gives 0, clear gives 1.
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 0 : 1;
    }

    /**
     * The signed-in user's e-mail (the user name of the stored sign-in), or "".
     */
    public static String getEmail(Activity activity) {
        // mbIsUserLoggedIn also reloads MBConst.MB_USERNAME_PASSWORD from storage, and the next
        // line reads that field, so this call must come first.
        if (!MBlurbUtils.mbIsUserLoggedIn(activity)) {
            return "";
        }
        return net.dravafen.papertrell.utils.TextUtils.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0);
    }
}

package net.dravafen.papertrell.inapp.common;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.dravafen.papertrell.inapp.play.InAppPlay;
import net.dravafen.papertrell.utils.Callback;

/**
 * The app's way into the store (Google Play: InAppPlay). The calls that need the store's
 * connection wait until InAppPlay has set it up.
 */
public class InAppPurchase implements InAppPurchaseListener {
    private static InAppPurchase instance;
    private final InApp inApp;
    private final InAppPurchaseListener listener;
    private boolean isSetUp = false;
    private final ArrayList<Runnable> waiting = new ArrayList<>();

    private InAppPurchase(Context context, String skuDetailsJson, InAppPurchaseListener listener) {
        this.listener = listener;
        inApp = new InAppPlay(context, skuDetailsJson, this, false);
    }

    /**
     * Connects to the store with the context and makes this the instance that getInstance() gives.
     * The app connects at start; a purchase connects with its activity, the product's store JSON and
     * the listener that hears the set-up and the purchase.
     */
    public static synchronized InAppPurchase getInstance(Context context, String skuDetailsJson, InAppPurchaseListener listener) {
        instance = new InAppPurchase(context, skuDetailsJson, listener);
        return instance;
    }

    public static synchronized InAppPurchase getInstance() {
        return instance;
    }

    public void purchaseItem(boolean isSubscription) {
        inApp.purchaseItem(isSubscription);
    }

    public void onResumeInApp() {
        inApp.onResumeInApp();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        inApp.handleActivityResult(requestCode, resultCode, data);
    }

    public void getProductInfo(final ArrayList<String> arrProductIDS, final String type, final IProductInfo productInfoListener) {
        whenSetUp(() -> inApp.getProductInfo(arrProductIDS, type, productInfoListener));
    }

    public void acknowledgePurchase(final String purchaseToken, final Callback<Boolean> callback) {
        whenSetUp(() -> inApp.acknowledgePurchase(purchaseToken, callback));
    }

    private void whenSetUp(Runnable call) {
        synchronized (waiting) {
            if (!isSetUp) {
                waiting.add(call);
                return;
            }
        }
        call.run();
    }

    @Override
    public void onSetUpComplete(boolean success) {
        ArrayList<Runnable> calls;
        synchronized (waiting) {
            isSetUp = true;
            calls = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
        if (listener != null) {
            listener.onSetUpComplete(success);
        }
    }

    @Override
    public void onPurchaseComplete(InAppPurchaseResult result, boolean acknowledge) {
        if (listener != null) {
            listener.onPurchaseComplete(result, acknowledge);
        }
    }
}

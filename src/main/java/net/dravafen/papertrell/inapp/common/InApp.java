/*
 * What a store's billing back end does: start a purchase, take activity results and resumes,
 * acknowledge a purchase by token, and fetch product details by id and type.
 */
package net.dravafen.papertrell.inapp.common;

import android.content.Intent;

import java.util.ArrayList;

import net.dravafen.papertrell.utils.Callback;

/**
 * A store's in-app billing (Google Play: InAppPlay).
 */
public interface InApp {
    void purchaseItem(boolean isSubscription);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onResumeInApp();

    void acknowledgePurchase(String purchaseToken, Callback<Boolean> callback);

    void getProductInfo(ArrayList<String> arrProductIDS, String type, IProductInfo productInfoListener);
}

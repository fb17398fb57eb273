/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api), which needs the Play
 * Store on a device; see BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

/*
 * Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api), which needs the Play
 * Store on a device; see BillingClient.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

/*
 * Carries the outcome of one purchase, fixed at construction: a success flag, a message, the
 * product id and the store's purchase JSON. PurchaseHandler logs the message when the purchase
 * failed, and parses the JSON for its token and order id when it succeeded.
 */
package net.dravafen.papertrell.inapp.common;

/**
 * The end of a purchase: whether it succeeded, the product and the store's purchase JSON.
 */
public class InAppPurchaseResult {
    private final boolean success;
    private final String message;
    private final String productIdentifier;
    private final String purchaseResponse;

    public InAppPurchaseResult(boolean success, String message, String productIdentifier, String purchaseResponse) {
        this.success = success;
        this.message = message;
        this.productIdentifier = productIdentifier;
        this.purchaseResponse = purchaseResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getPurchaseResponse() {
        return purchaseResponse;
    }
}

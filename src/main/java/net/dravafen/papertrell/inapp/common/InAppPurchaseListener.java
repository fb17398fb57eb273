package net.dravafen.papertrell.inapp.common;

public interface InAppPurchaseListener {
    /**
     * acknowledge: the purchase still needs acknowledging once the server has it.
     */
    void onPurchaseComplete(InAppPurchaseResult result, boolean acknowledge);

    void onSetUpComplete(boolean success);
}

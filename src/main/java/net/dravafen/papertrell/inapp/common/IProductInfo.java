package net.dravafen.papertrell.inapp.common;

import java.util.HashMap;

public interface IProductInfo {
    /**
     * The store's products by id.
     */
    void onProductInfoRecieved(HashMap<String, ProductInfo> productInfoHashMap);

    void onError(String error);
}

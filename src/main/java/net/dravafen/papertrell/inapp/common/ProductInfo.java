package net.dravafen.papertrell.inapp.common;

/**
 * A store product: its price text, item type ("subs" or "inapp"), the store's product JSON and,
 * where the account owns it, the purchase JSON.
 */
public class ProductInfo {
    private String price;
    private String itemType;
    private String jsonPlay;
    private String jsonPurchase;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getJsonPlay() {
        return jsonPlay;
    }

    public void setJsonPlay(String jsonPlay) {
        this.jsonPlay = jsonPlay;
    }

    public String getJsonPurchase() {
        return jsonPurchase;
    }

    public void setJsonPurchase(String jsonPurchase) {
        this.jsonPurchase = jsonPurchase;
    }
}

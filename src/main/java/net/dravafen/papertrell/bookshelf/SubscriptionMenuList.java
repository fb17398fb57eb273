package net.dravafen.papertrell.bookshelf;

/**
 * A subscription offer: the product id (its type) and the store's price text.
 */
public class SubscriptionMenuList {
    private final String type;
    private final String price;

    public SubscriptionMenuList(String type, String price) {
        this.type = type;
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}

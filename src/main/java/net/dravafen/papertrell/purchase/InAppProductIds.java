package net.dravafen.papertrell.purchase;

import android.content.Context;

import java.util.ArrayList;

/**
 * The shelf's subscription products in the store: the app's package name, ".subs" and the months.
 */
public class InAppProductIds {
    private static final String[] MONTHS = {"1", "3", "6", "12"};

    public static ArrayList<String> getAllSubscriptionProductSkuIds(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        for (String months : MONTHS) {
            ids.add(context.getPackageName() + ".subs" + months);
        }
        return ids;
    }

    /**
     * The months that the product runs ("1", "3", "6" or "12"), or "" for another product.
     */
    public static String getsubPricetype(String productId) {
        for (String months : MONTHS) {
            if (productId.endsWith(".subs" + months)) {
                return months;
            }
        }
        return "";
    }
}

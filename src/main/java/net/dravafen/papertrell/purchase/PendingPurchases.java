package net.dravafen.papertrell.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Purchase data that the server has not taken yet, with its store token, kept per product so that
 * it can be pushed again. Whether a push is running is known only while the app runs.
 */
public class PendingPurchases {
    private static final String PREF = "PendingPurchases";
    private static final String TOKEN = ".token";
    private static final Set<String> pushing = Collections.synchronizedSet(new HashSet<String>());

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void storeData(Context context, String itemId, String data, String purchaseToken) {
        pref(context).edit().putString(itemId, data).putString(itemId + TOKEN, purchaseToken).apply();
    }

    /**
     * The stored data, or "" when none is pending.
     */
    public static String getStoreData(Context context, String itemId) {
        return pref(context).getString(itemId, "");
    }

    public static String getPurchaseToken(Context context, String itemId) {
        return pref(context).getString(itemId + TOKEN, "");
    }

    public static void deleteStoreData(Context context, String itemId) {
        pref(context).edit().remove(itemId).remove(itemId + TOKEN).apply();
    }

    public static boolean isPushingData(Context context, String itemId) {
        return pushing.contains(itemId);
    }

    public static void setIsPushindData(Context context, String itemId, boolean isPushing) {
        if (isPushing) {
            pushing.add(itemId);
        } else {
            pushing.remove(itemId);
        }
    }
}

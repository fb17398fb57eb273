/*
 * Keeps app settings in three private SharedPreferences files: a general file, a subscription file
 * and a bookshelf file. The general and bookshelf files are opened once and cached in static
 * fields, so every later caller gets the same instance. The subscription file is looked up again
 * on each call. The string, boolean and int getters take a default that is returned when the key
 * is absent.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref
{

    private static final String SHARED_PREF_PAPERTRELL_KEY = "papertrell.pref";

    /**
     * Opens the general file on the first call and reuses it afterwards, so the Context passed on
     * later calls is ignored.
     */
    public static SharedPreferences getSharedPrefPapertrell(Context context) {
        if (sharedPrefPapertrell == null) {
            sharedPrefPapertrell = context.getSharedPreferences(SHARED_PREF_PAPERTRELL_KEY, Context.MODE_PRIVATE);

        }
        return sharedPrefPapertrell;
    }

    /**
     * Not cached, unlike the other two files, so each subscription read or write looks the file up
     * again through the given Context.
     */
    private static SharedPreferences getSharedPrefSubscription(Context context) {
        return context.getSharedPreferences(SHARED_PREF_SUBSCRIPTIONS, Context.MODE_PRIVATE);
    }

    private static final String SHARED_PREF_SUBSCRIPTIONS = "SubscriptionSharedPref";

    public static void setValueSubscriptions(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPrefSubscription(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The third argument is the fallback returned when the key has never been stored.
     */
    public static String getValueSubscriptions(Context context, String key, String value) {
        return getSharedPrefSubscription(context).getString(key, value);
    }


    private static SharedPreferences sharedPrefPapertrell;


    /**
     * The write is applied asynchronously, so the change is visible to readers of the same
     * instance right away but may reach disk later.
     */
    public static void setValuePapertrell(Context context, String valueName, String value) {
        SharedPreferences.Editor editor = getSharedPrefPapertrell(context).edit();
        editor.putString(valueName, value);
        editor.apply();
    }

    public static String getValuePapertrell(Context context, String valueName, String deffaultValue) {
        return getSharedPrefPapertrell(context).getString(valueName, deffaultValue);
    }

    /**
     * Checks only whether the key exists, not its stored value, so a stored false still counts as
     * present. It reads the cached bookshelf field directly, so getBookShelfSharedPref must have
     * run before this is called.
     */
    public static boolean isNotchPresent(BookShelfSharedPrefKeys keys) {

        return sharedPrefCustomBookShelf.contains(keys.getKey());

    }

    /**
     * Each constant carries the literal key it is stored under in the bookshelf file. Renaming a
     * constant is harmless, but changing its string orphans values already saved.
     */
    public enum BookShelfSharedPrefKeys {

        IS_NOTCH_PRESENT("isNotchPresent"),
        IS_FIRST_TIME("isFirstTimeUser"),
        BOOKSHELF_ID("bookShelfID"),
        BOOKSHELF_NAME("bookShelfName"),
        BOOK_EXTRACTED_STATE("bookExtractedState"),
        LIBRARY_TAB_STATE("libraryCurrentTab"),
        RESTORED_SUBSCRIPTION("subscriptionRestored"),
        MY_LIB_SORT_OPTIONS("MyLibrarySortOptions"),
        ALL_TITLES_SORT_OPTIONS("AllTitlesSortOptions"),
        FAQ_LINK("FAQ_URL");



        private String key;

        BookShelfSharedPrefKeys(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }



    private static SharedPreferences sharedPrefCustomBookShelf;
    private static final String SHARED_PREF_BOOKSHELF_KEY = "papertrell.pref.custombookshelf";

    public static SharedPreferences getBookShelfSharedPref(Context context) {
        if (sharedPrefCustomBookShelf == null) {
            sharedPrefCustomBookShelf = context.getSharedPreferences(SHARED_PREF_BOOKSHELF_KEY, Context.MODE_PRIVATE);
        }
        return sharedPrefCustomBookShelf;
    }

    /**
     * Boolean values are written with apply, which does not block. The String overload below uses
     * commit instead.
     */
    public static void setValueBookShelf(Context context, BookShelfSharedPrefKeys key, boolean value) {
        SharedPreferences.Editor editor = getBookShelfSharedPref(context).edit();
        editor.putBoolean(key.getKey(), value);
        editor.apply();
    }

    /**
     * commit writes synchronously on the calling thread. Its success result is not returned to the
     * caller.
     */
    public static void setValueBookShelf(Context context, BookShelfSharedPrefKeys key, String value) {
        SharedPreferences.Editor editor = getBookShelfSharedPref(context).edit();
        editor.putString(key.getKey(), value);
        editor.commit();
    }

    public static boolean getValueBookShelf(Context context, BookShelfSharedPrefKeys key, boolean value) {
        return getBookShelfSharedPref(context).getBoolean(key.getKey(), value);
    }

    public static String getValueBookShelf(Context context, BookShelfSharedPrefKeys key, String value) {
        return getBookShelfSharedPref(context).getString(key.getKey(), value);
    }

    public static String MA06_INSTANCE_ID_KEY = "MA06_INSTANCE_ID";

    /**
     * The int is stored under a fixed key in the subscription file. Its getter falls back to 0
     * when nothing was saved.
     */
    public static void saveSubscriptionStatusPref(Context context, int value) {
        SharedPreferences.Editor editor = getSharedPrefSubscription(context).edit();
        editor.putInt("save_SubscriptionStaus", value);
        editor.apply();
    }

    public static int getSubscriptionStatusPref(Context context) {
        return getSharedPrefSubscription(context).getInt("save_SubscriptionStaus", 0);
    }

    public static void saveSubscriptionExpiryDatePref(Context context, String value) {
        SharedPreferences.Editor editor = getSharedPrefSubscription(context).edit();
        editor.putString("save_SubscriptionExpiryDate", value);
        editor.apply();
    }

    public static String getSubscriptionExpiryDatePref(Context context) {
        return getSharedPrefSubscription(context).getString("save_SubscriptionExpiryDate", "");
    }

    public static void saveSubscriptionStartDatePref(Context context, String value) {
        SharedPreferences.Editor editor = getSharedPrefSubscription(context).edit();
        editor.putString("save_SubscriptionStartDate", value);
        editor.apply();
    }
    public static String getSubscriptionStartDatePref(Context context) {
        return getSharedPrefSubscription(context).getString("save_SubscriptionStartDate", "");
    }

    /**
     * Clears every key in the subscription file, including keys written through
     * setValueSubscriptions, not only the status and date entries.
     */
    public static void clearSubscriptionInfo(Context context) {
        getSharedPrefSubscription(context).edit().clear().apply();
    }
}

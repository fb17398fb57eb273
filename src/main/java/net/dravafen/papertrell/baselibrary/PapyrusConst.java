/*
 * Process-wide mutable settings kept as static fields: the service address, the shelf's id and
 * name, device and screen measures, feature switches and storage folders.
 */
package net.dravafen.papertrell.baselibrary;

/**
 * The app's settings. The web service address defaults to the Live server; PapertrellApp puts back
 * the one that ServerSettings saved.
 */
public class PapyrusConst {
    public static String WEBSERVICE_URL = "http://api.vendor.example/Applications/";
    /**
     * Matches the id inside the package name of the Info screen that BookStoreActivity opens.
     */
    public static String BOOK_SHELF_ID = "b326490f07244c49b0906f35b04b0afe";
    public static String BOOK_SHELF_NAME = "Book Shelf";
    public static String DEVICE_UNIQUE_ID = "";
    public static String FLURRY_KEY = "";

    public static float DISPLAY_DENSITY = 1f;
    public static int SCREEN_WIDTH = 0;
    public static boolean IS_TABLET = false;
    /**
     * Stays null until something assigns it, so it must be set before getTopBarHeight is read.
     */
    public static LayoutHeights layoutHeights = null;

    public static boolean IS_STANDALONE_APP = false;
    public static boolean IS_LOGIN_SKIPPED = false;
    public static boolean IS_STATUSBAR_VISIBLE = false;
    public static boolean ALLOW_SCREEN_ROTATION = false;
    public static boolean ENABLE_GOOGLE_ANALYTICS = true;
    public static boolean GOOGLE_SET_USER_TRACKING = false;

    public static String PAPYRUS_BASE_DIRECTORY = "";
    public static String PAPYRUS_BOOKSHELF_BASE_DIRECTORY = "";
}

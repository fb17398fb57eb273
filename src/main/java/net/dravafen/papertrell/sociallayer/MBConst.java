package net.dravafen.papertrell.sociallayer;

/**
 * The account's state and the account service's addresses (Live by default; PapertrellApp puts
 * back the ones that ServerSettings saved).
 */
public class MBConst {
    public static String MBLURB_WEBSERVICE_URL = "https://api.vendor.example/";
    public static String MBLURB_REGISTER_URL = "https://api.vendor.example/";

    public static String ACCESS_TOKEN = "-1";
    public static boolean IS_LOGGED_IN = false;
    public static boolean IS_STATS_ACCESS_TOKEN = true;
    public static String MB_DISPLAY_NAME = "";
    public static String MB_EMAIL_ID = "";
    public static String MB_USERNAME_PASSWORD = "";
}

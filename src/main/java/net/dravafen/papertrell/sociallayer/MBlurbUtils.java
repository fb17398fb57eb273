/*
 * Keeps the account's sign-in in the private "mblurb.pref" preferences and mirrors it in MBConst's
 * static fields. registerAndSetAccessToken posts to the register service, fills MBConst on success
 * and stores the user and token; mbIsUserLoggedIn reads them back at a later start. Every
 * preference access goes through pref(), which also caches the application context that
 * updateAccessToken needs, since that method takes no context. Account deletion and the profile
 * picture's download and path sit alongside this.
 */
package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * The signed-in account: registration, the stored sign-in that MBConst mirrors, deletion and the
 * profile picture.
 */
public class MBlurbUtils {
    private static final String PREF = "mblurb.pref";
    private static final String KEY_TOKEN = "accessToken";
    private static final String KEY_USER = "userNamePassword";
    private static final String KEY_PROFILE_IMAGE = "profileImagePath";

    /**
     * Set by each pref() call; until one runs, updateAccessToken stores nothing.
     */
    private static Context appContext;

    private static SharedPreferences pref(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Registers the user with the account service; on success the token and the user are kept in
     * MBConst and stored. Returns StatusCode, Status, Value (the token) and Message.
     */
    public static String[] registerAndSetAccessToken(Context context, String loginDetails, String userName, String deviceId,
                                                     String password, String displayName, boolean isSocialLogin, String socialNetworkType) {
        InputStream stream = SocialLayer.post(MBConst.MBLURB_REGISTER_URL + "Register", "loginDetails", loginDetails,
                "userName", userName, "deviceId", deviceId, "password", password, "displayName", displayName,
                "isSocialLogin", String.valueOf(isSocialLogin), "socialNetworkType", socialNetworkType);
        // The indices follow this array; res[4], DisplayName, is returned too.
        String[] res = XMLUtils.getDocNodeValue(stream, new String[]{"StatusCode", "Status", "Value", "Message", "DisplayName"}, true);
        // Success needs a Status of "success", in any letter case, and a non-empty token.
        if (res[1].equalsIgnoreCase("success") && !res[2].equals("")) {
            MBConst.ACCESS_TOKEN = res[2];
            MBConst.IS_LOGGED_IN = true;
            MBConst.IS_STATS_ACCESS_TOKEN = false;
            // Kept as "name:password", e.g. "u1" and "pw" give "u1:pw".
            MBConst.MB_USERNAME_PASSWORD = userName + ":" + password;
            MBConst.MB_EMAIL_ID = userName;
            MBConst.MB_DISPLAY_NAME = res[4];
            // This call goes through pref(), which sets appContext, so the next line can store the
            // token.
            updateUserSharedpref(context, MBConst.MB_USERNAME_PASSWORD);
            updateAccessToken();
        }
        return res;
    }

    /**
     * Reads the stored sign-in back into MBConst.
     */
    public static boolean mbIsUserLoggedIn(Context context) {
        SharedPreferences pref = pref(context);
        String token = pref.getString(KEY_TOKEN, "-1");
        // "-1" is the signed-out marker and also the default when nothing is stored. Only
        // IS_LOGGED_IN is reset; the other MBConst fields keep their values.
        if (token.equals("-1") || token.equals("")) {
            MBConst.IS_LOGGED_IN = false;
            return false;
        }
        // The email and display name are not restored here.
        MBConst.ACCESS_TOKEN = token;
        MBConst.MB_USERNAME_PASSWORD = pref.getString(KEY_USER, "");
        MBConst.IS_LOGGED_IN = true;
        MBConst.IS_STATS_ACCESS_TOKEN = false;
        return true;
    }

    public static void clearProfileSharedPref(Context context) {
        // Only the picture path is removed; the token and user stay stored, so the account stays
        // signed in.
        pref(context).edit().remove(KEY_PROFILE_IMAGE).apply();
        MBConst.MB_DISPLAY_NAME = "";
        MBConst.MB_EMAIL_ID = "";
    }

    public static void updateUserSharedpref(Context context, String userNamePassword) {
        pref(context).edit().putString(KEY_USER, userNamePassword).apply();
    }

    /**
     * Stores MBConst.ACCESS_TOKEN ("-1" when signed out).
     */
    public static void updateAccessToken() {
        // Takes no context, so it relies on appContext from an earlier pref() call.
        if (appContext != null) {
            pref(appContext).edit().putString(KEY_TOKEN, MBConst.ACCESS_TOKEN).apply();
        }
    }

    /**
     * Deletes the account when the password is the one it registered with. Returns StatusCode
     * ("1" deleted, "0" refused), Status and Message.
     */
    public static String[] deleteAccount(Context context, String accessToken, String emailId, String password) {
        InputStream stream = SocialLayer.post(MBConst.MBLURB_WEBSERVICE_URL + "DeleteAccount", "accessToken", accessToken,
                "emailId", emailId, "password", password);
        return XMLUtils.getDocNodeValue(stream, new String[]{"StatusCode", "Status", "Message"}, true);
    }

    public static String getProfilePicturePath(Context context, String userId) {
        // E.g. userId "42" gives profile_42.png in the app's files directory.
        return context.getFilesDir() + File.separator + "profile_" + userId + ".png";
    }

    public static void storeProfileImagePath(Context context, String imagePath) {
        pref(context).edit().putString(KEY_PROFILE_IMAGE, imagePath).apply();
    }

    /**
     * Downloads the picture at imageUrl into the profile picture file of that name.
     */
    public static boolean getAndStoreProfileImage(String imageUrl, Context context) {
        try {
            // The URL's last segment names the file, e.g. a URL ending "/u/avatar" gives
            // profile_avatar.png.
            String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            return FileUtils.writeToSDCard(new URL(imageUrl).openStream(), getProfilePicturePath(context, name));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

package net.dravafen.papertrell.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.dravafen.papertrell.sociallayer.BookShelfRegister;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.SharedPref;

public class CustomBookShelfUtils {

    /**
     * Opens the sign-in screen; the bundle's "startActivityOnSuccess" names the screen to open
     * after it.
     */
    public static void showLoginScreen(Context context, Bundle bundle) {
        Intent intent = new Intent(context, BookShelfRegister.class);
        intent.putExtra("bundleExtras", bundle);
        context.startActivity(intent);
    }

    /**
     * Signs the user out: the stored sign-in and the subscription state are cleared.
     */
    public static void logoutUser(Context context) {
        MBConst.IS_LOGGED_IN = false;
        MBlurbUtils.clearProfileSharedPref(context);
        MBConst.ACCESS_TOKEN = "-1";
        MBConst.IS_STATS_ACCESS_TOKEN = true;
        MBConst.MB_USERNAME_PASSWORD = "";
        MBlurbUtils.updateUserSharedpref(context, "");
        MBlurbUtils.updateAccessToken();
        SharedPref.clearSubscriptionInfo(context);
    }
}

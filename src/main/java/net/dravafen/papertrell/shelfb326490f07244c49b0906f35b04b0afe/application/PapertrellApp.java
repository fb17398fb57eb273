/*
 * Sets up the process at start-up. It initialises the analytics helpers, fetches the Firebase
 * messaging token asynchronously to store it and start Flurry, and creates the notification
 * channels. It then restores the backend URLs chosen in ServerSettings and fills PapyrusConst with
 * the device id and storage paths. These statics are assigned in Application.onCreate, which runs
 * before any activity of the process is created.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.HashMap;

import net.dravafen.papertrell.analytics.FBEventsHandler;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.helpers.FabricHandler;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.Utils;

public class PapertrellApp extends MultiDexApplication {

    /**
     * Set at the start of onCreate and captured by the token callback, which may run later.
     */
    Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        FabricHandler.initFabric(this);
        FBEventsHandler.initSDK(mContext);

        // The token arrives asynchronously; on failure it is only logged, and Flurry is then not
        // initialised from this callback.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Utils.Logd("PapertrellApp", "getInstanceId failed", task.getException());
                return;
            }
            String token = task.getResult();
            Utils.storeFirebaseToken(getApplicationContext(), token);

            FlurryHandler.getInstance().initFlurry(mContext, token);
        });

        // WebView debugging is enabled only when the installed build carries the debuggable flag.
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Keys are channel ids and values are the names shown in system settings; HashMap order is
        // unspecified, so the channels are created in no fixed order.
        HashMap<String, String> channels = new HashMap<>();
        channels.put("MediaGallery", "Media Notifications");
        channels.put("PushNotification", "Push Notifications");
        channels.put("Miscellaneous", "Miscellaneous");

        createNotificationChannel(channels);

        // The server that ServerSettings saved, and the stored sign-in, last across restarts.
        PapyrusConst.WEBSERVICE_URL = Utils.getDetails(this, "server", PapyrusConst.WEBSERVICE_URL);
        MBConst.MBLURB_WEBSERVICE_URL = Utils.getDetails(this, "mblurbService", MBConst.MBLURB_WEBSERVICE_URL);
        MBConst.MBLURB_REGISTER_URL = Utils.getDetails(this, "mblurbRegister", MBConst.MBLURB_REGISTER_URL);
        MBlurbUtils.mbIsUserLoggedIn(this);
        // The shelf lets the user in at BookStoreActivity without a sign-in: login is skipped.
        PapyrusConst.IS_LOGIN_SKIPPED = true;
        // ANDROID_ID is per device, and on Android 8.0 and later it also differs per app signing
        // key and user.
        PapyrusConst.DEVICE_UNIQUE_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        PapyrusConst.PAPYRUS_BASE_DIRECTORY = getFilesDir() + File.separator + "Papyrus";
        // The bookshelf directory nests under the base directory, so PAPYRUS_BASE_DIRECTORY must
        // be assigned first.
        PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = PapyrusConst.PAPYRUS_BASE_DIRECTORY + File.separator + PapyrusConst.BOOK_SHELF_ID;
        // The store's connection (for no product) that InAppPurchase.getInstance() gives the screens.
        InAppPurchase.getInstance(this, "{}", null);
    }

    /**
     * Channels exist only from API 26, and earlier versions skip this; each channel is public on
     * the lock screen and silent because its sound is cleared.
     */
    private void createNotificationChannel(HashMap<String, String> channels) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            for (String channelName : channels.keySet()) {
                NotificationChannel notificationChannel = new NotificationChannel(channelName, channels.get(channelName), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setSound(null, null);


                // Creating a channel whose id already exists is permitted by the platform, so
                // repeating this on every start does not fail.
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
            }
        }
    }
}

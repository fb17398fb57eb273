/*
 * Robolectric tests of the push messaging service the manifest declares. deliver() builds an
 * intent with the messaging action names and string extras and starts that service with it.
 * Message tests then read the first posted notification through shown(), and token tests read the
 * stored preferences and FlurryHandler. Covered: title, body, deep link and picture; Flurry
 * payloads; token storage and server registration; messages without data; empty tokens.
 */
package net.dravafen.papertrell.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import net.dravafen.papertrell.AppTestSupport;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Action and extra key names the service reads, matching those used for messages and tokens.
     */
    private static final String MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    private static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";
    /**
     * A data: URI, so the picture comes from the message itself.
     */
    private static final String IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Hands the intent, as FCM does, to the service the manifest names for MESSAGING_EVENT.
     */
    private void deliver(String action, String... extras) throws Exception {
        // The service is resolved by the message action even when a token intent is delivered,
        // since one service handles both.
        String name = app.getPackageManager().resolveService(new Intent(MESSAGE).setPackage(app.getPackageName()), 0)
                .serviceInfo.name;
        Intent intent = new Intent(action);
        // Extras are read as key, value pairs, so callers must pass an even number of strings.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    private Notification shown() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns null when nothing was posted, which the no-data test relies on.
        return all.isEmpty() ? null : all.get(0);
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void messageShowsTitleBodyDeepLinkAndPicture() throws Exception {
        deliver(MESSAGE, TITLE, "New book", BODY, "Read it now", "deeplink", "papertrell://book/7",
                "image", IMAGE, "is_background", "false");
        Notification notification = shown();
        assertEquals("PushNotification", notification.getChannelId());
        assertEquals("New book", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Read it now", text(notification, Notification.EXTRA_TEXT));
        assertEquals("papertrell://book/7", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // The picture is added after the notification is first shown, so this waits for it.
        AppTestSupport.waitFor(() -> shown().extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void flurryMessageIsShownByFlurryHandler() throws Exception {
        // A message carrying fl_payload is expected to be shown through FlurryHandler, which reads
        // the plain "title" and "body" keys.
        deliver(MESSAGE, "fl_payload", "{}", "title", "Offer", "body", "Half price");
        assertEquals("Offer", text(shown(), Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsStoredRegisteredAndHandedToFlurry() throws Exception {
        SocialServer server = AppTestSupport.startServer();
        try {
            // A registered account is in place before the token arrives, and the preferences are
            // cleared so storePnsUpdateValue starts false. The flag then turns true only once the
            // server registration completes.
            MBlurbUtils.registerAndSetAccessToken(app, "", "reader@example.com", "device", "secret", "Reader", false, null);
            SharedPreferences pref = SharedPref.getBookShelfSharedPref(app);
            pref.edit().clear().commit();
            deliver(NEW_TOKEN, "token", "fcm-1");
            assertEquals("fcm-1", Utils.getDetails(app, "fcmToken", ""));
            assertEquals("fcm-1", FlurryHandler.getInstance().token);
            AppTestSupport.waitFor(() -> pref.getBoolean("storePnsUpdateValue", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void messageWithoutIsBackgroundStillShows() throws Exception {
        deliver(MESSAGE, TITLE, "Title", BODY, "Body", "deeplink", "papertrell://shelf");
        assertEquals("papertrell://shelf", shadowOf(shown().contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void messageWithoutDataShowsNothingAndDataOnlyMessageShows() throws Exception {
        // Title and body alone post nothing; a message with only a deep link still posts a
        // notification.
        deliver(MESSAGE, TITLE, "Title", BODY, "Body");
        assertNull(shown());
        deliver(MESSAGE, "deeplink", "papertrell://shelf");
        assertEquals("papertrell://shelf", shadowOf(shown().contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void emptyTokenDoesNothing() throws Exception {
        // An empty token must leave both the stored token and the handler's copy at their earlier
        // values.
        Utils.storeFirebaseToken(app, "old");
        FlurryHandler.getInstance().setToken("old");
        deliver(NEW_TOKEN, "token", "");
        assertEquals("old", Utils.getDetails(app, "fcmToken", ""));
        assertEquals("old", FlurryHandler.getInstance().token);
    }
}

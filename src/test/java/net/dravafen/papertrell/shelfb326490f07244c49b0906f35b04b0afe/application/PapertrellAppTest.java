/*
 * Checks what the application's onCreate leaves behind under Robolectric: the three notification
 * channels, the initialized FabricHandler and FBEventsHandler, and the messaging token, which is
 * saved and also handed to FlurryHandler. It also checks that a later onCreate reads the saved
 * server addresses and sign-in back into the static fields of PapyrusConst and MBConst. Those
 * fields are shared static state, so the second test sets them up before calling onCreate itself.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.google.firebase.messaging.FirebaseMessaging;

import net.dravafen.papertrell.analytics.FBEventsHandler;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.helpers.FabricHandler;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PapertrellAppTest {

    @Test
    public void startMakesChannelsAndHandsTheTokenOn() {
        // Robolectric has already created the application and run its onCreate before the test
        // body, so this test only reads what that start left.
        PapertrellApp app = (PapertrellApp) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (String channel : new String[]{"MediaGallery", "PushNotification", "Miscellaneous"}) {
            // The channel id is the failure message, so a failing run names the missing channel.
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        assertTrue(FabricHandler.isInitialized);
        assertTrue(FBEventsHandler.isInitialized);
        // getResult assumes the token task has already completed. The same value must appear under
        // the saved "fcmToken" detail and in the FlurryHandler instance.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, Utils.getDetails(app, "fcmToken", ""));
        assertEquals(token, FlurryHandler.getInstance().token);
    }

    @Test
    public void aLaterStartRunsOnTheSavedServerAndSignIn() {
        PapertrellApp app = (PapertrellApp) RuntimeEnvironment.getApplication();
        Utils.saveDetails(app, "server", "http://127.0.0.1:9/Applications/");
        Utils.saveDetails(app, "mblurbService", "http://127.0.0.1:9/");
        Utils.saveDetails(app, "mblurbRegister", "http://127.0.0.1:9/register/");
        // The token is set before updateAccessToken so that the call has a value to keep. The
        // in-memory token and login flag are then reset, so the assertions after onCreate can pass
        // only if onCreate restores them from saved details.
        MBConst.ACCESS_TOKEN = "token-1";
        MBlurbUtils.updateUserSharedpref(app, "reader@example.com:");
        MBlurbUtils.updateAccessToken();
        MBConst.ACCESS_TOKEN = "-1";
        MBConst.IS_LOGGED_IN = false;

        app.onCreate();

        assertEquals("http://127.0.0.1:9/Applications/", PapyrusConst.WEBSERVICE_URL);
        assertEquals("http://127.0.0.1:9/", MBConst.MBLURB_WEBSERVICE_URL);
        assertEquals("http://127.0.0.1:9/register/", MBConst.MBLURB_REGISTER_URL);
        assertTrue(MBConst.IS_LOGGED_IN);
        assertEquals("token-1", MBConst.ACCESS_TOKEN);
        assertEquals("reader@example.com:", MBConst.MB_USERNAME_PASSWORD);

        // Keeping "-1" as the token makes the next onCreate leave IS_LOGGED_IN false, so "-1"
        // works as the no-token value.
        MBConst.ACCESS_TOKEN = "-1";
        MBlurbUtils.updateAccessToken();
        app.onCreate();
        assertFalse(MBConst.IS_LOGGED_IN);
    }
}

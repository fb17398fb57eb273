/*
 * Drives sign-in, the two account settings screens, the about screen and the log report through
 * Robolectric. Each test runs against a local SocialServer started for it, and results are checked
 * both on the screens and in the server's profile records. Login state lives in static fields of
 * MBConst and PapyrusConst, so setUp resets the login flag and some tests clear the token or
 * display name themselves before building a screen. Screens fetch data in background work, so
 * every check that depends on a fetch polls with waitFor instead of asserting at once. Helpers
 * sign in directly through MBlurbUtils, open a screen and wait for its loader, rename through the
 * settings dialog, and read a text view.
 */
package net.dravafen.papertrell.sociallayer;

import static net.dravafen.papertrell.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import net.dravafen.papertrell.AppTestSupport;
import net.dravafen.papertrell.analytics.GoogleAnalyticsTracking;
import net.dravafen.papertrell.analytics.GoogleTagManager;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.bookshelf.CustomBookShelfUtils;
import net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.ServerSettings;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialServer;

/**
 * Sign-in and the account settings screens against the service stand-in. The screens give their
 * views new ids in init(): 2 sign out, 3 terms (the report toggle in SocialNetworkSettings),
 * 4 privacy, 5 send, 6 clear, 7 server settings, 9 delete; 0xFF0022 the dialog's Done.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SocialServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test keeps the accounts a test creates, renames or deletes from
        // reaching the next test. tearDown stops it.
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Static flags keep their values between tests in the same run, so they are set again
        // here. Analytics must be on for the opt-in test to see its logged hit.
        PapyrusConst.ENABLE_GOOGLE_ANALYTICS = true;
        MBConst.IS_LOGGED_IN = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in without any screen by passing the address for both of the first two arguments.
     * Afterwards MBConst.ACCESS_TOKEN holds the token that profile() uses.
     */
    private void signIn(String user) {
        MBlurbUtils.registerAndSetAccessToken(app, user, user, "device", "", "", false, null);
    }

    /**
     * Asks the server for the profile of the current MBConst.ACCESS_TOKEN and returns one node's
     * text. For example, after rename(screen, "Bob") succeeds, profile("DisplayName") gives "Bob".
     */
    private String profile(String node) {
        return XMLUtils.getDocNodeValue(SocialLayer.getUserProfileDetails(MBConst.ACCESS_TOKEN), new String[]{node}, true)[0];
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /**
     * setup runs create through resume. The wait for R.id.pdloader to be GONE marks the screen's
     * initial fetch as done, so callers can read its views.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.pdloader).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Taps the display name, fills the name field of the newest alert dialog and presses its Done
     * view. The dialog is returned so a caller can check whether it closed; it stays open for a
     * blank name.
     */
    private AlertDialog rename(Activity screen, String name) {
        screen.findViewById(R.id.tvSettingsDisplayName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etDisplayName)).setText(name);
        dialog.findViewById(0xFF0022).performClick();
        return dialog;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void signInRegistersKeepsTheTokenAndGoesOn() {
        Bundle extras = new Bundle();
        // Tells the login screen which activity to start once registration succeeds. The end of
        // the test checks that this is the activity the finished screen started.
        extras.putString("startActivityOnSuccess", BookStoreActivity.class.getName());
        Activity launcher = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        CustomBookShelfUtils.showLoginScreen(launcher, extras);
        // The register screen is built from the intent the launcher fired, so it receives the
        // extras set above.
        BookShelfRegister register = Robolectric.buildActivity(BookShelfRegister.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.etUserName)).setText("ann@mail.example");
        register.findViewById(R.id.btnRegister).performClick();
        // The confirmation dialog's positive button sends the registration. The screen finishes
        // only after the server answers, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
        assertEquals(BookStoreActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Clearing the in-memory login first proves that mbIsUserLoggedIn reads the saved sign-in,
        // not MBConst.
        MBConst.IS_LOGGED_IN = false;
        MBConst.ACCESS_TOKEN = "-1";
        assertTrue(MBlurbUtils.mbIsUserLoggedIn(app));
        assertEquals("ann@mail.example", profile("UserName"));
    }

    @Test
    public void settingsShowTheProfileAndRename() {
        signIn("bo@mail.example");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        assertEquals("bo", text(screen, R.id.tvSettingsDisplayName));
        assertEquals("bo@mail.example", text(screen, R.id.tvSettingsEmail));
        rename(screen, "Bob");
        // The rename is applied after the server answers, so the test waits for the label before
        // checking the server's record.
        waitFor(() -> text(screen, R.id.tvSettingsDisplayName).equals("Bob"));
        assertEquals("Bob", profile("DisplayName"));
    }

    @Test
    public void signOutShowsFromTheLaunchersSettings() {
        signIn("cy@mail.example");
        // Settings are opened from the launcher's settings button, with the intent it started;
        // there the sign-out view, id 2, must be visible.
        Activity launcher = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        launcher.findViewById(R.id.btnSettings).performClick();
        Activity screen = open(BookShelfSocialNetworkSettings.class, shadowOf(launcher).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(2).getVisibility());
        // One tap finishes the screen with RESULT_OK and clears the flag, the display name and the
        // saved sign-in, with no confirmation step.
        screen.findViewById(2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertFalse(MBConst.IS_LOGGED_IN);
        assertEquals("", MBConst.MB_DISPLAY_NAME);
        assertFalse(MBlurbUtils.mbIsUserLoggedIn(app));
    }

    @Test
    public void deleteAccountWithTheRightPasswordRestartsTheApp() {
        signIn("dee@mail.example");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        // The delete dialog is confirmed with its password field left as the screen filled it, and
        // the deletion succeeds for an account made by signIn.
        screen.findViewById(9).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // The restart is started from the application rather than the screen, so the wait polls
        // the application's started activities.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(BookStoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MBlurbUtils.mbIsUserLoggedIn(app));
        // The server answers "No such user" in the Message node once the account is gone.
        assertEquals("No such user", XMLUtils.getDocNodeValue(SocialLayer.getProfileDetails("dee@mail.example"), new String[]{"Message"}, true)[0]);
    }

    @Test
    public void termsAndPrivacyComeFromTheAboutContent() {
        // Terms and privacy need no sign-in, so this screen is opened without one.
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        String[] starts = {"Terms & Conditions:", "Privacy Policy:"};
        for (int i = 0; i < 2; i++) {
            // 3 + i taps terms first, then privacy. Each opens AboutActivity, built here from the
            // intent the tap started.
            screen.findViewById(3 + i).performClick();
            Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // The text is the first child of the first child of the content view, following
            // AboutActivity's layout.
            TextView content = (TextView) ((ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // Waits until the please-wait placeholder is replaced by the fetched text.
            waitFor(() -> !content.getText().toString().equals(app.getString(R.string.str_please_wait)));
            assertTrue(content.getText().toString(), content.getText().toString().startsWith(starts[i]));
        }
    }

    @Test
    public void reportIsLoggedZippedMailedAndCleared() throws Exception {
        File external = Environment.getExternalStorageDirectory();
        // A log left by an earlier run would let the exists check pass even if the toggle did not
        // create the file.
        new File(external, "TrellLog.txt").delete();
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        // Turning the log on creates TrellLog.txt on external storage and shows the report layout.
        screen.findViewById(R.id.toggleCustomLog).performClick();
        assertTrue(new File(external, "TrellLog.txt").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reportLayout).getVisibility());
        screen.findViewById(5).performClick();
        // Send builds the zip in the background, and the mail intent is started only after that.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The stream extra points at TrellLog.zip. The zip holds the log, then a database backup,
        // in that order.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("TrellLog.zip"));
        ArrayList<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(external, "TrellLog.zip"))) {
            Collections.list(zip.entries()).forEach(e -> names.add(e.getName()));
        }
        assertEquals("[TrellLog.txt, PapyrusDb_backup.db]", names.toString());
        // Clear deletes both the log and the zip and hides the report layout again.
        screen.findViewById(6).performClick();
        assertFalse(new File(external, "TrellLog.txt").exists() || new File(external, "TrellLog.zip").exists());
        assertEquals(View.GONE, screen.findViewById(R.id.reportLayout).getVisibility());
    }

    @Test
    public void thirdVolumeKeyPressShowsServerSettings() {
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        View button = screen.findViewById(7);
        // The button is checked to be INVISIBLE before each of the three presses, so it must
        // appear on the third press and not sooner.
        for (int press = 0; press < 3; press++) {
            assertEquals(View.INVISIBLE, button.getVisibility());
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(ServerSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsOptInIsLoggedAndKept() {
        // The saved choice starts at false, so a single tap turns tracking on.
        Utils.saveDetails(app, "googleUserTracking", "false");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        screen.findViewById(R.id.toggleAnalytics).performClick();
        assertTrue(PapyrusConst.GOOGLE_SET_USER_TRACKING);
        assertTrue(GoogleAnalyticsTracking.lastHit.contains("ENABLED GOOGLE USER TRACKING"));
        assertEquals("ENABLED GOOGLE USER TRACKING", GoogleTagManager.lastEvent);
        // With the static flag reset, the checked toggle on the newly opened screen can only come
        // from the saved "googleUserTracking" detail.
        PapyrusConst.GOOGLE_SET_USER_TRACKING = false;
        assertTrue(((ToggleButton) open(BookShelfSocialNetworkSettings.class).findViewById(R.id.toggleAnalytics)).isChecked());
    }

    @Test
    public void socialNetworkSettingsFetchRenameToggleAndSignOut() {
        signIn("ivy@mail.example");
        // Clearing the cached display name makes SocialNetworkSettings fetch it from the server,
        // hence the wait for "ivy".
        MBConst.MB_DISPLAY_NAME = "";
        SocialNetworkSettings screen = Robolectric.buildActivity(SocialNetworkSettings.class).setup().get();
        waitFor(() -> text(screen, R.id.tvSettingsDisplayName).equals("ivy"));
        assertEquals("ivy@mail.example", text(screen, R.id.tvSettingsEmail));
        rename(screen, "Ivy Lee");
        waitFor(() -> text(screen, R.id.tvSettingsDisplayName).equals("Ivy Lee"));
        assertEquals("Ivy Lee", profile("DisplayName"));
        View report = screen.findViewById(R.id.reportLayout);
        // On this screen, two taps on id 3 first show and then hide reportLayout.
        screen.findViewById(3).performClick();
        assertEquals(View.VISIBLE, report.getVisibility());
        screen.findViewById(3).performClick();
        assertEquals(View.GONE, report.getVisibility());
        screen.findViewById(2).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(MBlurbUtils.mbIsUserLoggedIn(app));
    }

    // Rules and error paths of registration and the account screens.

    @Test
    public void emptyUserNameIsRefused() {
        // Built without an intent. Tapping register with the name field empty only shows the
        // enter-user-name toast and opens no confirmation dialog.
        BookShelfRegister register = Robolectric.buildActivity(BookShelfRegister.class).setup().get();
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(app.getString(R.string.str_enter_user_name), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void renameToTheSameNameInOtherCaseOrBlankSendsNothing() {
        signIn("eve@mail.example");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        // "EVE" differs from "eve" only in case, so the dialog closes without a request. A blank
        // name keeps the dialog open. Either way the server still has "eve".
        assertFalse(rename(screen, "EVE").isShowing());
        assertTrue(rename(screen, "   ").isShowing());
        assertEquals("eve", profile("DisplayName"));
    }

    @Test
    public void renameThatTheServerRefusesKeepsTheNameAndShowsWhy() {
        signIn("cy@mail.example");
        Activity[] screens = {open(BookShelfSocialNetworkSettings.class), Robolectric.buildActivity(SocialNetworkSettings.class).setup().get()};
        // The server rejects this token. Each screen must show its message as a toast and keep
        // "cy" on the label.
        MBConst.ACCESS_TOKEN = "expired";
        for (Activity screen : screens) {
            // Resetting toasts keeps the wait for the second screen from matching the toast left
            // by the first.
            ShadowToast.reset();
            rename(screen, "Cyd");
            waitFor(() -> "Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("cy", text(screen, R.id.tvSettingsDisplayName));
        }
    }

    @Test
    public void offlineSignOutIsRefused() {
        signIn("fay@mail.example");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        // With no active network, sign-out is refused with the no-network toast; the screen stays
        // open and the sign-in is kept.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(2).performClick();
        assertEquals(app.getString(R.string.str_no_network_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(MBlurbUtils.mbIsUserLoggedIn(app));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndKeepsTheAccount() {
        signIn("gus@mail.example");
        BookShelfSocialNetworkSettings screen = open(BookShelfSocialNetworkSettings.class);
        screen.findViewById(9).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etPassword)).setText("guess");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        waitFor(() -> "The password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("gus@mail.example", profile("UserName"));
    }

    @Test
    public void recreatedSettingsScreensCloseCleanly() {
        for (Class<? extends Activity> screen : new Class[]{BookShelfSocialNetworkSettings.class, SocialNetworkSettings.class}) {
            // The screens are created from a saved-state bundle and destroyed without ever
            // resuming. isFinishing is true only if the screen called finish itself.
            assertTrue(Robolectric.buildActivity(screen).create(new Bundle()).start().stop().destroy().get().isFinishing());
        }
    }
}

/*
 * Checks that each of the three buttons on BookStoreActivity starts its expected screen, and that
 * the Info screen names the app and its version. Started activities are read from the launcher's
 * shadow in the order they were started.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import net.dravafen.papertrell.bookshelf.BookStoreActivity;
import net.dravafen.papertrell.papertrellbookshelf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensSubscriptionSettingsAndInfo() {
        Activity launcher = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        // View ids are stored as strings so that one String[][] can pair each button with the
        // class it should open; they are parsed back when clicked.
        String[][] buttons = {
                {String.valueOf(R.id.btnSubscription), "net.dravafen.papertrell.bookshelf.SubscriptionActivity"},
                {String.valueOf(R.id.btnSettings), "net.dravafen.papertrell.sociallayer.BookShelfSocialNetworkSettings"},
                {String.valueOf(R.id.btnInfo), Info.class.getName()}};
        for (String[] button : buttons) {
            launcher.findViewById(Integer.parseInt(button[0])).performClick();
            // getNextStartedActivity consumes each started intent, so each button is matched to
            // its own start.
            assertEquals(button[1], shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void infoNamesTheAppAndItsVersion() {
        Activity info = Robolectric.buildActivity(Info.class).setup().get();
        String text = ((TextView) info.findViewById(R.id.tvInfo)).getText().toString();
        // The text is passed as the assertion message so a failure shows what the screen actually
        // said.
        assertTrue(text, text.contains("Book Shelf") && text.contains(BuildConfig.VERSION_NAME));
    }
}

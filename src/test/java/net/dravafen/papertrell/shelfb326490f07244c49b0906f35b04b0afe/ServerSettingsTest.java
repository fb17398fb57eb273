/*
 * Tests the ServerSettings list, which highlights the server currently in use and, when another is
 * picked, applies it and closes. open() builds the activity, returns it through a one-element
 * array and populates the list rows through its shadow. background() reads a row's colour. Picking
 * a different server sets the static service URLs, saves them and returns RESULT_OK (-1); picking
 * the active one returns 0 and changes nothing.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListView;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    /**
     * The ARGB colour expected behind the row of the server in use.
     */
    private static final int ACTIVE = 0xFFFFA500;

    /**
     * The array carries the activity out alongside the shadow; populateItems makes the rows exist
     * as children for getChildAt.
     */
    private ShadowListView open(ServerSettings[] screen) {
        screen[0] = Robolectric.buildActivity(ServerSettings.class).setup().get();
        ListView list = screen[0].findViewById(R.id.list);
        ShadowListView shadow = shadowOf(list);
        shadow.populateItems();
        return shadow;
    }

    private static int background(View row) {
        // Returns 0 when a row's background is not a plain colour drawable.
        return row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : 0;
    }

    @Test
    public void theActiveServerIsHighlightedAndPickingAnotherSavesAndAppliesIt() {
        // Setting the static URL first decides which row counts as active, here row 0, "Live".
        PapyrusConst.WEBSERVICE_URL = "http://api.vendor.example/Applications/";
        ServerSettings[] screen = new ServerSettings[1];
        ShadowListView shadow = open(screen);
        ListView list = screen[0].findViewById(R.id.list);
        assertEquals("Live", ((TextView) list.getChildAt(0).findViewById(R.id.txtservername)).getText().toString());
        assertEquals(ACTIVE, background(list.getChildAt(0)));
        assertNotEquals(ACTIVE, background(list.getChildAt(1)));

        // Row 1 is another server, so the click applies it, saves it and finishes with RESULT_OK.
        shadow.performItemClick(1);

        assertTrue(screen[0].isFinishing());
        assertEquals(-1, shadowOf(screen[0]).getResultCode());
        String staging = "http://stagingapi.vendor.example/Applications/";
        assertEquals(staging, PapyrusConst.WEBSERVICE_URL);
        assertEquals("http://stagingmblurb.vendor.example:81/", MBConst.MBLURB_WEBSERVICE_URL);
        assertEquals(staging, Utils.getDetails(screen[0], "server", ""));
        assertEquals("http://stagingmblurb.vendor.example:81/", Utils.getDetails(screen[0], "mblurbRegister", ""));
    }

    @Test
    public void pickingTheActiveServerChangesNothing() {
        PapyrusConst.WEBSERVICE_URL = "http://api.vendor.example/Applications/";
        ServerSettings[] screen = new ServerSettings[1];
        ShadowListView shadow = open(screen);
        // A sentinel value that would be overwritten if the click saved anything.
        Utils.saveDetails(screen[0], "server", "saved before");
        shadow.performItemClick(0);

        assertTrue(screen[0].isFinishing());
        // Result code 0 is RESULT_CANCELED, and the saved value and the static URL both keep their
        // earlier values.
        assertEquals(0, shadowOf(screen[0]).getResultCode());
        assertEquals("saved before", Utils.getDetails(screen[0], "server", ""));
        assertEquals("http://api.vendor.example/Applications/", PapyrusConst.WEBSERVICE_URL);
    }
}

/*
 * Robolectric tests of SubscriptionActivity, run against a local SocialServer that is started
 * before each test and stopped after it. The TestStore billing class is reset to own nothing, and
 * each test then grants the SKUs it needs. Helpers sign a user in, switch the reported network
 * between the captured connection and none, and open a fresh activity. rows() waits for the
 * asynchronously filled offer list to reach an expected size and lays it out so that its row views
 * exist. The tests cover stored and offline status, prices, the about dialog and its cache,
 * buying, restoring, time-zone dates and purchases the server missed.
 */
package net.dravafen.papertrell.bookshelf;

import static net.dravafen.papertrell.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.dravafen.papertrell.AppTestSupport;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.sociallayer.BookShelfRegister;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    /**
     * Tests append the period in months to this prefix; for example SKU + 3 ends in "subs3", and
     * owning it yields " 3 month(s) " on the active panel.
     */
    private static final String SKU = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.subs";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
    /**
     * Captured once when the test is built, so online(true) can put the same connection back after
     * online(false) cleared it.
     */
    private final NetworkInfo connected = network.getActiveNetworkInfo();
    private SocialServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Static fields outlive a single test, so the token is reset before every test.
        MBConst.ACCESS_TOKEN = "-1";
        // Called with no SKUs, so the store starts each test owning nothing; the restore test
        // relies on this when it first expects "No subscriptions found".
        TestStore.own();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String user) {
        // Only the user name varies; the device name and password are fixed, and the remaining
        // fields are empty or false.
        MBlurbUtils.registerAndSetAccessToken(app, "", user, "device", "pw", "", false, "");
    }

    private void online(boolean online) {
        // Robolectric reports no active network when the info is null, which the activity treats
        // as offline.
        shadowOf(network).setActiveNetworkInfo(online ? connected : null);
    }

    private static SubscriptionActivity open() {
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    private static boolean isActive(SubscriptionActivity activity) {
        return activity.findViewById(R.id.rlActiveSubs).getVisibility() == View.VISIBLE;
    }

    private static View active(SubscriptionActivity activity) {
        waitFor(() -> isActive(activity));
        return activity.findViewById(R.id.rlActiveSubs);
    }

    /** The offer rows, once there are that many. */
    private static ViewGroup rows(SubscriptionActivity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.rvContent);
        // The adapter is filled asynchronously, so the check waits for both the adapter and the
        // exact row count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // RecyclerView creates child views only on layout, so the list gets a fixed 1080 by 4000
        // box before any getChildAt call.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View button(SubscriptionActivity activity, int row) {
        // Always expects the full four offers; by the order checked in the offers test, row 0 is
        // the 1-month offer and row 1 the 3-month offer.
        return rows(activity, 4).getChildAt(row).findViewById(R.id.btnSubscribe);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        // Only the most recent toast is compared, so callers wait for the text they expect to
        // become the latest.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String shown(LocalDate date) {
        // The date pattern the active panel is expected to show, with the weekday and month
        // abbreviated.
        return DateTimeFormatter.ofPattern("EEE dd MMM yyyy").format(date);
    }

    @Test
    public void statusIsVerifiedStoredAndShownOffline() {
        signIn("status@example.com");
        SubscriptionActivity inactive = open();
        rows(inactive, 4);
        assertEquals(View.GONE, inactive.findViewById(R.id.rlActiveSubs).getVisibility());

        online(false);
        SubscriptionActivity offline = open();
        View retry = offline.getWindow().getDecorView();
        waitFor(() -> retry.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("No internet connection!", text(retry, com.google.android.material.R.id.snackbar_text));
        online(true);
        retry.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        rows(offline, 4);

        SocialLayer.saveSubscriptionPurchaseInfo("<SubscribedPeriod>3</SubscribedPeriod>", MBConst.ACCESS_TOKEN);
        View active = active(open());
        LocalDate today = LocalDate.now();
        LocalDate end = today.plusMonths(3);
        // Days left is the calendar distance from today to the same day three months on, so it
        // changes with the lengths of the months crossed.
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, end)), text(active, R.id.tvDays));
        assertEquals("Expires on " + shown(end), text(active, R.id.tvExpiresOn));
        assertEquals("You've successfully subscribed for 3 month(s) starting from " + shown(today), text(active, R.id.tvDescription));
        BookShelf row = new BookShelfViewModel(app).getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
        // The stored expiry uses MM/dd/yyyy, unlike the weekday pattern shown on screen.
        String stored = DateTimeFormatter.ofPattern("MM/dd/yyyy").format(end);
        assertEquals(1, row.getSubscriptionStatus());
        assertEquals(stored, row.getSubscriptionExpiryDate());
        assertEquals(1, SharedPref.getSubscriptionStatusPref(app));
        assertEquals(stored, SharedPref.getSubscriptionExpiryDatePref(app));

        online(false);
        // No network at this point, so the expiry can come only from what the previous open
        // stored.
        assertEquals("Expires on " + shown(end), text(active(open()), R.id.tvExpiresOn));
    }

    @Test
    public void offersShowEachPeriodWithTheStorePriceOnItsButton() {
        ViewGroup rows = rows(open(), 4);
        // Row order is 1, 3, 6 and 12 months, and each button label must equal the price TestStore
        // reports for that SKU.
        String[][] offers = {{"1 month", "₹99.00"}, {"3 months", "₹249.00"}, {"6 months", "₹449.00"}, {"1 year", "₹899.00"}};
        for (int i = 0; i < offers.length; i++) {
            assertEquals(offers[i][0], text(rows.getChildAt(i), R.id.tvSubsType));
            assertEquals(offers[i][1], text(rows.getChildAt(i), R.id.btnSubscribe));
        }
    }

    @Test
    public void aboutSubscriptionsOpensADialogThatBackClosesBeforeTheScreen() {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.aboutSubscriptions).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(app.getString(R.string.str_about_subscriptions_text), ((TextView) ((ViewGroup) dialog.getView()).getChildAt(1)).getText().toString());

        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutContentIsFetchedAndCached() throws IOException {
        open();
        // The fetched file is written to About.xml in the bookshelf base directory.
        File cached = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY, "About.xml");
        byte[] served = SocialServer.class.getResourceAsStream("About.xml").readAllBytes();
        // Waiting for the length to match the served resource means the download has finished
        // before the contents are compared.
        waitFor(() -> cached.length() == served.length);
        assertEquals(new String(served), new String(Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void subscribeSignsInFirstThenBuysThroughTheStore() throws Exception {
        SubscriptionActivity activity = open();
        button(activity, 1).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookShelfRegister.class.getName(), signIn.getComponent().getClassName());
        assertEquals(SubscriptionActivity.class.getCanonicalName(), signIn.getBundleExtra("bundleExtras").getString("startActivityOnSuccess"));

        signIn("buyer@example.com");
        button(activity, 1).performClick();
        View restore = activity.findViewById(R.id.llRestoreSubs);
        waitFor(() -> toasted(app.getString(R.string.str_purchase_failed)) && restore.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rlActiveSubs).getVisibility());

        TestStore.own(SKU + 3);
        button(activity, 1).performClick();
        // An empty pending entry for the SKU means the server accepted the purchase, so the store
        // acknowledgement is checked after it.
        waitFor(() -> PendingPurchases.getStoreData(app, SKU + 3).isEmpty() && isActive(activity));
        assertTrue(TestStore.isAcknowledged(SKU + 3));
        assertTrue(text(active(activity), R.id.tvDescription).contains(" 3 month(s) "));
    }

    @Test
    public void restorePushesTheStoresPurchasesToTheServer() throws Exception {
        signIn("restore@example.com");
        SubscriptionActivity activity = open();
        rows(activity, 4);
        activity.findViewById(R.id.btnRestoreSubs).performClick();
        waitFor(() -> toasted("No subscriptions found"));

        TestStore.own(SKU + 12);
        activity.findViewById(R.id.btnRestoreSubs).performClick();
        waitFor(() -> toasted("Successfully restored."));
        assertTrue(text(active(activity), R.id.tvDescription).contains(" 12 month(s) "));
        assertTrue(TestStore.isAcknowledged(SKU + 12));
    }

    @Test
    public void daysLeftAndExpiryKeepTheServersDatesWestOfUtcAndOverADaylightSavingChange() {
        TimeZone saved = TimeZone.getDefault();
        // Today is taken at the same -5 offset as the zone, so it matches the device's local date.
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(-5));
        LocalDate summer = today.plusDays(10);
        LocalDate winter = today.plusDays(200);
        // SimpleTimeZone months count from 0 and getMonthValue from 1, hence the minus one. A
        // day-of-week of 0 makes the day an exact day of the month, and 7200000 ms puts both
        // changes at 02:00.
        TimeZone.setDefault(new SimpleTimeZone(-5 * 3600000, "GMT-05:00", summer.getMonthValue() - 1, summer.getDayOfMonth(), 0,
                7200000, winter.getMonthValue() - 1, winter.getDayOfMonth(), 0, 7200000));
        try {
            signIn("zone@example.com");
            SocialLayer.saveSubscriptionPurchaseInfo("<SubscribedPeriod>1</SubscribedPeriod>", MBConst.ACCESS_TOKEN);
            View active = active(open());
            LocalDate end = today.plusMonths(1);
            assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, end)), text(active, R.id.tvDays));
            assertEquals("Expires on " + shown(end), text(active, R.id.tvExpiresOn));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void inrReferencePriceIsStruckThroughWithItsDiscountAndUnpricedOffersAreLeftOut() throws Exception {
        TestStore.unpriced(SKU + 6, () -> {
            ViewGroup rows = rows(open(), 3);
            assertEquals("1 year", text(rows.getChildAt(2), R.id.tvSubsType));
            TextView month = rows.getChildAt(0).findViewById(R.id.tvSubsPrice);
            TextView months = rows.getChildAt(1).findViewById(R.id.tvSubsPrice);
            assertEquals("₹ 99", month.getText().toString());
            assertEquals("", text(rows.getChildAt(0), R.id.tvDiscount));
            assertEquals(0, month.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            assertEquals("₹ 297", months.getText().toString());
            assertEquals("16% OFF", text(rows.getChildAt(1), R.id.tvDiscount));
            assertTrue((months.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        });
    }

    @Test
    public void aPurchaseTheServerMissedStaysPendingAndUnacknowledgedUntilTheNextSubscribe() throws Exception {
        signIn("pending@example.com");
        SubscriptionActivity activity = open();
        rows(activity, 4);
        TestStore.own(SKU + 1);
        // The real address is kept so it can be put back before the second click.
        String service = PapyrusConst.WEBSERVICE_URL;
        PapyrusConst.WEBSERVICE_URL = "http://127.0.0.1:9/Applications/";
        button(activity, 0).performClick();
        waitFor(() -> toasted(app.getString(R.string.str_purchase_not_saved)));
        assertTrue(PendingPurchases.getStoreData(app, SKU + 1).contains("<SubscribedPeriod>1</SubscribedPeriod>"));
        assertFalse(TestStore.isAcknowledged(SKU + 1));

        PapyrusConst.WEBSERVICE_URL = service;
        button(activity, 0).performClick();
        waitFor(() -> PendingPurchases.getStoreData(app, SKU + 1).isEmpty() && isActive(activity));
        assertTrue(TestStore.isAcknowledged(SKU + 1));
    }
}

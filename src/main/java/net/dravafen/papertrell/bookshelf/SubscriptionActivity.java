/*
 * Shows the user's bookshelf subscription: either the active plan with days left and its expiry,
 * or the purchasable offers with a restore button. On creation, one background task asks the
 * server for the subscription state and stores it in the bookshelf database row and in shared
 * preferences. When it finishes, it reads that stored state back to choose the panel. A second
 * task loads the about content from a disk cache and the network. When the subscription is
 * inactive, a further task fills the offer list that the adapter shows. Purchases and restores
 * store an XML record as pending before uploading it, and delete it only after a successful push
 * and acknowledgement.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.librarydb.BookShelf;
import net.dravafen.papertrell.customviews.PButton;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.StaticDialogFragment;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.inapp.common.IProductInfo;
import net.dravafen.papertrell.inapp.common.InAppPurchase;
import net.dravafen.papertrell.inapp.common.InAppPurchaseResult;
import net.dravafen.papertrell.inapp.common.ProductInfo;
import net.dravafen.papertrell.papertrellbookshelf.R;
import net.dravafen.papertrell.purchase.InAppProductIds;
import net.dravafen.papertrell.purchase.PendingPurchases;
import net.dravafen.papertrell.purchase.ProductPriceHandler;
import net.dravafen.papertrell.purchase.PurchaseHandler;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.MBlurbUtils;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.Callback;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Encoder;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout swaps between rlActiveSubs and rlInactiveSubs, and the choice comes from persisted
 * state, not from the last server reply, so the cached row or preferences still decide it when
 * offline.
 */
public class SubscriptionActivity extends PapyrusBaseLibraryActivity {
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Status codes written to the bookshelf row and to shared preferences; isSubscriptionActive
     * compares them as strings, so a stored 1 is matched as "1".
     */
    public static int SUBSCRIPTION_STATUS_ACTIVE = 1;
    public static int SUBSCRIPTION_STATUS_INACTIVE = 0;
    private FrameLayout flTopBar;
    private ImageView ivHeaderBG;
    private ImageView ivBack;
    private PTextView tvHeader;
    private Context mContext;
    private ImageView ivBG;
    private ImageView ivbackground;

    LinearLayout llRestoreSubs;

    RelativeLayout rlparentlayout;
    private RelativeLayout rlActiveSubsLayout;
    private RelativeLayout rlInactiveSubsLayout;

    private PTextView tvDescription;
    private PTextView tvDays;
    private PTextView tvDaysLeft;
    private PTextView tvExpiresOn;
    private RecyclerView rvContent;
    private FrameLayout fltopContent;
    private PTextView tvSetheadertxt;
    private PTextView tvSetsubheadertxt;
    private ImageView ivbackgroundoverlay;

    private PTextView aboutSubscriptions;
    private SharedPreferences subsSharedPref;

    /**
     * Offer rows filled by GetSubscriptionProductInfoAsync; the adapter holds this same list
     * object, so additions show once the adapter is notified.
     */
    private ArrayList<SubscriptionMenuList> subMenuList = new ArrayList<SubscriptionMenuList>();

    private ArrayList<String> arrProdIds = new ArrayList<String>();

    private ListItemAdapter listItemAdapter = null;
    /**
     * Set only when a reply has ACTIVE status, but written into the bookshelf row by
     * insertOrUpdateDB on every call, so an INACTIVE reply keeps the earlier dates, or empty
     * strings if none were received in this activity.
     */
    private String startDate = "";
    private String endDate = "";

    ProgressDialog progressDialog;
    RestoreAsync restoreAsync;

    ArrayList<String> titlesList = new ArrayList<>();

    String status = "";
    PButton btnRestoreSubs;
    String statusCode = "";
    String message = "";
    private String bannerBgPath = "";
    private String bannerTextHeader = "";
    private String bannerTextSubHeader = "";
    /**
     * Overwritten as a side effect of each isSubscriptionActive call.
     */
    private String subscriptionStatus = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        mContext = this;
        Utils.setHardWareFlags(this.getWindow());
        DisplayUtils.setScreenConfiguration(this);
        setContentView(R.layout.subscription_layout);
        DisplayUtils.setCurrentScreenDimension(mContext);

        init();
        configUI();
        setUI();

        // On the thread pool the two tasks can run at the same time; the other branch starts them
        // with plain execute().
        if (Utils.doExecuteOnExecutor()) {
            new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new VerifyUserSubscriptionAsync().execute();
        }

        if (Utils.doExecuteOnExecutor()) {
            new GetBackgroundDetailsAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetBackgroundDetailsAsync().execute();
        }


    }

    /**
     * Binds views and click handlers; the active panel and the restore row start hidden so neither
     * shows before verification decides.
     */
    public void init() {
        subsSharedPref = getApplicationContext().getSharedPreferences(
                "SubscriptionSharedPref", Context.MODE_PRIVATE);
        ivHeaderBG = findViewById(R.id.ivheaderbg);
        ivBG = findViewById(R.id.ivbg);
        ivbackground = findViewById(R.id.ivbackground);
        rlparentlayout = findViewById(R.id.rlparentlayout);

        rlActiveSubsLayout = findViewById(R.id.rlActiveSubs);
        rlInactiveSubsLayout = findViewById(R.id.rlInactiveSubs);
        rlActiveSubsLayout.setVisibility(View.GONE);

        tvDescription = findViewById(R.id.tvDescription);
        tvDays = findViewById(R.id.tvDays);
        tvDaysLeft = findViewById(R.id.tvDaysLeft);
        tvExpiresOn = findViewById(R.id.tvExpiresOn);
        rvContent = findViewById(R.id.rvContent);
        tvHeader = findViewById(R.id.tvheadertext);
        tvHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
        flTopBar = findViewById(R.id.fltopbar);
        ivBack = findViewById(R.id.ivheaderback);
        llRestoreSubs = findViewById(R.id.llRestoreSubs);
        llRestoreSubs.setVisibility(View.GONE);
        aboutSubscriptions = findViewById(R.id.aboutSubscriptions);
        aboutSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutSubscriptions();
            }
        });

        btnRestoreSubs = findViewById(R.id.btnRestoreSubs);
        btnRestoreSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore needs a logged-in user; otherwise the login screen opens with this
                // activity's class name under startActivityOnSuccess. With a login, restore starts
                // only when checkNetworkAndShowToast returns true.
                if (!MBlurbUtils.mbIsUserLoggedIn(mContext)) {

                    Bundle bundle = new Bundle();
                    bundle.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
                    CustomBookShelfUtils.showLoginScreen(mContext, bundle);
                } else {
                    if (Utils.checkNetworkAndShowToast(mContext, true)) {
                        startRestore();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards every return to the foreground to the purchase singleton.
        InAppPurchase.getInstance().onResumeInApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase library handles the result first; the verification started afterwards
        // refreshes the panel with what the server now reports.
        InAppPurchase.getInstance().handleActivityResult(requestCode, resultCode, data);
        resetSubscriptionView();
    }

    /**
     * Reads the status of the PapyrusConst.BOOK_SHELF_ID row as a string, such as "1" for active.
     * Returns an empty string when the row is missing or the lookup throws, which
     * isSubscriptionActive treats as a cue to fall back to shared preferences.
     */
    private String getSubscriptionStatus(String bookShelfId) {
        Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus");
        String subscriptionStatus = "";
        try {
            Utils.Logv("Subscription_check", "Subscription_check_getSubscriptionStatus_try");
            BookShelf bookshelf = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookshelf != null) {
                Utils.Logv("Subscription_check", "Subscription_check_moveToFirst_if");
                subscriptionStatus = String.valueOf(bookshelf.getSubscriptionStatus());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptionStatus;
    }

    /**
     * Returns the stored expiry text that setSubscriptionInfo later parses as MM/dd/yyyy. It is
     * empty when there is no row or the lookup throws, and callers then use the preference copy.
     */
    private String getSubscriptionExpiryDate(String bookShelfId) {
        String expiryDate = "";
        try {
            BookShelf bookshelf = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookshelf != null) {
                expiryDate = bookshelf.getSubscriptionExpiryDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiryDate;
    }

    /**
     * Same lookup as for the expiry date, for the start date; empty on a missing row or an
     * exception.
     */
    private String getSubscriptionStartDate(String bookShelfId) {
        String startDate = "";
        try {
            BookShelf bookshelf = bookShelfViewModel.getBookShelfByID(PapyrusConst.BOOK_SHELF_ID);
            if (bookshelf != null) {
                startDate = bookshelf.getSubscriptionStartDate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * Works out the banner height that keeps the image's aspect ratio at full screen width.
     * processparams holds height X width: with "600X1080" and SCREEN_WIDTH 720 the result is
     * 720*600/1080 = 400. Returns -1 when the query map is null or contains scaleimage, and 0 when
     * processparams is absent.
     */
    private int getImageHeight(String bannerImage) {

        Utils.Logv("bannerImage_subs", "bannerImage_subs_url " + bannerImage);
        String bgImageQryStrng = Utils.getQueryStringFromImageUri(bannerImage);
        Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);
        HashMap hMapBannerImage = Utils.getQueryStringMap(bgImageQryStrng);
        int calBannerImgHeight = 0;
        if (hMapBannerImage != null && !hMapBannerImage.containsKey("scaleimage")) {
            if (hMapBannerImage.containsKey("processparams")) {
                String bannerImageRatio = hMapBannerImage.get("processparams").toString();
                String bannerImageHeight = bannerImageRatio.substring(0, bannerImageRatio.indexOf("X"));
                String bannerImageWidth = bannerImageRatio.substring(bannerImageRatio.indexOf("X") + 1);
                // Only the width part is stripped of non-digits; the height part must already be a
                // plain number or parseInt throws.
                bannerImageWidth = bannerImageWidth.replaceAll("[^0-9]", "");
                int iBannerImageWidth = Integer.parseInt(bannerImageWidth);
                int iBannerImageHeight = Integer.parseInt(bannerImageHeight);
                // The multiplication happens before the integer division, so the result is
                // truncated only once.
                calBannerImgHeight = PapyrusConst.SCREEN_WIDTH
                        * iBannerImageHeight / iBannerImageWidth;

                Utils.Logv("bannerImage_subs", "bannerImage_subs_bgImageQryStrng " + bgImageQryStrng);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_hMapBannerImage " + hMapBannerImage);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageRatio :" + bannerImageRatio);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_bannerImageHeight :" + bannerImageHeight + "bannerImageWidth :" + bannerImageWidth);
                Utils.Logv("bannerImage_subs", "bannerImage_subs_calBannerImgHeight :" + calBannerImgHeight);
            }
        } else {
            calBannerImgHeight = -1;
        }
        return calBannerImgHeight;
    }

    /**
     * Turns the product's period code into an HTML label for the offer row: "1", "3" and "6"
     * become months and "12" becomes one year. Any other code returns null.
     */
    private String returnsubscriptionType(String productid) {
        String subscriptiontype = null;
        if (InAppProductIds.getsubPricetype(productid).equals("1")) {
            subscriptiontype = "1 <small>month</small>";
        } else if (InAppProductIds.getsubPricetype(productid).equals("3")) {
            subscriptiontype = "3 <small>months</small>";
        } else if (InAppProductIds.getsubPricetype(productid).equals("6")) {
            subscriptiontype = "6 <small>months</small>";
        } else if (InAppProductIds.getsubPricetype(productid).equals("12")) {
            subscriptiontype = "1 <small>year</small>";
        }
        return subscriptiontype;
    }

    /**
     * Asks the store for product information on every known subscription SKU, and the returned map
     * drives RestoreAsync. With no SKUs, no query is made and the user sees nothing.
     */
    private void startRestore() {
        ArrayList<String> subProductIds = new ArrayList<>();

        subProductIds.addAll(InAppProductIds.getAllSubscriptionProductSkuIds(mContext));
        if (!subProductIds.isEmpty())
            InAppPurchase.getInstance().getProductInfo(subProductIds, "subs", new IProductInfo() {
                @Override
                public void onProductInfoRecieved(HashMap<String, ProductInfo> productInfoHashMap) {
                    Log.d("RestoreScreen", "success");
                    // A null map skips RestoreAsync and its progress dialog and only shows a
                    // toast.
                    if (productInfoHashMap != null) {
                        restoreAsync = new RestoreAsync();
                        restoreAsync.execute(productInfoHashMap);
                    } else {
                        Utils.showToast(mContext, "No subscription found.");
                    }

                }

                @Override
                public void onError(String error) {
                    // A null error message is ignored without any feedback to the user.
                    if (error != null)
                        Utils.showToast(mContext, error);
                }
            });
    }

    /**
     * Appends a newdimension parameter of height X width to the URL. It is joined with & when the
     * URL already has a ? after its first character, and with ? otherwise. For "a.jpg", height 400
     * and width 720 the result is "a.jpg?newdimension=400X720".
     */
    private String getBannerImageUrl(String bannerImage, int calBannerImgHeight) {
        String str = "?";
        if (bannerImage.indexOf("?") > 0) {
            str = "&";
        }
        str = str + "newdimension=" + calBannerImgHeight + "X"
                + PapyrusConst.SCREEN_WIDTH;
        bannerImage = bannerImage + str;
        return bannerImage;
    }

    /**
     * Makes the same choice as VerifyUserSubscriptionAsync.onPostExecute, without its network
     * check or restore-row handling: an active subscription shows the dates, an inactive one
     * starts the offer list task.
     */
    private void setSubscriptionLayout() {
        if (isSubscriptionActive()) {
            String startDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
            String expiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);

            // An empty or "-1" value from the database means no usable date, so the preference
            // copy saved by insertOrUpdateDB is used instead.
            if (startDate.equalsIgnoreCase("") || startDate.equalsIgnoreCase("-1")) {
                startDate = SharedPref.getSubscriptionStartDatePref(mContext);
            }
            if (expiryDate.equalsIgnoreCase("") || expiryDate.equalsIgnoreCase("-1")) {
                expiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
            }
            rlActiveSubsLayout.setVisibility(View.VISIBLE);
            rlInactiveSubsLayout.setVisibility(View.GONE);
            setSubscriptionInfo(startDate, expiryDate);
        } else {
            rlActiveSubsLayout.setVisibility(View.GONE);
            rlInactiveSubsLayout.setVisibility(View.VISIBLE);
            if (Utils.doExecuteOnExecutor()) {
                new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetSubscriptionProductInfoAsync().execute();
            }
        }
    }

    /**
     * Fills the active panel. If the start date is present and the end date is later than the
     * start, it shows the days left and the length of the period in 30-day months. Otherwise it
     * shows 0 days and an expired message. An empty start date shows NOT SUBSCRIBED.
     */
    private void setSubscriptionInfo(String startDate, String endDate) {
        // Stored dates are MM/dd/yyyy and are read as UTC midnight. The display format uses UTC
        // too, so that the stored calendar dates show in every time zone.
        SimpleDateFormat sdfDBDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        sdfDBDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("EEE dd MMM yyyy");
        sdfDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startDateString = "";
        // These default to the current time, so a start date that fails to parse is shown as
        // today.
        Date dateEnd = new Date();
        Date dateStart = new Date();
        long longDateStart = 0;
        String statusText = "";

        if (!TextUtils.isEmpty(startDate)) {
            try {
                dateStart = sdfDBDateFormat.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            startDateString = sdfDateFormat.format(dateStart);
            longDateStart = dateStart.getTime();
            // an unparsable end date falls back to the start date
            dateEnd = dateStart;
            try {
                dateEnd = sdfDBDateFormat.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String endDateString = sdfDateFormat.format(dateEnd);
            long longDateEnd = dateEnd.getTime();

            if (longDateStart < longDateEnd) {
                // Days left are counted from today, not from the start date, by
                // getNumberOfDaysLeft.
                tvDays.setText(String
                        .valueOf(getNumberOfDaysLeft(endDate)));

                tvDaysLeft.setText("DAYS LEFT");
                tvExpiresOn.setText("Expires on " + sdfDateFormat.format(dateEnd));

                // The span is divided by 30 days and rounded: 90 days gives 3, and 365 days gives
                // 12.17, rounded to 12.
                statusText = "You've successfully subscribed for "
                        + Math.round((longDateEnd - longDateStart)
                        / (double) (30L * 24 * 3600 * 1000))
                        + " month(s) starting from <b>"
                        + startDateString + "</b>";
            } else {
                // An end date on or before the start date counts as expired, whatever today's date
                // is.
                tvDays.setText("0");
                tvDaysLeft.setText("DAYS LEFT");
                tvExpiresOn.setText("");
                String date = sdfDateFormat.format(dateEnd);
                statusText = "Your subscription expired on " + date;
            }

        } else {
            tvDays.setText("NOT");
            tvDaysLeft.setText("SUBSCRIBED");
            tvExpiresOn.setText("");
            statusText = "";
        }

        // Html.fromHtml renders the bold start date; an empty status clears the text.
        tvDescription.setText(Html.fromHtml(statusText));
    }

    /**
     * Parses the end date in the device's default time zone, unlike setSubscriptionInfo, which
     * uses UTC. It then sets both the end date and now to midnight before counting. An end date
     * five days away gives 5, today gives 0, and a past end date gives a negative number.
     */
    private int getNumberOfDaysLeft(String dateEnd) {
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());
        Date currentDate = calendar.getTime();
        Calendar endCalendar = new GregorianCalendar();
        Calendar currentCalendar = new GregorianCalendar();
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date endDate = null;
        try {
            endDate = formatter.parse(dateEnd);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        endCalendar.setTime(endDate);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        currentCalendar.setTime(currentDate);
        currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(Calendar.MINUTE, 0);
        currentCalendar.set(Calendar.SECOND, 0);
        currentCalendar.set(Calendar.MILLISECOND, 0);

        return daysBetween(currentCalendar.getTime(), endCalendar.getTime());

    }

    /**
     * Starts a fresh verification; called after a purchase result and after a restore so that the
     * panel matches the server.
     */
    public void resetSubscriptionView() {
        if (Utils.doExecuteOnExecutor()) {
            new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new VerifyUserSubscriptionAsync().execute();
        }
    }

    /**
     * Fetches the status with MBConst.ACCESS_TOKEN, stores it, and then picks the panel from the
     * stored state.
     */
    public class VerifyUserSubscriptionAsync extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String[] res = null;
            InputStream inputStream = null;

            // Offline, no request is made and res stays null; the stored state still drives
            // onPostExecute.
            boolean isConnected = Utils.checkNetworkStatus(mContext);
            if (isConnected) {
                inputStream = SocialLayer.verifySubscrition(
                        MBConst.ACCESS_TOKEN);
            }

            if (inputStream != null) {
                // The node names fix the index order that insertOrUpdateDB relies on: 0
                // StatusCode, 1 Status, 2 StartDate, 3 ExpiryDate, 4 Message.
                res = XMLUtils.getDocNodeValue(inputStream, new String[]{
                        "StatusCode", "Status", "StartDate", "ExpiryDate", "Message"},
                        false);
                // The values are stored before returning, so onPostExecute on the UI thread reads
                // them back from storage instead of using res.
                insertOrUpdateDB(res);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String[] res) {
            super.onPostExecute(res);

            // res is not consulted here; isSubscriptionActive reads the database row or its
            // preference fallback.
            boolean isActive = isSubscriptionActive();


            if (isActive) {
                String startDate = getSubscriptionStartDate(PapyrusConst.BOOK_SHELF_ID);
                String expiryDate = getSubscriptionExpiryDate(PapyrusConst.BOOK_SHELF_ID);

                if (startDate.equalsIgnoreCase("") || startDate.equalsIgnoreCase("-1")) {
                    startDate = SharedPref.getSubscriptionStartDatePref(mContext);
                }
                if (expiryDate.equalsIgnoreCase("") || expiryDate.equalsIgnoreCase("-1")) {
                    expiryDate = SharedPref.getSubscriptionExpiryDatePref(mContext);
                }
                rlActiveSubsLayout.setVisibility(View.VISIBLE);
                rlInactiveSubsLayout.setVisibility(View.GONE);
                setSubscriptionInfo(startDate, expiryDate);
            } else {
                rlActiveSubsLayout.setVisibility(View.GONE);
                rlInactiveSubsLayout.setVisibility(View.VISIBLE);
                llRestoreSubs.setVisibility(View.GONE);
                // Offline, the offer task is not started; reTry(false) shows a snackbar whose
                // action starts the offer task once a connection is found.
                if (Utils.checkNetworkStatus(mContext)) {
                    if (Utils.doExecuteOnExecutor()) {
                        new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new GetSubscriptionProductInfoAsync().execute();
                    }
                } else {
                    reTry(false);
                }
            }
        }
    }

    /**
     * The dates are local midnights, so a daylight saving change between them makes the span an
     * hour short or long; rounding gives the whole days. An end date in the past gives a negative
     * count.
     */
    public int daysBetween(Date d1, Date d2) {
        // Example: ten days across a change back from daylight saving is 10 days plus an hour, or
        // 10.04 days, which rounds to 10.
        return (int) Math.round((d2.getTime() - d1.getTime()) / (double) (1000 * 60 * 60 * 24));
    }

    /**
     * Builds the offer list in the background and publishes after each product that has a price,
     * so rows appear one by one.
     */
    public class GetSubscriptionProductInfoAsync extends
            AsyncTask<Void, ArrayList<SubscriptionMenuList>, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout manager is set before any item is published, because the adapter is
            // attached in onProgressUpdate.
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    mContext);

            rvContent.setLayoutManager(layoutManager);
        }

        @Override
        protected void onProgressUpdate(
                ArrayList<SubscriptionMenuList>... subMenuList) {
            super.onProgressUpdate(subMenuList);

            // The adapter is created once per activity, on the first published item. Later
            // updates only notify. The restore row appears with the offers each time.
            if (listItemAdapter == null) {
                listItemAdapter = new ListItemAdapter(mContext,
                        R.layout.subscription_listviewitems, SubscriptionActivity.this.subMenuList);
                rvContent.setAdapter(listItemAdapter);
            } else {
                listItemAdapter.notifyDataSetChanged();
            }
            llRestoreSubs.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params) {
            // Clearing first stops a second run, for example from the retry snackbar, from
            // duplicating rows.
            subMenuList.clear();
            ArrayList<String> arrProds = InAppProductIds.getAllSubscriptionProductSkuIds(mContext);

            for (int i = 0; i < arrProds.size(); i++) {
                String pid = arrProds.get(i);
                String productPrice = ProductPriceHandler.getInAppSubscriptionproductPrice(mContext, pid);
                Utils.Logv("devuser_subMenuList", "devuser_subMenuList_check" + subMenuList.size());
                // Products without a stored price are left out of the list entirely.
                if (productPrice != null) {
                    subMenuList.add(new SubscriptionMenuList(arrProds.get(i), productPrice));
                    // The same list object is passed each time; the adapter reads the list
                    // directly, so the argument only triggers the update.
                    publishProgress(subMenuList);
                }
            }


            return null;
        }
    }

    /**
     * Loads the about content. A cached About.xml is parsed and published first. When online, a
     * fresh copy is then fetched, published and written over the cache.
     */
    public class GetBackgroundDetailsAsync extends AsyncTask<Void, String, String> implements GlideListener {
        private boolean isLoadingfirst = true;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {
            InputStream isAboutSubs = null;
            String aboutXMLPath = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + "About.xml";
            // The cache file is opened only if it exists, and isLoadingfirst turns false once it
            // has been opened.
            if (FileUtils.fileExists(aboutXMLPath)) {
                try {
                    isAboutSubs = new FileInputStream(new File(aboutXMLPath));
                    isLoadingfirst = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean isConnected = Utils.checkNetworkStatus(mContext);

            if (isConnected) {
                // The cached copy is published before the request, so content is available while
                // the network call runs.
                if (isAboutSubs != null) {
                    publishProgress(parseXML(isAboutSubs));
                }

                InputStream inputStream = SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID);

                if (inputStream != null) {
                    // The response stream can be read only once, so it is read into a string and
                    // two byte streams are made from it: one to parse and one to write to disk.
                    String text = Utils.convertStreamToString(inputStream);
                    inputStream = new ByteArrayInputStream(text.getBytes());
                    InputStream copiedStream = new ByteArrayInputStream(text.getBytes());
                    publishProgress(parseXML(inputStream));
                    FileUtils.writeToSDCard(copiedStream, aboutXMLPath);
                }
            } else {
                if (isAboutSubs != null) {
                    publishProgress(parseXML(isAboutSubs));
                }
            }
            return null;
        }

        /**
         * Returns the node values in this order: banner image, banner checksum, heading and
         * subheading.
         */
        private String[] parseXML(InputStream inputStream) {
            String[] res = XMLUtils
                    .getDocNodeValue(inputStream, new String[]{
                            "BannerBgImage", "BannerBgChecksum", "Heading", "Subheading"},
                            false);
            return res;
        }

        @Override
        public void onLoadingStarted() {

        }

        @Override
        public void onLoadingComplete(Bitmap bitmap, int height, int width) {

        }

        @Override
        public void onLoadingFailed(GlideException failReason, Object path, Target target, boolean isFirstResource, ImageView imageView) {

        }
    }


    /**
     * Shows one row per offer. It holds the activity's subMenuList by reference, so it only needs
     * a notify after the task adds items.
     */
    class ListItemAdapter extends RecyclerView.Adapter<SubsMenuItemViewHolder> {
        private LayoutInflater inflater;
        private List<SubscriptionMenuList> subMenuList;
        private int resourceid;

        ListItemAdapter(Context context, int resource,
                        List<SubscriptionMenuList> objects) {
            inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resourceid = resource;
            this.subMenuList = objects;
        }


        /**
         * Inflates the item layout and wraps it in a view holder.
         *
         * @param viewGroup the parent of the new item view
         * @param viewType  the view type of the new item
         * @return the view holder for the inflated item
         */
        @Override
        public SubsMenuItemViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {

            View view = inflater.inflate(resourceid,
                    viewGroup, false);
            return new SubsMenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SubsMenuItemViewHolder subsMenuItemViewHolder, int i) {

            // Binds nothing for a null holder or for a position past the end of the list.
            if (subsMenuItemViewHolder != null && i < subMenuList.size()) {
                final SubscriptionMenuList subMenu = subMenuList
                        .get(i);
                subsMenuItemViewHolder.tvSubsPrice.setTypeFace(4);
                subsMenuItemViewHolder.tvSubsType.setTypeFace(7);
                String inrPrice = null;
                // subMenu.getType() is what is passed on as the product id.
                String priceText = subMenu.getPrice().trim();
                // For INR only, each period gets a fixed reference price of 99, 297, 594 or 5340.
                // For other currencies, or a period outside these four, inrPrice stays null and no
                // reference price or discount is set.
                String currencyCode = ProductPriceHandler.getCurrencyCode();
                if (currencyCode.equalsIgnoreCase("INR")) {
                    if (InAppProductIds.getsubPricetype(subMenu.getType()).equals("1")) {
                        inrPrice = "99";
                    } else if (InAppProductIds.getsubPricetype(subMenu.getType()).equals("3")) {
                        inrPrice = "297";
                    } else if (InAppProductIds.getsubPricetype(subMenu.getType()).equals("6")) {
                        inrPrice = "594";
                    } else if (InAppProductIds.getsubPricetype(subMenu.getType()).equals("12")) {
                        inrPrice = "5340";
                    }
                }
                subsMenuItemViewHolder.tvSubsType.setText(Html.fromHtml(returnsubscriptionType(subMenu.getType())));

                String price = "<small>₹</small> <b>" + inrPrice + "</b>";

                if (priceText != null) {
                    try {
                        // The store price is compared with the reference price. For "₹79.00"
                        // against 99, getNumericalPrice gives 79.0 and the ratio is round((1 -
                        // 79/99) * 100) = 20, shown as 20% OFF with the reference price struck
                        // through. A store price at or above the reference shows an empty
                        // discount.
                        float priceNum = getNumericalPrice(priceText);
                        if (inrPrice != null) {
                            int ratio = Math.round((1f - (priceNum / Float.parseFloat(inrPrice))) * 100);
                            subsMenuItemViewHolder.tvSubsPrice.setText(Html.fromHtml(price));
                            if (ratio > 0) {
                                String discount = "<b>" + ratio + "% OFF" + "</b>";
                                subsMenuItemViewHolder.tvDiscount.setText(Html.fromHtml(discount));
                                subsMenuItemViewHolder.tvSubsPrice.setPaintFlags(subsMenuItemViewHolder.tvSubsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                String discount = "<b>" + "" + "</b>";
                                subsMenuItemViewHolder.tvDiscount.setText(Html.fromHtml(discount));
                            }

                        }


                    } catch (Exception e) {
                        // If the price has no digits, parseFloat throws; the catch skips only the
                        // discount part, and the button is still set up below.
                        e.printStackTrace();
                    }

                    // The button shows the store's own price text.
                    subsMenuItemViewHolder.btnSubscribe.setText(Html.fromHtml(priceText));
                    subsMenuItemViewHolder.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logged-out users are sent to login, as with the restore button.
                            // Otherwise the active state is read first. A pending upload for this
                            // product is pushed if one exists, and verification runs again if none
                            // does. The purchase flow starts only when the subscription is not
                            // already active.
                            if (!MBlurbUtils.mbIsUserLoggedIn(mContext)) {

                                Bundle bundle = new Bundle();
                                bundle.putString("startActivityOnSuccess", SubscriptionActivity.class.getCanonicalName());
                                CustomBookShelfUtils.showLoginScreen(mContext, bundle);
                            } else {
                                boolean isActive = isSubscriptionActive();
                                if (!pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenu.getType())) {
                                    new VerifyUserSubscriptionAsync().execute();
                                }
                                if (!isActive) {
                                    new PurchaseHandler((PapyrusBaseLibraryActivity) mContext, subMenu.getType()).purchaseItem(true);
                                }
                                if (pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenu
                                        .getType())) {

                                }
                            }
                        }
                    });
                }
            }

        }

        private float getNumericalPrice(String price) throws ParseException {
            // Keeps only digits and dots, so "₹1,299.00" becomes 1299.00.
            return Float.parseFloat(price.replaceAll("[^\\d.]", ""));
        }

        @Override
        public int getItemCount() {
            return subMenuList.size();
        }
    }


    /**
     * Item-click form of the subscribe logic, with the same order of pending push, verification
     * and purchase as the button.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            boolean isActive = isSubscriptionActive();
            if (pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType())) {
            } else {
                new VerifyUserSubscriptionAsync().execute();
            }

            if (!isActive) {
                new PurchaseHandler((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType()).purchaseItem(true);
            }

            if (pushPeningSubscriptionPurchaseInfo((PapyrusBaseLibraryActivity) mContext, subMenuList.get(position).getType())) {
            }

        }
    };

    /**
     * Looks up stored pending data for the product. If any exists, it takes the text between the
     * SubscribedPeriod tags, where 18 is the length of "<SubscribedPeriod>". It uploads the data
     * again unless an upload for that product is already marked as running. Returns true whenever
     * pending data exists, whether or not an upload was started.
     */
    public boolean pushPeningSubscriptionPurchaseInfo(PapyrusBaseLibraryActivity activity, String itemId) {
        String pendingStoreData = PendingPurchases.getStoreData(mContext, itemId);
        String subscriptionPeriod = "";
        if (!pendingStoreData.equals("")) {
            try {
                // Without the tags, the indexes become 17 and -1, substring throws, and the period
                // stays empty.
                subscriptionPeriod = pendingStoreData.substring(pendingStoreData.indexOf("<SubscribedPeriod>") + 18, pendingStoreData.indexOf("</SubscribedPeriod>"));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (!PendingPurchases.isPushingData(mContext, itemId)) {
                new PurchaseHandler(activity, itemId).pushDataToServer(pendingStoreData, subscriptionPeriod, itemId, "", true, PendingPurchases.getPurchaseToken(mContext, itemId));
            }
            return true;
        }
        return false;
    }

    /**
     * The database status takes precedence, and an empty or "-1" value falls back to the
     * preference copy. Only "1" counts as active, so any other value, including an unknown one,
     * returns false.
     */
    public boolean isSubscriptionActive() {
        Utils.Logv("Subscription_check", "Subscription_check_isSubscriptionActive");
        subscriptionStatus = getSubscriptionStatus(PapyrusConst.BOOK_SHELF_ID);
        if (subscriptionStatus.equals("") || subscriptionStatus.equalsIgnoreCase("-1")) {
            subscriptionStatus = "" + SharedPref.getSubscriptionStatusPref(mContext);
        }
        boolean isSubscriptionActive = false;

        if (subscriptionStatus.equalsIgnoreCase("" + SUBSCRIPTION_STATUS_ACTIVE)) {
            isSubscriptionActive = true;
        } else if (subscriptionStatus.equalsIgnoreCase("" + SUBSCRIPTION_STATUS_INACTIVE)) {
            isSubscriptionActive = false;
        }
        return isSubscriptionActive;
    }

    /**
     * Expects the array from VerifyUserSubscriptionAsync, with Status at index 1. ACTIVE saves the
     * status and both dates to preferences, while INACTIVE saves only the status. Any other Status
     * still writes status 0 to the row but leaves the preferences untouched.
     */
    private void insertOrUpdateDB(String[] res) {
        Utils.Logv("Subscription_check", "Subscription_check");
        int subStatus = 0;
        if (res[1].equalsIgnoreCase("ACTIVE")) {
            subStatus = SUBSCRIPTION_STATUS_ACTIVE;
            endDate = res[3];
            startDate = res[2];
            Utils.Logv("Subscription_check", "Subscription_check_active");
            SharedPref.saveSubscriptionStatusPref(mContext, subStatus);
            SharedPref.saveSubscriptionExpiryDatePref(mContext, endDate);
            SharedPref.saveSubscriptionStartDatePref(mContext, startDate);

        } else if (res[1].equalsIgnoreCase("INACTIVE")) {

            Utils.Logv("Subscription_check", "Subscription_check_inactive");
            subStatus = SUBSCRIPTION_STATUS_INACTIVE;
            SharedPref.saveSubscriptionStatusPref(mContext, subStatus);

        }
        // The row always carries the dates held in the fields, so after an INACTIVE reply it may
        // still hold earlier dates.
        BookShelf bookshelf = new BookShelf();
        bookshelf.setBookShelfId(PapyrusConst.BOOK_SHELF_ID);
        bookshelf
                .setSubscriptionStatus(subStatus);
        bookshelf.setSubscriptionStartDate(startDate);
        bookshelf.setSubscriptionExpiryDate(endDate);

        long bookshelfId = -1;
        try {
            // Insert is tried first; a negative id or an exception leaves bookshelfId below zero,
            // and the row is then updated instead.
            bookshelfId = bookShelfViewModel.insertBookShelf(bookshelf);
        } catch (Exception e) {
        }


        if (bookshelfId < 0) {
            Utils.Logv("Subscription_check", "Subscription_check_update");
            bookShelfViewModel.updateBookShelf(bookshelf);
        }

    }

    private void configUI() {
        // Creates the shared layoutHeights on first use, so the top bar and the header background
        // get the same height.
        if (PapyrusConst.layoutHeights == null) {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, PapyrusConst.layoutHeights.getTopBarHeight());
        ivHeaderBG.setLayoutParams(lp);
        flTopBar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();

        tvHeader.setText("Subscription");

    }

    private void setUI() {
        BookShelfTheme.SetHeader(ivHeaderBG, null);

        // SHELF_BACKGROUND is either a colour starting with # or a file name under the bookshelf
        // base directory, loaded at screen width. A null value leaves the background as the layout
        // sets it.
        if (BookShelfTheme.SHELF_BACKGROUND != null) {
            if (BookShelfTheme.SHELF_BACKGROUND.startsWith("#")) {
                ivBG.setBackgroundColor(Color.parseColor(BookShelfTheme.SHELF_BACKGROUND));
            } else {
                File imageFile = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator +
                        BookShelfTheme.SHELF_BACKGROUND);
                new GlideLib(mContext, imageFile, PapyrusConst.SCREEN_WIDTH, null).loadImageInto(ivBG, new GlideListener() {
                    @Override
                    public void onLoadingStarted() {

                    }

                    @Override
                    public void onLoadingComplete(Bitmap bitmap, int height, int width) {

                    }

                    @Override
                    public void onLoadingFailed(GlideException failReason, Object path, Target target, boolean isFirstResource, ImageView imageView) {

                    }
                });
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler; it forwards to onBackPressed().
     */
    public void onBackPressed(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes the about dialog if one is shown; only when there is no dialog
        // does the activity close with its exit transition.
        if (!dissmissAboutSubscriptions()) {
            super.onBackPressed();
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        }
    }

    /**
     * The dialog is shown under the tag "dialog", which dissmissAboutSubscriptions looks up.
     */
    private void showAboutSubscriptions() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        StaticDialogFragment staticDialogFragment = new StaticDialogFragment();
        staticDialogFragment.setLayout(R.layout.layout_about_subscription);
        staticDialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Returns true only when a StaticDialogFragment was found under the tag and dismissed.
     */
    private boolean dissmissAboutSubscriptions() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null && fragment instanceof StaticDialogFragment) {
            StaticDialogFragment dialogFragment = (StaticDialogFragment) fragment;
            dialogFragment.dismiss();
            return true;
        }
        return false;
    }


    Snackbar snackbar;

    /**
     * Shows an indefinite snackbar, and the flag chooses whether RETRY restarts verification or
     * the offer list. If the device is still offline when RETRY is tapped, a new snackbar is made
     * by recursion and replaces the field.
     */
    protected void reTry(final boolean isFromVerification) {
        snackbar = Snackbar.make(rlparentlayout, "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.checkNetworkStatus(mContext)) {
                            if (isFromVerification) {
                                if (Utils.doExecuteOnExecutor()) {
                                    new VerifyUserSubscriptionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new VerifyUserSubscriptionAsync().execute();
                                }
                            } else {
                                if (Utils.doExecuteOnExecutor()) {
                                    new GetSubscriptionProductInfoAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new GetSubscriptionProductInfoAsync().execute();
                                }
                            }


                            snackbar.dismiss();
                        } else {
                            reTry(isFromVerification);
                        }
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#99303333"));
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);

        // Overrides the LENGTH_LONG passed to make, so the snackbar stays until its action
        // dismisses it.
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }


    /**
     * Sends store purchases to the server again: one record per subscription that has purchase
     * JSON, followed by a toast and a fresh verification.
     */
    public class RestoreAsync extends AsyncTask<HashMap<String, ProductInfo>, Void, Void> {

        ProgressDialog pdDialog;
        private boolean restoreCompleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdDialog = Utils.getNewProgressDialog(mContext, "Hold on, Restoring your subscriptions", false, true);
            pdDialog.show();
        }

        @Override
        protected Void doInBackground(HashMap<String, ProductInfo>... hashMaps) {

            if (hashMaps != null) {
                HashMap<String, ProductInfo> hashMap = hashMaps[0];
                if (hashMap != null) {
                    ArrayList<String> keys = new ArrayList<>(hashMaps[0].keySet());
                    for (int j = 0; j < keys.size(); j++) {
                        String key = keys.get(j);
                        ProductInfo productInfo = hashMaps[0].get(key);
                        // Only subscription items with purchase JSON are restored; all other
                        // entries are skipped.
                        if (productInfo != null && productInfo.getItemType().equalsIgnoreCase("subs")) {
                            String jsonPurchase = productInfo.getJsonPurchase();
                            if (!TextUtils.isEmpty(jsonPurchase)) {
                                // If the JSON lacks acknowledged or fails to parse, the purchase
                                // counts as acknowledged and no acknowledgement is sent.
                                boolean hasAcknowledged = true;
                                try {
                                    JSONObject p = new JSONObject(jsonPurchase);
                                    hasAcknowledged = p.getBoolean("acknowledged");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                boolean restore = true;
                                InAppPurchaseResult purchaseResult = new InAppPurchaseResult(true, "Success", key, jsonPurchase);
                                onPurchaseComplete(purchaseResult, restore, !hasAcknowledged);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The restored flag is set after every run, even when nothing was restored.
            SharedPref.setValueBookShelf(mContext, SharedPref.BookShelfSharedPrefKeys.RESTORED_SUBSCRIPTION, true);
            if (pdDialog != null)
                pdDialog.dismiss();

            // restoreCompleted is true once any upload reports success.
            if (restoreCompleted) {
                Toast.makeText(mContext, "Successfully restored.", Toast.LENGTH_LONG).show();
            } else {
                Utils.showToast(mContext, "No subscriptions found");
            }

            resetSubscriptionView();
        }


        /**
         * Builds the SubscriptionInfo XML from the store response, token, order id, period and
         * device details. It stores the XML as pending before uploading it. It passes the token
         * for acknowledgement only when the store had not yet acknowledged the purchase.
         */
        public void onPurchaseComplete(InAppPurchaseResult result, boolean restore, boolean acknowledgePurchase) {

            int production = PurchaseHandler.getProductionBit(SubscriptionActivity.this);
            PurchaseHandler.getEmail(SubscriptionActivity.this);

            if (result != null) {

                String pid = result.getProductIdentifier();

                ProductPriceHandler
                        .getInAppSubscriptionproductResp(mContext, pid);

                String[] token = getStoreTransactionId(result.getPurchaseResponse());
                String subscriptionPeriod = getSubscriptionPeriod(result.getProductIdentifier());
                String pendingData = "<SubscriptionInfo>" + "<SubscriptionIdentifier>"
                        + result.getProductIdentifier()
                        + "</SubscriptionIdentifier>" + "<StoreResponse>"
                        + Encoder.utf8Encode(result.getPurchaseResponse() == null ? "" : result.getPurchaseResponse())
                        + "</StoreResponse>" + "<StorePrice>0.00</StorePrice>"
                        + "<Currency>" + "" + "</Currency>"
                        + "<CountryCode>" + "" + "</CountryCode>"
                        + "<VerificationReceipt>" + token[0] + "</VerificationReceipt>"
                        + "<ExpiryDateUTC>" + "" + "</ExpiryDateUTC>"
                        + "<SubscribedPeriod>" + subscriptionPeriod + "</SubscribedPeriod>"
                        + "<TransactionId>" + token[1] + "</TransactionId>"
                        + "<OSVersion>" + Build.VERSION.RELEASE + "</OSVersion>"
                        + "<DeviceModel>" + Build.MODEL + "</DeviceModel>"
                        + "<DeviceManufacturer>" + Build.MANUFACTURER + "</DeviceManufacturer>"
                        + "<Production>" + production + "</Production>"
                        + "</SubscriptionInfo>";

                // Storing before the push keeps the record on the device if the upload fails, so
                // pushPeningSubscriptionPurchaseInfo can send it later.
                PendingPurchases.storeData(mContext, result.getProductIdentifier(), pendingData, token[0]);

                pushDataToServer(pendingData, result.getProductIdentifier(), acknowledgePurchase ? token[0] : null);

            }

        }


        /**
         * Returns the purchase token at index 0 and the order id at index 1, the order in which
         * the XML builder reads them. A JSON error leaves any value not yet read as an empty
         * string.
         */
        private String[] getStoreTransactionId(String purchaseResponse) {
            String transactionId = "";
            String purchaseToken = "";

            try {
                if (!purchaseResponse.equals(null) || !purchaseResponse.equals("")) {

                    JSONObject jsonObject = new JSONObject(purchaseResponse);
                    transactionId = jsonObject.getString("orderId");
                    purchaseToken = jsonObject.getString("purchaseToken");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return new String[]{purchaseToken, transactionId};
        }

        private String getSubscriptionPeriod(String subid) {
            return InAppProductIds.getsubPricetype(subid);
        }

        /**
         * The pushing flag is on for the whole upload, so pushPeningSubscriptionPurchaseInfo does
         * not start a second upload for the same product. On success the pending record is deleted
         * at once when there is no token. With a token, it is deleted only after a successful
         * acknowledgement, so a failed acknowledgement keeps it for another try.
         */
        private String[] pushDataToServer(String pendingData, final String itemId, final String token) {

            PendingPurchases.setIsPushindData(mContext, itemId, true);
            InputStream inputStream = SocialLayer.saveSubscriptionPurchaseInfo(
                    pendingData, MBConst.ACCESS_TOKEN);
            String[] res = XMLUtils
                    .getDocNodeValue(inputStream, new String[]{
                            "StatusCode", "Status", "Value", "Message"},
                            false);

            if (res[1].equalsIgnoreCase("success")) {
                restoreCompleted = true;
                if (token != null) {
                    InAppPurchase.getInstance().acknowledgePurchase(token, new Callback<Boolean>() {
                        @Override
                        public void invoke(Boolean successStatus) {
                            if (successStatus) {
                                PendingPurchases.deleteStoreData(mContext, itemId);
                                Utils.logData("INAPP", "acknowledged successfully", "d");
                            } else {
                                Utils.logData("INAPP", "acknowledgement failed!", "e");
                            }
                        }
                    });
                } else {
                    PendingPurchases.deleteStoreData(mContext, itemId);
                }
            }
            // The flag is cleared whatever the result, so a failed record stays pending but can be
            // pushed again.
            PendingPurchases.setIsPushindData(mContext, itemId, false);
            return res;
        }

    }
}

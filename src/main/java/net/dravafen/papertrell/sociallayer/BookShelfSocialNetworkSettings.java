/*
 * Shows the signed-in user's account settings screen. It fetches the profile in the background,
 * shows the name and email, and lets the user edit the display name, sign out, delete the account,
 * open the terms or privacy pages, toggle analytics and diagnostic logging, and email a zipped log
 * report. Most clicks reach one of two listeners that switch on view ids assigned in init and
 * showAlert. Network work runs in AsyncTask subclasses whose onPostExecute updates views and
 * shared global state in MBConst and PapyrusConst. The progress dialog built in init is shared by
 * the name-update, delete, disconnect and set-password tasks, so init must run before any of them
 * starts.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dravafen.papertrell.analytics.GoogleAnalyticsTracking;
import net.dravafen.papertrell.analytics.GoogleTagManager;
import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.DatabaseHelper;
import net.dravafen.papertrell.baselibrary.HomeComponentProperties;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.CustomToast;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.customviews.ShowMessage;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.glide.GlideUtils;
import net.dravafen.papertrell.utils.ColorUtils;
import net.dravafen.papertrell.utils.CustomLog;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.FileUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Implements GlideListener so the image loads started in init and setImage can report back; the
 * callbacks at the end of the class leave the views unchanged.
 */
public class BookShelfSocialNetworkSettings extends Activity implements GlideListener {

    private FrameLayout fltopbar;
    private Context mContext;
    private LinearLayout llLogo;
    private ImageView ivLogo;
    private ScrollView svbg;
    private Button btnSendReport;
    private Button btnClearReport;
    /**
     * Network type that SocialDisconnectAsync writes on its worker thread and that the
     * set-password callback later hands to SetPasswordAsync; starts empty.
     */
    private String socialnetworktype = "";
    private PTextView tvDisplayName, tvSettingsEmail, tvSignOut, tvTitle, tvprivacypolicy, tvtermsncondtns;
    private PTextView btnDone, btnCancel;
    private ImageView ivHeaderBg;
    private ImageView ivInnerheaderImageview;

    private Button btnBookShelfSetting;
    private Button btnDeleteAccount;

    private PTextView txtloginHeader;
    private ImageView ivBackground;

    private ProgressDialog pdDialog;
    private ProgressBar pdloader;
    /**
     * View ids that init gives to the settings controls so that onClickListener can route clicks
     * with a switch.
     */
    private final int BTN_SIGN_OUT = 2;
    private final int BTN_TERMS_AND_CONDITIONS = 3;
    private final int BTN_PRIVACY_POLICY = 4;
    private final int BTN_SEND_REPORT = 5;
    private final int BTN_CLEAR_REPORT = 6;
    private final int BTN_BOOKSHELF_SETTING = 7;
    private final int ID_GOOGLE_ANALYTICS = 8;
    private final int BTN_DELETE_ACCOUNT = 9;

    /**
     * Ids that showAlert gives to the name dialog's Done and Cancel buttons, matched in
     * onalertButtonsClicked.
     */
    private final int BTN_CANCEL = 0x00FF0011;
    private final int BTN_DONE = 0x00FF0022;

    /**
     * Read from the launching intent in init; 0 when the extra is absent.
     */
    private int autoLogin;

    private ToggleButton toggleCustomLog;
    /**
     * Volume-key presses left before the hidden bookshelf settings button appears; reset to 2 in
     * onCreate, on clear report and when logging is switched off.
     */
    private int count = 2;

    private ToggleButton toggleAnalytics;
    private LinearLayout llGoogleAnalytics;

    private Animation fadeInAnimation = null;
    private LinearLayout llCustomLog = null;
    private Bundle imgExtra = new Bundle();
    private AlertDialog alert = null;
    private EditText etEditeddisplayname;
    private Drawable defaultImage;
    private GlideLib glideLib;

    /**
     * Trimmed name taken from the edit dialog when Done is pressed, read by
     * UpdateDisplayNameAsynch on its worker thread and copied into MBConst on success.
     */
    private String editedDisplayName = "";
    private AlertDialog.Builder alert_box;
    /**
     * Becomes true after a successful name update, so onBackPressed returns RESULT_OK to the
     * caller.
     */
    private boolean nameUpdated = false;


    /**
     * Handles the Done and Cancel buttons of the edit-name dialog that showAlert builds.
     */
    private OnClickListener onalertButtonsClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case BTN_DONE:

                    // The label's current text is the baseline, and the comparison ignores case,
                    // so changing only case, such as 'ann' to 'Ann', counts as no change and just
                    // closes the dialog.
                    String oldDispName = tvDisplayName.getText().toString();
                    editedDisplayName = etEditeddisplayname.getText().toString().trim();

                    if (oldDispName.equalsIgnoreCase(editedDisplayName)) {
                        cancelDialog();
                    } else {
                        // An empty name after trimming, or no network, leaves the dialog open and
                        // sends nothing; otherwise the progress dialog stays up until
                        // UpdateDisplayNameAsynch finishes.
                        if (!editedDisplayName.equals("")) {
                            if (Utils.checkNetworkStatus(mContext)) {
                                showDialog("Updating...");
                                AsyncTaskExecutor.executeConcurrently(new UpdateDisplayNameAsynch());
                            }
                        }
                    }
                    break;

                case BTN_CANCEL:
                    cancelDialog();
                    break;
            }

        }
    };
    /**
     * Set-password dialog opened by SocialDisconnectAsync; kept in a field so SetPasswordAsync can
     * dismiss it when its request returns.
     */
    private BookShelfChangePassword dialogChangePassword = null;


    /**
     * handles any click event to variety of buttons
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Signing out needs network. It clears the login flag, the profile preferences and
                // the stored credentials, resets the access token to '-1', and finishes with
                // RESULT_OK so the caller can react. Without network, only a toast is shown.
                case BTN_SIGN_OUT://signout
                    if (Utils.checkNetworkStatus(mContext)) {
                        MBConst.IS_LOGGED_IN = false;
                        MBlurbUtils.clearProfileSharedPref(mContext);
                        MBConst.ACCESS_TOKEN = "-1";
                        MBConst.IS_STATS_ACCESS_TOKEN = true;
                        MBConst.MB_USERNAME_PASSWORD = "";
                        MBlurbUtils.updateUserSharedpref(mContext, "");
                        MBlurbUtils.updateAccessToken();
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.str_no_network_msg), Toast.LENGTH_LONG).show();
                    }
                    break;

                // These numbers travel to AboutActivity as the 'nodeValue' extra: 2 for terms, 3
                // for the privacy policy.
                case BTN_TERMS_AND_CONDITIONS://terms and conditions
                    showAboutPage(2);
                    break;

                case BTN_PRIVACY_POLICY://privacy policy
                    showAboutPage(3);
                    break;

                case BTN_SEND_REPORT://send report
                    sendLogAsEmail();
                    break;

                // Clear report deletes both the custom log and the other log files, while
                // switching the toggle off deletes only the custom log. It also hides the report
                // row and the revealed settings button and resets the volume-key counter.
                case BTN_CLEAR_REPORT://clear report
                    count = 2;
                    llCustomLog.setVisibility(View.GONE);
                    CustomLog.deleteCustomLogFile();
                    CustomLog.deleteLogFiles();
                    toggleCustomLog.setChecked(false);
                    btnSendReport.setEnabled(false);
                    btnBookShelfSetting.setVisibility(View.INVISIBLE);
                    break;

                case BTN_BOOKSHELF_SETTING:

                    // The target activity is named by a string, so the class is resolved at run
                    // time.
                    PapyrusBaseLibraryActivity.startActivityWithClassName(mContext, "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.ServerSettings", null);
                    break;

                case BTN_DELETE_ACCOUNT:
                    showDeleteAlert();
                    break;

                // The display-name label keeps its layout id, so its clicks fall through to here
                // and open the name editor.
                default:
                    showAlert();
                    break;
            }
        }
    };
    /**
     * Password field and dialog of the delete-account prompt; both are replaced each time
     * showDeleteAlert runs, and SubmitDelete and submitDelete read them.
     */
    public EditText deleteEditText;
    public Dialog dialog;

    /**
     * Builds a fresh delete-account dialog with a transparent window background on every call. The
     * close icon only dismisses it, and Delete hands off to submitDelete, which reads the password
     * from deleteEditText.
     */
    private void showDeleteAlert() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_delete_account, null, false);
        ImageView closeImage = view.findViewById(R.id.close_image);
        Button btnDelete = view.findViewById(R.id.btnDelete);
        deleteEditText = view.findViewById(R.id.etPassword);
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDelete();
            }
        });
    }

    /**
     * Deletes the account on the server using the current access token, the email and the entered
     * password. The result array from deleteAccount is read as status code, status text and
     * message at indexes 0, 1 and 2.
     */
    private class SubmitDelete extends AsyncTask<String, Void, String[]> {
        private Context mContext;
        private String password;

        public SubmitDelete(Context mContext, String password) {
            this.mContext = mContext;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Deleting..");
        }

        @Override
        protected String[] doInBackground(String... strings) {
            return MBlurbUtils.deleteAccount(mContext, MBConst.ACCESS_TOKEN, MBConst.MB_EMAIL_ID, password);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            // Success needs both code '1' and status 'success' (in any case); the message at index
            // 2 is toasted before the local cleanup starts.
            if (strings[0].equalsIgnoreCase("1") && strings[1].equalsIgnoreCase("success")) {
                CustomToast.makeText(mContext, strings[2], Toast.LENGTH_SHORT).show();
                // True when the stored login credentials equal those saved under
                // 'Previous_user_details'; in that case that user's shelf data is kept rather than
                // cleared.
                boolean previousUser = MBConst.MB_USERNAME_PASSWORD.equals(Utils.getDetails(mContext, "Previous_user_details", ""));
                try {
                    File bookshelfFolder = new File(PapyrusConst.PAPYRUS_BASE_DIRECTORY);
                    // Only a non-standalone app wipes the base directory, clears the previous
                    // user's shelf apps, calls logoutUser reflectively and marks the next step as
                    // a restart. A standalone app goes straight to finishActivity.
                    if (!PapyrusConst.IS_STANDALONE_APP) {
                        if (bookshelfFolder.exists()) {
                            FileUtils.deleteDirectory(bookshelfFolder);
                        }
                        if (MBComponent.baseLibraryActivity != null) {
                            if (!previousUser)
                                Utils.clearPrevUserData(BookShelfTheme.arrShelfBundleApps, MBComponent.baseLibraryActivity);
                        }
                        Class<?> customBookShelfUtils;
                        Method method = null;
                        // Resolved by name at run time. If the class or method is missing or the
                        // call throws, the stack trace is printed and finishActivity below is not
                        // reached.
                        customBookShelfUtils = Class.forName("net.dravafen.papertrell.bookshelf.CustomBookShelfUtils");
                        method = customBookShelfUtils.getDeclaredMethod("logoutUser", Context.class);
                        method.invoke(null, mContext);
                        RESTART_ACTIVITY = true;
                    }
                    finishActivity();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // Code '0' closes the delete dialog and toasts the server's message; other codes leave
            // that dialog alone. The progress dialog is hidden in every case.
            if (strings[0].equalsIgnoreCase("0")) {
                dialog.dismiss();
                CustomToast.makeText(mContext, strings[2], Toast.LENGTH_LONG).show();
            }
            hideDialog();
        }
    }

    /**
     * Posts to the UI thread and reads the trimmed password, which is empty if the field was never
     * created. It then starts SubmitDelete on the thread pool when Utils allows, or with a plain
     * execute otherwise; without network, only a toast appears.
     */
    private void submitDelete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pass = "";
                if (deleteEditText != null) {
                    pass = deleteEditText.getText().toString().trim();
                }
                if (Utils.checkNetworkStatus(mContext)) {
                    SubmitDelete delete = new SubmitDelete(mContext, pass);
                    if (Utils.doExecuteOnExecutor()) {
                        delete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        delete.execute();
                    }
                } else showToast(mContext.getResources().getString(R.string.str_no_network_msg));


            }
        });

    }

    public static String AUTO_LOGIN_TO = "auto_login_to_";
    /**
     * Static, so once SubmitDelete sets it, the value stays true for later instances in the same
     * process; finishActivity uses it to choose between restarting the store and logging out.
     */
    public static boolean RESTART_ACTIVITY = false;

    /**
     * Resets the newsletter flags in the '<package>.newsletter' preferences with a synchronous
     * commit. It then either opens the bookstore activity through the application context, or runs
     * the same logout reset as sign-out and finishes with the exit animation.
     */
    private void finishActivity() {
        SharedPreferences newsLetterPref = mContext.getSharedPreferences(mContext.getPackageName() + ".newsletter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = newsLetterPref.edit();
        editor.putBoolean("News_Letter_SignedUp", false);
        editor.putBoolean("ALREADY_SHOWN_NEWSLETTER", false);
        editor.commit();
        // In the restart branch this method neither finishes the activity nor resets the logout
        // globals.
        if (RESTART_ACTIVITY) {
            PapyrusBaseLibraryActivity.startActivityWithClassName(mContext.getApplicationContext(), "net.dravafen.papertrell.bookshelf.BookStoreActivity", null);
        } else {
            MBConst.IS_LOGGED_IN = false;
            MBlurbUtils.clearProfileSharedPref(mContext);
            MBConst.ACCESS_TOKEN = "-1";
            MBConst.IS_STATS_ACCESS_TOKEN = true;
            MBConst.MB_USERNAME_PASSWORD = "";
            MBlurbUtils.updateUserSharedpref(mContext, "");
            MBlurbUtils.updateAccessToken();
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.animator.next_activity_in_1, R.animator.current_activity_out_1);
        setContentView(R.layout.social_network_setting);
        // A recreated instance closes itself instead of restoring state, so nothing below runs
        // when a saved state is present.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        //app theme
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            }

        }

        Utils.setHardWareFlags(getWindow());

        DisplayUtils.setScreenConfiguration(this);
        // init must come before initListener, because the listeners attach to views that init
        // looks up and re-ids. The profile fetch starts last and fills the labels in its
        // onPostExecute.
        count = 2;
        init();
        initListener();

        AsyncTaskExecutor.executeConcurrently(new GetProfileDetailsAsynch());
    }


    /**
     * initializes initial values
     */
    private void init() {
        mContext = this;
        if (PapyrusConst.IS_STATUSBAR_VISIBLE) {
            findViewById(R.id.llMain).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);

        }


        // The extra key is taken from SocialNetworkSettings; a missing extra gives 0.
        autoLogin = getIntent().getIntExtra(SocialNetworkSettings.AUTO_LOGIN_TO, 0);
        defaultImage = getResources().getDrawable(R.drawable.user);
        txtloginHeader = findViewById(R.id.txtloginHeader);
        txtloginHeader.setTextColor(BookShelfTheme.HEADER_TEXT_COLOR);
        alert_box = new AlertDialog.Builder(this);

        //header image
        ivHeaderBg = findViewById(R.id.img_header_bg);

        //paper trell logo
        ivLogo = findViewById(R.id.ivLogo);


        //terms and conditions
        tvtermsncondtns = findViewById(R.id.tvtermsncondnts);
        tvtermsncondtns.setText(Html.fromHtml("<u>Terms &amp; Conditions</u>"));

        //privacy policy
        tvprivacypolicy = findViewById(R.id.tvprivacypolicy);
        tvprivacypolicy.setText(Html.fromHtml("<u>Privacy Policy</u>"));

        pdloader = findViewById(R.id.pdloader);
        toggleCustomLog = findViewById(R.id.toggleCustomLog);
        toggleAnalytics = findViewById(R.id.toggleAnalytics);
        btnDeleteAccount = findViewById(R.id.deleteBtn);
        llGoogleAnalytics = findViewById(R.id.llGoogleAnalytics);

        tvDisplayName = findViewById(R.id.tvSettingsDisplayName);
        tvSettingsEmail = findViewById(R.id.tvSettingsEmail);
        tvSignOut = findViewById(R.id.tvSignOut);
        fltopbar = findViewById(R.id.flTopBar);
        llLogo = findViewById(R.id.llLogo);
        svbg = findViewById(R.id.svbg);

        ivBackground = findViewById(R.id.ivBackground);
        llCustomLog = findViewById(R.id.reportLayout);

        btnBookShelfSetting = findViewById(R.id.btnBookShelfSetting);
        btnSendReport = findViewById(R.id.btnSendReport);
        btnClearReport = findViewById(R.id.btnClearReport);

        // The analytics row appears only when analytics is enabled in PapyrusConst; the stored
        // tracking choice is then loaded into the global flag and mirrored on the toggle.
        if (PapyrusConst.ENABLE_GOOGLE_ANALYTICS) {
            llGoogleAnalytics.setVisibility(View.VISIBLE);
            PapyrusConst.GOOGLE_SET_USER_TRACKING = Utils.getGoogleTrackingStatus(mContext);
            if (PapyrusConst.GOOGLE_SET_USER_TRACKING) {
                toggleAnalytics.setChecked(true);
            } else {
                toggleAnalytics.setChecked(false);
            }

        } else {
            llGoogleAnalytics.setVisibility(View.GONE);
        }

        // Logging counts as on when TrellLog.txt exists at the root of external storage. In that
        // case the toggle is checked, sending is enabled and a start marker is appended; otherwise
        // the report row is hidden.
        if (new File(Environment.getExternalStorageDirectory() + "/TrellLog.txt").exists()) {
            toggleCustomLog.setChecked(true);
            btnSendReport.setEnabled(true);
            CustomLog.writeCustomLog("***** LOG STARTS ******");
        } else {
            toggleCustomLog.setChecked(false);
            llCustomLog.setVisibility(View.GONE);
        }

        if (fadeInAnimation == null)
            fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        Utils.getBundleImageExtra();
        // A value starting with '#' is parsed as a colour, such as '#FFFFFF'. Any other non-empty
        // value is a path relative to the bookshelf base directory, loaded through GlideLib with
        // this activity as listener. An empty value leaves the image blank, but the view is still
        // shown and faded in.
        if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE != null) {
            if (BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.startsWith("#")) {
                ivBackground.setBackgroundColor(Color.parseColor(BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE));
            } else if (!BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE.equals("")) {
                glideLib = new GlideLib(mContext);
                glideLib.setTitleImgUrl(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + BookShelfTheme.LOGIN_SCREEN_BACKGROUND_iMAGE);
                glideLib.loadImageInto(ivBackground, this);
            }

            ivBackground.setVisibility(View.VISIBLE);
            ivBackground.startAnimation(fadeInAnimation);
        }

        ivInnerheaderImageview = findViewById(R.id.ivHeaderInnerView);

        FrameLayout.LayoutParams ivHeaderParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((PapyrusConst.layoutHeights.getTopBarHeight()) - (3 * PapyrusConst.DISPLAY_DENSITY)));

        //to cross check the selected app is Book Shelf
        if (getResources().getString(R.string.curr_app_type).equalsIgnoreCase(getResources().getString(R.string.app_type_book_shelf))) {

            BookShelfTheme.SetHeader(ivHeaderBg, ivInnerheaderImageview);
        } else {
            GlideUtils glideUtils = new GlideUtils();
            glideUtils.setHomeScreenHeader(mContext, HomeComponentProperties.getInstance().getHeaderImagePath(), ivHeaderBg, null);

            if ((ColorUtils.getBrightness(HomeComponentProperties.getInstance().getHeaderTextColor())) > 130) {
                tvSignOut.setTextColor(Color.WHITE);
            } else {
                tvSignOut.setTextColor(Color.BLACK);
            }
        }

        // Apps whose resource app type is standalone hide the terms and privacy links.
        boolean isStandAlone = getResources().getString(R.string.curr_app_type).equalsIgnoreCase(getResources().getString(R.string.app_type_stand_alone));
        if (isStandAlone) {
            findViewById(R.id.llTermsContainer).setVisibility(View.GONE);
        }

        // Sign-out is hidden when the app is not standalone and login was not skipped.
        if (!PapyrusConst.IS_STANDALONE_APP) {

            if (!PapyrusConst.IS_LOGIN_SKIPPED) {
                tvSignOut.setVisibility(View.INVISIBLE);
            }
        }

        if (!PapyrusConst.IS_STANDALONE_APP) {

            if (!PapyrusConst.IS_LOGIN_SKIPPED) {
                tvSignOut.setVisibility(View.INVISIBLE);
            }
        }

        // Replacing the layout ids with these small constants is what lets onClickListener route
        // clicks; any view not re-ided here keeps its layout id and lands in the default branch.
        tvSignOut.setId(BTN_SIGN_OUT);
        tvtermsncondtns.setId(BTN_TERMS_AND_CONDITIONS);
        tvprivacypolicy.setId(BTN_PRIVACY_POLICY);
        btnDeleteAccount.setId(BTN_DELETE_ACCOUNT);
        btnSendReport.setId(BTN_SEND_REPORT);
        btnClearReport.setId(BTN_CLEAR_REPORT);
        btnBookShelfSetting.setId(BTN_BOOKSHELF_SETTING);


        // Shared progress dialog that the user cannot cancel, so each task that shows it relies on
        // hideDialog to close it.
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
        fltopbar.getLayoutParams().height = PapyrusConst.layoutHeights.getTopBarHeight();


        // On tablets, the button container gets fixed pixel margins of 10, 50, 10 and 10 (left,
        // top, right, bottom), not scaled by density.
        if (PapyrusConst.IS_TABLET) {
            LinearLayout llayoutcontainer = findViewById(R.id.llayoutcontainer);
            RelativeLayout.LayoutParams buttonsLayout = ((RelativeLayout.LayoutParams) llayoutcontainer.getLayoutParams());
            buttonsLayout.setMargins(10, 50, 10, 10);

        }

        tvDisplayName.setTextColor(Color.parseColor("#6D41D1"));

        // Outside standalone apps, the logo strip takes the theme colour, and the logo is visible
        // only when the theme's brand flag is 'true' in any case. A null or any other value hides
        // it while keeping its space.
        if (!isStandAlone) {
            llLogo.setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
            if (BookShelfTheme.SHOW_PAPERTRELL_BRAND != null && ivLogo != null) {
                if (BookShelfTheme.SHOW_PAPERTRELL_BRAND.equalsIgnoreCase("true")) {
                    ivLogo.setVisibility(View.VISIBLE);
                } else {
                    ivLogo.setVisibility(View.INVISIBLE);
                }
            } else if (ivLogo != null) {
                ivLogo.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Copies the global display name and email into the labels; called after the profile fetch and
     * after a social connect.
     */
    private void configUI() {

        tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);

        tvSettingsEmail.setText(MBConst.MB_EMAIL_ID);

    }

    /**
     * initializes listeners
     */
    private void initListener() {
        tvSignOut.setOnClickListener(onClickListener);

        tvDisplayName.setOnClickListener(onClickListener);
        tvtermsncondtns.setOnClickListener(onClickListener);
        btnDeleteAccount.setOnClickListener(onClickListener);
        tvprivacypolicy.setOnClickListener(onClickListener);
        btnSendReport.setOnClickListener(onClickListener);
        btnClearReport.setOnClickListener(onClickListener);
        btnBookShelfSetting.setOnClickListener(onClickListener);


    }

    /**
     * Loads the profile XML for the current access token on a worker thread and writes the name
     * and email into MBConst; the labels are updated in onPostExecute on the UI thread.
     */
    private class GetProfileDetailsAsynch extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {

            // Both globals are set to '-1' first, so a missing stream, a parse error or absent
            // DisplayName and UserName nodes leave '-1', which the labels then show.
            MBConst.MB_DISPLAY_NAME = "-1";
            MBConst.MB_EMAIL_ID = "-1";

            InputStream inpStream = SocialLayer.getUserProfileDetails(MBConst.ACCESS_TOKEN);

            if (inpStream != null) {

                SAXReader reader = new SAXReader();
                Node doc = null;
                try {

                    doc = reader.read(inpStream);

                    if (doc != null) {
                        if (doc.selectSingleNode("//DisplayName")!=null)
                        MBConst.MB_DISPLAY_NAME = doc.selectSingleNode("//DisplayName").getText();
                        if (doc.selectSingleNode("//UserName")!=null)
                        MBConst.MB_EMAIL_ID = doc.selectSingleNode("//UserName").getText();

                    }

                    Node setting_node = doc.selectSingleNode("//Settings");
                    if (setting_node != null) {


                        // Each Connected child under Settings yields a lower-cased network name, a
                        // user id, and an email and screen name that default to empty when their
                        // nodes are absent.
                        List<Node> connectedNodes = setting_node.selectNodes("Connected");
                        for (int i = 0; i < connectedNodes.size(); i++) {

                            Node connectedNode = connectedNodes.get(i);
                            String sNetwork = connectedNode.selectSingleNode("SocialNetwork/text()").getText().toLowerCase();
                            String userID = connectedNode.selectSingleNode("SocialNetworkUserId/text()").getText();
                            Node screenNameNode = connectedNode.selectSingleNode("ScreenName/text()");
                            String email = "";

                            if (connectedNode.selectSingleNode("EmailId/text()") != null) {
                                email = connectedNode.selectSingleNode("EmailId/text()").getText();
                            }

                            String contacts = "";

                            if (screenNameNode != null) {
                                contacts = connectedNode.selectSingleNode("ScreenName/text()").getText();
                            }

                        }
                    }

                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                // The stream is closed after parsing whether parsing succeeded or threw
                // DocumentException, since that exception is caught above.
                try {
                    inpStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // configUI sets the same name again along with the email; the loader spinner is hidden
            // once this fetch ends.
            tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);
            configUI();
            pdloader.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the edited name and reads StatusCode, Status and Message from the reply. It returns
     * the literal 'true' on success; otherwise it returns the server message, or a fixed error
     * text when no reply stream arrives.
     */
    private class UpdateDisplayNameAsynch extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {

            InputStream stream = SocialLayer.updateDisplayName(editedDisplayName, MBConst.ACCESS_TOKEN);

            if (stream == null) {
                return "Some error occured!";
            }

            String[] nodeNames = {"StatusCode", "Status", "Message"};
            String[] nodes = XMLUtils.getDocNodeValue(stream, nodeNames, false);

            // Any StatusCode other than empty, 'failed' or '0' counts as success, for example '1'
            // or '200'; otherwise index 2, the Message value, is returned.
            if (!nodes[0].equals("") && !nodes[0].equals("failed") && !nodes[0].equals("0")) {
                return "true";
            }
            return nodes[2];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            hideDialog();

            // On success, the global and the label take the new name and nameUpdated makes back
            // navigation return RESULT_OK. On failure, the global name is cleared to an empty
            // string while the label keeps the old text, and the message is toasted.
            if (result.equals("true")) {
                MBConst.MB_DISPLAY_NAME = editedDisplayName;
                tvDisplayName.setText(editedDisplayName);
                cancelDialog();
                nameUpdated = true;
            } else {
                MBConst.MB_DISPLAY_NAME = "";
                showToast(result);
            }
        }
    }

    /**
     * Opens AboutActivity with the given number under 'nodeValue'; the click handler passes 2 or
     * 3.
     */
    private void showAboutPage(int networkTypeId) {
        Intent intent = new Intent(mContext, AboutActivity.class);
        intent.putExtra("nodeValue", networkTypeId);
        startActivity(intent);
    }

    /**
     * Expects the UI thread; callers use it from onPreExecute or from a click handler.
     */
    private void showDialog(String message) {
        pdDialog.setMessage(message);
        pdDialog.show();
    }

    /**
     * Posts the dismissal through runOnUiThread, so callers on any thread can use it.
     */
    private final void hideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdDialog.dismiss();

            }
        });

    }

    /**
     * Builds the edit-name dialog once and reuses it. Each call refills the field from the current
     * label before showing it, so edits from a cancelled attempt are discarded.
     */
    private void showAlert() {

        if (alert == null) {

            // Get the height and width of the current screen
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = 0;
            if (!PapyrusConst.IS_TABLET)
                height = displaymetrics.heightPixels / 2;
            else height = displaymetrics.heightPixels / 2;
            int width = displaymetrics.widthPixels / 2;


            // setup the alert builder
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.editdisplayname, null);
            view.findViewById(R.id.txtMessage).setVisibility(View.GONE);
            tvTitle = view.findViewById(R.id.txtTitle);
            etEditeddisplayname = view.findViewById(R.id.etDisplayName);
            btnDone = view.findViewById(R.id.btnDone);
            btnCancel = view.findViewById(R.id.btnCancel);


            btnDone.setTypeFace(10);
            btnCancel.setTypeFace(5);
            tvTitle.setTypeFace(10);

            btnDone.setId(BTN_DONE);
            btnCancel.setId(BTN_CANCEL);
            btnDone.setOnClickListener(onalertButtonsClicked);
            btnCancel.setOnClickListener(onalertButtonsClicked);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(view);
            alert = builder.create();


        }
        etEditeddisplayname.setText(tvDisplayName.getText().toString());
        alert.show();


    }

    /**
     * Does nothing until showAlert has built the dialog.
     */
    private void cancelDialog() {
        if (alert != null)
            alert.cancel();
    }

    /**
     * Returns true when the network is up. Otherwise it flips the toggle back to its previous
     * state, shows the no-network toast and returns false.
     */
    private boolean processToggleChange(ToggleButton togBtn) {
        if (Utils.checkNetworkStatus(mContext)) {
            return true;
        } else {
            togBtn.setChecked(!togBtn.isChecked());
            showToast(mContext.getResources().getString(R.string.str_no_network_msg));
            return false;
        }
    }

    /**
     * Social images come from the profile picture stored locally for userID. Other images load
     * from img_path only when the network is up; otherwise the view is left as it is.
     */
    private void setImage(ImageView ivSocialNetworkImage, String img_path, boolean isSocial, String userID) {

        if (isSocial) {
            File profileImageFile = new File(MBlurbUtils.getProfilePicturePath(mContext, userID));
            GlideLib profileLoader = new GlideLib(mContext, profileImageFile, 0, null);
            profileLoader.loadImageInto(ivSocialNetworkImage, this);
        } else if (Utils.checkNetworkStatus(mContext)) {
            GlideLib urlLoader = new GlideLib(mContext);
            urlLoader.setTitleImgUrl(img_path);
            urlLoader.loadImageInto(ivSocialNetworkImage, this);
        }
    }

    /**
     * A null bitmap shows the default user drawable. A recycled bitmap is skipped, because drawing
     * it would fail, so the previous image stays.
     */
    private void setProfileBitmap(Bitmap image, ImageView ivProfileImage) {
        if (image == null) {
            setDefaultProfileImage(ivProfileImage);// default bitmap
        } else if (image != null && !image.isRecycled()) {
            ivProfileImage.setImageBitmap(image);
        }
    }

    private void setDefaultProfileImage(final ImageView ivProfileImage) {
        ivProfileImage.setImageDrawable(defaultImage);
    }

    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the new password, encrypted with TextUtils.getEncryptedData, for the given email and
     * network type, and reads StatusCode, Status, Value and Message. Any exception from the call
     * is printed and leaves the stream null, so null is returned.
     */
    private class SetPasswordAsync extends AsyncTask<String, Void, String[]> {

        private String socialnetworktype, newchangedPassword, emailID;
        private int networkTypeID;

        public SetPasswordAsync(String email, String newchangedPassword, String socialNetworkType, int networkTypeID) {

            this.newchangedPassword = newchangedPassword;
            this.socialnetworktype = socialNetworkType;
            this.networkTypeID = networkTypeID;
            this.emailID = email;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showDialog("Setting Password...");

        }

        @Override
        protected String[] doInBackground(String... arg0) {

            InputStream stream = null;
            String[] statusValue = null;

            try {

                stream = SocialLayer.setpassword(emailID, TextUtils.getEncryptedData(newchangedPassword), socialnetworktype, MBConst.ACCESS_TOKEN);

            } catch (Exception e) {

                e.printStackTrace();
            }

            if (stream != null) {

                String[] nodeNames = {"StatusCode", "Status", "Value", "Message"};
                statusValue = XMLUtils.getDocNodeValue(stream, nodeNames, false);
            }

            return statusValue;
        }

        @Override
        protected void onPostExecute(String[] statusValue) {
            super.onPostExecute(statusValue);

            // The progress dialog and the set-password dialog close whatever the outcome.
            hideDialog();

            if (dialogChangePassword != null) {
                dialogChangePassword.dismiss();
            }

            if (statusValue != null) {

                statusValue[1].equalsIgnoreCase("success");
            }
        }
    }


    /**
     * Links a social account. The email and display name travel as one 'email:name' string; for
     * example, 'user1' and 'Ann' give 'user1:Ann'. The reply is read as StatusCode, Status,
     * Message and Title.
     */
    private class SocialConnectAsync extends AsyncTask<Void, Void, String[]> {

        private String userID, displayName, socialNetworkType, accesstoken, emailID;
        private int loginType;

        public SocialConnectAsync(String userID, String displayName, String socialNetworkType, String accesstoken, String emailID, int loginType) {

            this.userID = userID;
            this.displayName = displayName;
            this.socialNetworkType = socialNetworkType;
            this.accesstoken = accesstoken;
            this.emailID = emailID;
            this.loginType = loginType;
        }

        @Override
        protected String[] doInBackground(Void... arg0) {
            String loginDetails = emailID + ":" + displayName;
            InputStream stream = SocialLayer.userConnect(userID, loginDetails, socialNetworkType, MBConst.ACCESS_TOKEN);

            String[] nodeNames = {"StatusCode", "Status", "Message", "Title"};
            String[] nodes = XMLUtils.getDocNodeValue(stream, nodeNames, false);

            return nodes;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            // With code '1', the title (index 3) and the message (index 2) are shown; configUI
            // runs either way.
            if (strings[0].equals("1")) {

                new ShowMessage(mContext, strings[3], strings[2]).show();
            }
            configUI();
        }
    }

    /**
     * Disconnects a social network. When the server answers that a password must be set, it opens
     * the set-password dialog, whose Done button starts SetPasswordAsync.
     */
    private class SocialDisconnectAsync extends AsyncTask<String, Void, String[]> {

        private String emailID;
        private int networkTypeId = -1;

        public SocialDisconnectAsync(int networkTypeId, String emailID) {
            this.networkTypeId = networkTypeId;
            this.emailID = emailID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog("Disconnecting...");
        }

        @Override
        protected String[] doInBackground(String... strings) {
            // Stores the network type in the activity field so the set-password callback below can
            // pass it on; showAlert(int) sends an empty string.
            socialnetworktype = strings[0];
            String[] statusValue = null;

            InputStream stream = SocialLayer.disconnectSocialNetwork(socialnetworktype, MBConst.ACCESS_TOKEN);

            if (stream != null) {
                String[] nodeNames = {"StatusCode", "Status", "Value", "Message", "Title"};
                statusValue = XMLUtils.getDocNodeValue(stream, nodeNames, false);
            }
            return statusValue;
        }

        @Override
        protected void onPostExecute(String[] status) {
            super.onPostExecute(status);
            hideDialog();

            if (status == null)
                return;

            // Because 'failed' and 'setpassword' are non-empty, this reduces to Status being
            // neither 'success' nor empty, and Value being non-empty; for example, Status 'failed'
            // with Value 'setpassword' opens the dialog.
            if (!status[1].equalsIgnoreCase("success") && (!status[1].equals("") || status[1].equalsIgnoreCase("failed")) && (!status[2].equals("") || status[2].equalsIgnoreCase("setpassword"))) {
                // The title falls back to 'Set a Password' when the reply has none; Message (index
                // 3) becomes the body.
                String msgTitle = status[4].equals("") ? "Set a Password" : status[4];
                dialogChangePassword = new BookShelfChangePassword(mContext, msgTitle, status[3], emailID, new BookShelfChangePassword.ChangePasswordListener() {
                    @Override
                    public boolean onBtnDoneClick(String newPassword, String emailID) {

                        if (Utils.doExecuteOnExecutor()) {
                            new SetPasswordAsync(emailID, newPassword, socialnetworktype, networkTypeId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new SetPasswordAsync(emailID, newPassword, socialnetworktype, networkTypeId).execute();
                        }

                        // Returns false after starting SetPasswordAsync; that task dismisses the
                        // dialog when it finishes.
                        return false;
                    }

                    @Override
                    public void onBtnCancelClick(String msg) {
                    }
                });
                dialogChangePassword.show();

            }

        }
    }

    /**
     * Starts a disconnect for the current email with an empty network type, on the thread pool
     * when Utils allows.
     */
    private void showAlert(int networkTypeId) {
        if (Utils.doExecuteOnExecutor()) {
            new SocialDisconnectAsync(networkTypeId, MBConst.MB_EMAIL_ID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            new SocialDisconnectAsync(networkTypeId, MBConst.MB_EMAIL_ID).execute("");
        }

    }

    /**
     * Packs the options into a nested bundle under 'bundleExtras'; 'loginType' is added only when
     * userExist is true.
     */
    private void showRegisterPage(boolean userExist, int autologin, String signInUserName) {

        Intent intent = new Intent(mContext, BookShelfRegister.class);

        Bundle bundeValues = new Bundle();
        bundeValues.putBoolean("showScreen", userExist);
        if (userExist == true) {
            bundeValues.putInt("loginType", autologin);
        }
        bundeValues.putString("signInUserName", signInUserName);


        intent.putExtra("bundleExtras", bundeValues);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        if (nameUpdated)
            setResult(RESULT_OK);
        super.onBackPressed();
        overridePendingTransition(R.animator.next_activity_in_2, R.animator.current_activity_out_2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses both dialogs so no dialog window outlives the activity.
        if (pdDialog != null) {

            pdDialog.dismiss();
        }
        if (alert != null)
            alert.dismiss();

        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An analytics session opens here and closes in onStop, covering each period the screen is
        // visible.
        PapyrusBaseLibraryActivity.startFlurrySession(this, PapyrusConst.FLURRY_KEY);

    }

    @Override
    protected void onStop() {
        super.onStop();

        PapyrusBaseLibraryActivity.endFlurrySession(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (PapyrusConst.ALLOW_SCREEN_ROTATION) {
        }

    }

    /**
     * Takes the clicked toggle after it has flipped. Its new state sets the global tracking flag,
     * is reported as an analytics event and a tag-manager event, and is then saved to preferences.
     */
    public void onToggleAnalytics(View toggle) {
        boolean on = ((ToggleButton) toggle).isChecked();
        GoogleAnalyticsTracking googleAnalytics = new GoogleAnalyticsTracking(mContext);
        GoogleTagManager tagManager = new GoogleTagManager(mContext);
        if (on) {
            toggleAnalytics.setChecked(true);
            PapyrusConst.GOOGLE_SET_USER_TRACKING = true;
            googleAnalytics.setAnalyticsParameters("UserSetting", "USER_TRACKING", "ENABLED GOOGLE USER TRACKING", "", 0L, MBConst.ACCESS_TOKEN);
            tagManager.pushEvent("ENABLED GOOGLE USER TRACKING");
        } else {
            toggleAnalytics.setChecked(false);
            PapyrusConst.GOOGLE_SET_USER_TRACKING = false;
            googleAnalytics.setAnalyticsParameters("UserSetting", "USER_TRACKING", "DISABLED GOOGLE USER TRACKING", "", 0L, MBConst.ACCESS_TOKEN);
            tagManager.pushEvent("DISABLED GOOGLE USER TRACKING");
        }

        Utils.setGoogleTrackingStatusPreferences(mContext);
    }

    /**
     * Switching on creates the custom log file, enables sending, writes a start marker, starts
     * listing files and shows the report row. Switching off resets the volume-key counter, hides
     * the revealed settings button and the report row, and deletes only the custom log file.
     */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            // Enable logging

            CustomLog.createCustomLogFile();
            btnSendReport.setEnabled(true);
            CustomLog.writeCustomLog("***** LOG STARTS ******");
            CustomLog.startListingFiles(mContext);
            llCustomLog.setVisibility(View.VISIBLE);
        } else {
            // Disable logging
            count = 2;
            btnBookShelfSetting.setVisibility(View.INVISIBLE);
            llCustomLog.setVisibility(View.GONE);
            CustomLog.deleteCustomLogFile();
        }

    }

    /**
     * Runs on a new thread. It builds a subject of 'Report <shelf name> - <manufacturer> -
     * <model>' and a body of device, memory and storage details, then opens a send intent with a
     * zip attachment.
     */
    public void sendLogAsEmail() {
        Thread sendLogThread = new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> zipFiles = new ArrayList<String>();

                String emailSubject = "Report " + PapyrusConst.BOOK_SHELF_NAME + " - "
                        + Build.MANUFACTURER + " - " + Build.MODEL;

                String emailBody = "";

                emailBody += "\n\n Manufacturer :" + Build.MANUFACTURER;
                emailBody += "\n\n Device Model : " + Build.MODEL;
                emailBody += "\n\n ID : " + Build.ID;
                emailBody += "\n\n Display : " + Build.DISPLAY;
                emailBody += "\n\n Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT;
                emailBody += "\n\n Build.VERSION.RELEASE : " + Build.VERSION.RELEASE;
                emailBody += "\n\n Build.VERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL;
                emailBody += "\n\n Build.VERSION.HOST : " + Build.HOST;
                emailBody += "\n\n Build.VERSION.BRAND : " + Build.BRAND;
                emailBody += "\n\n Total Device Ram : " + Utils.getTotalRam(mContext);
                emailBody += "\n\n Total Internal Storage : " + Utils.getTotalInternalMemorySize();
                emailBody += "\n\n Available Internal Storage : " + Utils.getAvailableInternalMemorySize();
                emailBody += "\n\n Total External Storage : " + Utils.getTotalExternalMemorySize();
                emailBody += "\n\n Available External Storage : " + Utils.getAvailableExternalMemorySize();
                emailBody += "\n\n Build.VERSION.HOST : " + Build.HOST;

                final Intent emailIntent = new Intent(
                        Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"support@helpdesk.example"});


                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        emailSubject);

                emailIntent.setType("application/zip");

                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        emailBody);
                File logFile = new File(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
                // Nothing is sent unless the log file exists and is readable. The database is
                // exported first, so its backup can join the zip when it is present.
                if (logFile.exists() && logFile.canRead()) {
                    exportDbToSdCard();
                    zipFiles.add(Environment.getExternalStorageDirectory() + "/TrellLog.txt");
                    if (new File(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db")).exists()) {
                        zipFiles.add(FileUtils.getSDCardPathWithoutChecksumOf("PapyrusDb_backup.db"));
                    }

                    zipContents(zipFiles, Environment.getExternalStorageDirectory() + "/TrellLog.zip");
                    Uri uri = Utils.getFileUri(mContext, Environment.getExternalStorageDirectory() + "/TrellLog.zip");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(emailIntent);
                }


            }
        });
        sendLogThread.start();
    }

    private void exportDbToSdCard() {
        DatabaseHelper.exportDbToPath(mContext);
    }


    /**
     * Writes each listed file into one zip at OUTPUT_FILE, copying it in 2048-byte chunks into an
     * entry named after the file.
     */
    private void zipContents(ArrayList<String> logFiles, String OUTPUT_FILE) {
        int BUFFER = 2048;

        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(OUTPUT_FILE);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < logFiles.size(); i++) {
                FileInputStream fi = new FileInputStream(logFiles.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name is the text after the last slash; for example,
                // '/storage/emulated/0/TrellLog.txt' becomes 'TrellLog.txt'.
                ZipEntry entry = new ZipEntry(logFiles.get(i).substring(logFiles.get(i).lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();

            }

            // Closing the zip stream writes the zip's directory and closes the wrapped file
            // stream; an exception before this point is printed and can leave a partial zip.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Both volume keys share count: from 2, two presses bring it to 0 and the third reveals the
     * settings button. Up counts on release and down counts on press, so each physical press
     * counts once. Both return true, consuming the key so the volume does not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // repeated volume key presses reveal the bookshelf settings button
        int action = e.getAction();
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    if (count > 0) {
                        count--;
                    } else {
                        btnBookShelfSetting.setVisibility(View.VISIBLE);
                    }
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (count > 0) {
                        count--;
                    } else {
                        btnBookShelfSetting.setVisibility(View.VISIBLE);
                    }
                }
                return true;

            default:
                return super.dispatchKeyEvent(e);

        }
    }

    /**
     * Callbacks required by GlideListener; they do nothing, so a failed load leaves the view as it
     * was.
     */
    @Override
    public void onLoadingFailed(GlideException failReason, Object model, Target target, boolean isFirstResource, ImageView imageView) {

    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int height, int width) {
    }

}

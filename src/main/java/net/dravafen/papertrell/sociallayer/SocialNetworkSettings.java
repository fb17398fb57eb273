/*
 * Runs an account settings screen that shows the user's display name and email, a sign-out action
 * and a toggle that reveals a report layout. Tapping the display name opens a reusable edit
 * dialog. Its Done button starts UpdateDisplayNameAsynch, whose onPostExecute writes the new name
 * to MBConst.MB_DISPLAY_NAME and the label. When no display name is cached,
 * GetProfileDetailsAsynch runs a background lookup and then shows MB_DISPLAY_NAME. Sign-out clears
 * the shared login fields and stored preferences, then returns RESULT_OK. Click handling switches
 * on view ids assigned at runtime, so init must run before initListener.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;
import net.dravafen.papertrell.glide.GlideLib;
import net.dravafen.papertrell.glide.GlideListener;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.TextUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.utils.XMLUtils;

public class SocialNetworkSettings extends Activity implements GlideListener
{

    /**
     * Request codes and the intent extra key. init reads the extra with getIntExtra and gets 0
     * when the extra is absent.
     */
    public static int AUTO_LOGIN_FACEBOOK = 100;
    public static int AUTO_LOGIN_TWITTER = 200;
    public static String AUTO_LOGIN_TO = "auto_login_to_";

    private Context mContext;
    private ProgressDialog pdDialog;
    private ToggleButton toggleCustomLog;
    private PTextView tvDisplayName, tvSettingsEmail, tvSignOut;
    private ProgressBar pdloader;
    /**
     * Runtime ids given to the sign-out view and the toggle in init. These replace their layout
     * ids so that onClickListener can switch on them.
     */
    private final int BTN_SIGN_OUT = 2;
    private final int BTN_CUSTOM_LOG = 3;
    private LinearLayout llCustomLog = null;
    private Bundle imgExtra = new Bundle();
    private EditText etEditeddisplayname;
    private MBButton btnDone, btnCancel;
    private int autoLogin;
    private Drawable defaultImage;
    private AlertDialog.Builder alert_box;
    private GlideLib glideLib;

    /**
     * Shared listener for the sign-out label and the display-name label. The display-name label
     * keeps its layout id, which matches neither case, so it falls into default and opens the edit
     * dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case BTN_SIGN_OUT :
                    // Sign-out needs a network connection. Offline, only a toast appears and no
                    // login state changes.
                    if (!Utils.checkNetworkStatus(mContext))
                    {
                        showToast(mContext.getResources().getString(R.string.str_no_network_msg));
                        return;
                    }
                    // Resets the in-memory login fields and the stored preferences before
                    // finishing. RESULT_OK lets the caller react to the sign-out.
                    MBConst.IS_LOGGED_IN = false;
                    MBlurbUtils.clearProfileSharedPref(mContext);
                    MBConst.ACCESS_TOKEN = "-1";
                    MBConst.IS_STATS_ACCESS_TOKEN = true;
                    MBConst.MB_USERNAME_PASSWORD = "";
                    MBlurbUtils.updateUserSharedpref(mContext, "");
                    MBlurbUtils.updateAccessToken();
                    setResult(RESULT_OK);
                    finish();
                    break;

                case BTN_CUSTOM_LOG :
                    llCustomLog.setVisibility(View.VISIBLE);
                    break;

                default :
                    showAlert();
                    break;
            }
        }
    };

    /**
     * Ids for the dialog buttons, set in showAlert. The listener below tells Done from Cancel by
     * these values.
     */
    private final int BTN_CANCEL = 0x00ff0011;
    private final int BTN_DONE = 0x00ff0022;
    private AlertDialog alert = null;
    private String editedDisplayName = "";
    /**
     * Set only after a successful rename. onBackPressed then reports RESULT_OK.
     */
    private boolean nameUpdated = false;
    private View.OnClickListener onalertButtonsClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case BTN_CANCEL :
                    cancelDialog();
                    break;

                case BTN_DONE :
                    // The comparison ignores case, so renaming "Anna" to "anna" just closes the
                    // dialog without a request.
                    String currentName = tvDisplayName.getText().toString();
                    editedDisplayName = etEditeddisplayname.getText().toString().trim();
                    if (currentName.equalsIgnoreCase(editedDisplayName))
                    {
                        cancelDialog();
                        return;
                    }
                    // A name that is empty after trimming leaves the dialog open and sends
                    // nothing.
                    if (editedDisplayName.equals(""))
                        return;
                    // Offline, the dialog stays open and nothing is sent or shown.
                    if (Utils.checkNetworkStatus(mContext))
                    {
                        showDialog(mContext.getResources().getString(R.string.str_loader_updating_msg));
                        AsyncTaskExecutor.executeConcurrently(new UpdateDisplayNameAsynch());
                    }
                    break;
            }
        }
    };

    private int currToggleId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_network_setting);
        // A non-null state means the activity is being recreated. It closes at once instead of
        // rebuilding its views and dialogs.
        if (savedInstanceState != null)
        {
            finish();
            return;
        }
        Utils.setHardWareFlags(getWindow());
        DisplayUtils.setScreenConfiguration(this);
        init();
        configUI();
        initListener();
        pdloader.setVisibility(View.GONE);
    }

    private void init()
    {
        mContext = this;
        autoLogin = getIntent().getIntExtra(AUTO_LOGIN_TO, 0);
        defaultImage = getResources().getDrawable(R.drawable.user);
        alert_box = new AlertDialog.Builder(this);
        toggleCustomLog = findViewById(R.id.toggleCustomLog);
        tvDisplayName = findViewById(R.id.tvSettingsDisplayName);
        tvSettingsEmail = findViewById(R.id.tvSettingsEmail);
        tvSignOut = findViewById(R.id.tvSignOut);
        pdloader = findViewById(R.id.pdloader);
        llCustomLog = findViewById(R.id.reportLayout);

        // Sign-out is shown only in a standalone app or when login was skipped. INVISIBLE still
        // keeps its space in the layout.
        if (!(PapyrusConst.IS_STANDALONE_APP || PapyrusConst.IS_LOGIN_SKIPPED))
        {
            tvSignOut.setVisibility(View.INVISIBLE);
        }

        tvSignOut.setId(BTN_SIGN_OUT);
        toggleCustomLog.setId(BTN_CUSTOM_LOG);

        // Progress dialog for the rename request. It cannot be cancelled, so it stays until
        // hideDialog dismisses it.
        pdDialog = new ProgressDialog(mContext);
        pdDialog.setCancelable(false);
    }

    private void configUI()
    {
        // On tablets, margins in pixels (10, 50, 10, 10) are applied to the container's existing
        // layout params.
        if (PapyrusConst.IS_TABLET)
        {
            LinearLayout llcontainer = findViewById(R.id.llayoutcontainer);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llcontainer.getLayoutParams();
            params.setMargins(10, 50, 10, 10);
        }

        tvDisplayName.setTextColor(Color.parseColor("#6D41D1"));
        toggleCustomLog.setChecked(false);
        // Entry 0 of the stored username/password value, as TextUtils extracts it, serves both as
        // the profile lookup argument and as the email text.
        String origUserName = TextUtils.getUserNameOrPassWord(MBConst.MB_USERNAME_PASSWORD, 0);
        // If the cached name is null or empty, the label is filled later by the async lookup.
        // Otherwise it is filled right away.
        if (MBConst.MB_DISPLAY_NAME == null || MBConst.MB_DISPLAY_NAME.equals(""))
            AsyncTaskExecutor.executeConcurrently(new GetProfileDetailsAsynch(), origUserName);
        else
            tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);
        tvSettingsEmail.setText(origUserName);

    }

    private void initListener()
    {
        tvSignOut.setOnClickListener(onClickListener);
        tvDisplayName.setOnClickListener(onClickListener);
    }

    /**
     * Sends editedDisplayName with the current access token in the background. It returns "true"
     * on success, or a message to toast.
     */
    private class UpdateDisplayNameAsynch extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params)
        {
            InputStream is = SocialLayer.updateDisplayName(editedDisplayName, MBConst.ACCESS_TOKEN);
            // A null stream yields the generic error string, which onPostExecute then shows as a
            // toast.
            if (is == null)
                return mContext.getResources().getString(R.string.str_some_error_occurred_msg);

            String[] nodeValues = XMLUtils.getDocNodeValue(is, new String[]
            { "StatusCode", "Status", "Message" }, false);
            // An empty, "failed" or "0" StatusCode returns the server's Message so it can be
            // toasted. Any other status counts as success.
            if (nodeValues[0].equals("") || nodeValues[0].equals("failed") || nodeValues[0].equals("0"))
                return nodeValues[2];
            else
                return "true";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            hideDialog();
            // "true" is the success marker from doInBackground. Any other string is a message to
            // show. On failure the cached name is cleared, while the label keeps its old text.
            if (result.equals("true"))
            {
                MBConst.MB_DISPLAY_NAME = editedDisplayName;
                tvDisplayName.setText(editedDisplayName);
                cancelDialog();
                nameUpdated = true;
            }
            else
            {
                MBConst.MB_DISPLAY_NAME = "";
                showToast(result);
            }
        }
    }

    /**
     * Looks up profile details for the given username in the background. onPostExecute then shows
     * whatever MB_DISPLAY_NAME holds.
     */
    private class GetProfileDetailsAsynch extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            MBComponent.getDocNodeValue(SocialLayer.getProfileDetails(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            tvDisplayName.setText(MBConst.MB_DISPLAY_NAME);
        }
    }

    private void showDialog(String loaderMessage)
    {
        pdDialog.setMessage(loaderMessage);
        pdDialog.show();
    }

    /**
     * Posts the dismiss to the UI thread, so callers on any thread can use this method.
     */
    private final void hideDialog()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pdDialog.dismiss();
            }
        });
    }

    private void showAlert()
    {
        // The dialog is built on first use and reused after that, so its views and button ids are
        // set up only once.
        if (alert == null)
        {
            DisplayMetrics display = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display);
            int desiredWidth, desiredHeight;
            // Minimum size: on a 1080x1920 phone this gives 540 wide by 960 high. On a tablet the
            // height is fixed at 450 pixels, and the width is still half the screen width.
            if (PapyrusConst.IS_TABLET)
                desiredHeight = 450;
            else
                desiredHeight = display.heightPixels / 2;
            desiredWidth = display.widthPixels / 2;
            LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertView = factory.inflate(R.layout.editdisplayname, null);
            alertView.setMinimumHeight(desiredHeight);
            alertView.setMinimumWidth(desiredWidth);
            etEditeddisplayname = alertView.findViewById(R.id.etDisplayName);

            btnDone = alertView.findViewById(R.id.btnDone);
            btnCancel = alertView.findViewById(R.id.btnCancel);
            btnDone.setId(BTN_DONE);
            btnCancel.setId(BTN_CANCEL);
            btnDone.setOnClickListener(onalertButtonsClicked);
            btnCancel.setOnClickListener(onalertButtonsClicked);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
            alertbox.setView(alertView);
            alert = alertbox.create();
        }
        // Each opening refills the field with the name currently shown, so text left from a
        // cancelled edit is dropped.
        etEditeddisplayname.setText(tvDisplayName.getText().toString());
        alert.show();
    }

    private void cancelDialog()
    {
        if (alert != null)
        {
            alert.cancel();
        }
    }

    /**
     * When offline, this flips the toggle back to its previous state, shows a toast and returns
     * false. It returns true only when a network is available.
     */
    private boolean processToggleChange(ToggleButton toggle)
    {
        if (!Utils.checkNetworkStatus(mContext))
        {
            toggle.setChecked(!toggle.isChecked());
            showToast(mContext.getResources().getString(R.string.str_no_network_msg));
            return false;
        }
        return true;
    }

    private void setImage(ImageView iv, String imagePath, boolean isLocal, String userID)
    {
        if (isLocal)
        {
            // Local images come from the stored profile picture path keyed by userID. The imagePath
            // argument is not used here.
            File imgFile = new File(MBlurbUtils.getProfilePicturePath(mContext, userID));
            new GlideLib(mContext, imgFile, 0, null).loadImageInto(iv, this);
        }
        else
        {
            // Loads a remote image through a new GlideLib and stores its URL as the profile image
            // path. Load results come back through this activity's GlideListener methods.
            GlideLib glideLib = new GlideLib(mContext);
            glideLib.setTitleImgUrl(imagePath);
            glideLib.loadImageInto(iv, this);
            MBlurbUtils.storeProfileImagePath(mContext, imagePath);
        }
    }

    private void setDefaultProfileImage(ImageView iv)
    {
        iv.setImageDrawable(defaultImage);
    }

    private void showToast(String message)
    {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed()
    {
        // RESULT_OK is reported only when a rename succeeded during this visit. Otherwise the
        // default result stands.
        if (nameUpdated)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismisses both dialogs so that neither window stays attached after the activity is
        // destroyed.
        if (pdDialog != null)
            pdDialog.dismiss();
        if (alert != null)
            alert.dismiss();
        System.gc();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The session started here is ended in onStop, so the two calls stay paired with the
        // visible lifetime.
        PapyrusBaseLibraryActivity.startFlurrySession(this, PapyrusConst.FLURRY_KEY);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PapyrusBaseLibraryActivity.endFlurrySession(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (PapyrusConst.ALLOW_SCREEN_ROTATION)
        {

        }
    }

    /**
     * Shows the report layout when the toggle is checked and hides it with GONE when unchecked, so
     * it takes no space while hidden.
     */
    public void onToggleClicked(View view)
    {
        boolean on = ((ToggleButton) view).isChecked();
        if (on)
            llCustomLog.setVisibility(View.VISIBLE);
        else
            llCustomLog.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted()
    {

    }

    @Override
    public void onLoadingFailed(GlideException failreason, Object model, Target target, boolean isFirstResource, ImageView iv)
    {
        // A failed image load puts the default user drawable into the ImageView that failed.
        setDefaultProfileImage(iv);

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap, int decodeHeight, int decodeWidth)
    {

    }
}

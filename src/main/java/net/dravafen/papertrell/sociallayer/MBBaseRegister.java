/*
 * Base activity that registers a user with a remote service. onCreate builds a non-cancelable
 * progress dialog that later steps rely on. showAlert asks for confirmation and, on Yes, either
 * registers the current user or opens a registration screen. registerUser shows the progress
 * dialog, runs a background task that calls MBlurbUtils with an identifier built from the device
 * id and the user name, and then hands control to the subclass's doAction on the UI thread.
 * Subclasses supply the user name, app id and follow-up actions.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;

public abstract class MBBaseRegister extends Activity {
    /**
     * Passing this as alertType makes the Yes button register the name returned by
     * getCurrentUserName.
     */
    public final int ALERT_REGISTER_USER = 1;
    /**
     * Passing this value makes the Yes button open the registration screen instead.
     */
    private final int ALERT_SIGN_IN_USER = 2;
    protected ProgressDialog pdDialog;
    private Context mContext;
    public String classToStartAfterSuccess = null;
    /**
     * Created lazily on the first showAlert and then reused, so every call overwrites its title,
     * buttons and message.
     */
    private AlertDialog.Builder alert_box = null;

    public MBBaseRegister() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = MBBaseRegister.this;
        pdDialog = new ProgressDialog(mContext);
        // Because it cannot be cancelled, the dialog closes only through dismiss, for example via
        // hideDialog.
        pdDialog.setCancelable(false);
    }

    /**
     * Any exception from setting up or showing the dialog is printed and swallowed, so the caller
     * carries on.
     */
    protected void showDialog(String message, String title) {
        try {
            pdDialog.setTitle(title);
            pdDialog.setMessage(message);
            pdDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideDialog() {
        // Dismissal is posted to the UI thread, so this may be called from a background thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pdDialog.dismiss();
            }
        });
    }

    /**
     * emailToFill and loginType are used only by the sign-in branch. With any alertType other than
     * the two constants, Yes does nothing.
     */
    public void showAlert(final int alertType, String message, final String emailToFill, final int loginType) {
        if (alert_box == null) {
            alert_box = new AlertDialog.Builder(mContext);
            alert_box.setCancelable(false);
        }

        alert_box.setTitle(mContext.getResources().getString(
                R.string.str_alert_confirm_title));

        alert_box.setPositiveButton(
                mContext.getResources().getString(R.string.str_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertType == ALERT_REGISTER_USER) {
                            MBBaseRegister.this.registerUser(getCurrentUserName());
                        } else if (alertType == ALERT_SIGN_IN_USER) {
                            showRegisterPage(false, loginType, emailToFill);
                        }
                    }
                });

        alert_box.setNegativeButton(
                mContext.getResources().getString(R.string.str_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert_box.setMessage(message);
        alert_box.show();
    }

    /**
     * BookShelfRegister is opened when the curr_app_type string equals app_type_book_shelf,
     * otherwise MBRegister. The extras are wrapped in a nested bundle under "bundleExtras".
     * loginType is added only when showSplashScreen is true, so the call from showAlert, which
     * passes false, never sends it.
     */
    private void showRegisterPage(boolean showSplashScreen, int loginType, String signInUserName) {
        Intent intent;
        if (mContext
                .getResources()
                .getString(R.string.curr_app_type)
                .equals(mContext.getResources().getString(
                        R.string.app_type_book_shelf))) {
            intent = new Intent(mContext, BookShelfRegister.class);
        } else {
            intent = new Intent(mContext, MBRegister.class);
        }

        Bundle b = new Bundle();
        b.putBoolean("showScreen", showSplashScreen);
        if (showSplashScreen) {
            b.putInt("loginType", loginType);
        }
        b.putString("signInUserName", signInUserName);

        intent.putExtra("bundleExtras", b);
        startActivity(intent);
    }

    public abstract void doAction();

    public abstract void finishActivity();

    public abstract String getCurrentUserName();

    public abstract String getAppID();

    public void registerUser(String strUserName) {
        showDialog(
                mContext.getResources().getString(R.string.str_please_wait),
                "");
        // From HONEYCOMB on, the task runs on the thread-pool executor instead of the default
        // executor; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String[] params = {strUserName};
            new RegisterUserAsynch()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            new RegisterUserAsynch().execute(strUserName);
        }
    }

    private class RegisterUserAsynch extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strUserName) {
            try {
                // For the user name "ann", the first argument becomes DEVICE_UNIQUE_ID followed by
                // ":'':ann".
                MBlurbUtils.registerAndSetAccessToken(mContext,
                        PapyrusConst.DEVICE_UNIQUE_ID + ":'':" + strUserName[0],
                        strUserName[0], PapyrusConst.DEVICE_UNIQUE_ID, "", "",
                        false, null);

            } catch (Exception e) {
                // A failure is only printed. onPostExecute still runs, so doAction is called
                // whether or not registration succeeded.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread once the background call returns, so the subclass can
            // update its screen here.
            MBBaseRegister.this.doAction();
        }
    }

    /**
     * Holds a user id together with the name shown for that user.
     */
    protected class UserListData {
        public String userID;
        public String displayName;

        public UserListData(String userID, String displayName) {
            this.userID = userID;
            this.displayName = displayName;
        }
    }

    /**
     * Background task that fetches a profile image by name through MBlurbUtils and stores it.
     */
    private class StoreProfileImageAsynch extends AsyncTask<Void, Void, Void> {
        private String profileImageName;
        private String userId;
        private int loginType;

        public StoreProfileImageAsynch(String imageName, String userId,
                                       int loginType) {
            this.profileImageName = imageName;
            this.userId = userId;
            this.loginType = loginType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MBlurbUtils.getAndStoreProfileImage(profileImageName, mContext);
            return null;
        }

    }
}

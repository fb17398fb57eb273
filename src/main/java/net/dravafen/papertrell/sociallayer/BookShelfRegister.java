/*
 * Sign-in screen built on MBBaseRegister. The Register button checks the trimmed user name and
 * hands it to the base class's confirmation alert. doAction hides the dialog and, when
 * MBConst.IS_LOGGED_IN is set, opens the class named by "startActivityOnSuccess" and finishes.
 */
package net.dravafen.papertrell.sociallayer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.Utils;

/**
 * The shelf's sign-in: the user name is confirmed, registered with the account service, and the
 * screen named by the extras' "startActivityOnSuccess" opens.
 */
public class BookShelfRegister extends MBBaseRegister {
    private EditText etUserName;
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf_register);
        // The bundle may be absent, so each read below checks it for null.
        extras = getIntent().getBundleExtra("bundleExtras");
        etUserName = findViewById(R.id.etUserName);
        if (extras != null && extras.getString("signInUserName") != null) {
            etUserName.setText(extras.getString("signInUserName"));
        }
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces counts as empty.
                String userName = getCurrentUserName();
                if (userName.equals("")) {
                    Utils.showToast(BookShelfRegister.this, getString(R.string.str_enter_user_name));
                    return;
                }
                // Hands the name to the base class's ALERT_REGISTER_USER alert for confirmation.
                showAlert(ALERT_REGISTER_USER, getString(R.string.str_confirm_register, userName), userName, 0);
            }
        });
    }

    @Override
    public void doAction() {
        hideDialog();
        // Without a sign-in the screen stays open and shows an error, so the user can try again.
        if (!MBConst.IS_LOGGED_IN) {
            Utils.showToast(this, getString(R.string.str_some_error_occurred_msg));
            return;
        }
        // Without a named class, the screen just finishes.
        String next = extras == null ? null : extras.getString("startActivityOnSuccess");
        if (next != null) {
            PapyrusBaseLibraryActivity.startActivityWithClassName(this, next, null);
        }
        finishActivity();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getCurrentUserName() {
        return etUserName.getText().toString().trim();
    }

    @Override
    public String getAppID() {
        return PapyrusConst.BOOK_SHELF_ID;
    }
}

/*
 * A titleless dialog that reuses the display-name layout, with its field masked as a password.
 * Done passes a non-empty password and the email id to the listener and closes only when the
 * listener returns true. Cancel hands the listener the dialog's message and always closes.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.R;

/**
 * Asks for a new password in the editdisplayname dialog; the listener decides whether Done closes
 * it.
 */
public class BookShelfChangePassword extends Dialog {

    public interface ChangePasswordListener {
        boolean onBtnDoneClick(String newPassword, String emailID);

        void onBtnCancelClick(String msg);
    }

    public BookShelfChangePassword(Context context, String title, final String message, final String emailID, final ChangePasswordListener listener) {
        super(context);
        // Must come before setContentView, since Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editdisplayname);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        ((TextView) findViewById(R.id.txtMessage)).setText(message);
        final EditText etPassword = findViewById(R.id.etDisplayName);
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                // An empty password is ignored without calling the listener, and the dialog stays
                // open.
                if (!password.equals("") && listener.onBtnDoneClick(password, emailID)) {
                    dismiss();
                }
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receives the message given to the constructor, not the typed text.
                listener.onBtnCancelClick(message);
                dismiss();
            }
        });
    }
}

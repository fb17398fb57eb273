/*
 * Builds the dialog once at construction and shows it on each show call; OK only dismisses, as no
 * listener is given.
 */
package net.dravafen.papertrell.customviews;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with a title and an OK button.
 */
public class ShowMessage {
    private final AlertDialog.Builder builder;

    public ShowMessage(Context context, String title, String message) {
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
    }

    public void show() {
        builder.show();
    }
}

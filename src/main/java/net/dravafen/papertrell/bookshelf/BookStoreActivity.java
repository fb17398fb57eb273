/*
 * Shows the bookstore layout and wires three buttons, each starting a screen named by its full
 * class name through startActivityWithClassName, with no extras.
 */
package net.dravafen.papertrell.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.dravafen.papertrell.baselibrary.PapyrusBaseLibraryActivity;
import net.dravafen.papertrell.papertrellbookshelf.R;

/**
 * The launcher: opens the subscription, settings and info screens.
 */
public class BookStoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookstore);
        open(R.id.btnSubscription, "net.dravafen.papertrell.bookshelf.SubscriptionActivity");
        open(R.id.btnSettings, "net.dravafen.papertrell.sociallayer.BookShelfSocialNetworkSettings");
        open(R.id.btnInfo, "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe.Info");
    }

    /**
     * The target is a string, so a class the app does not declare fails only when its button is
     * tapped, not when the screen is built.
     */
    private void open(int buttonId, final String className) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity itself is the context, so no new-task flags are added and the new
                // screen stacks on this one.
                PapyrusBaseLibraryActivity.startActivityWithClassName(BookStoreActivity.this, className, null);
            }
        });
    }
}

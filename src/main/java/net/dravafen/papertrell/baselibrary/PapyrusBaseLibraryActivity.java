package net.dravafen.papertrell.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import net.dravafen.papertrell.baselibrary.librarydb.BookShelfViewModel;
import net.dravafen.papertrell.utils.Utils;

/**
 * The base of the shelf's screens.
 */
public class PapyrusBaseLibraryActivity extends FragmentActivity {
    protected BookShelfViewModel bookShelfViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookShelfViewModel = new BookShelfViewModel(this);
    }

    /**
     * Opens the screen of that class name with the bundle as its extras. From outside an activity
     * it starts a new task in place of the old one, which restarts the app at that screen.
     */
    public static void startActivityWithClassName(Context context, String className, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFlurrySession(Context context, String flurryKey) {
        Utils.Logd("Flurry", "session started in " + context.getClass().getSimpleName());
    }

    public static void endFlurrySession(Context context) {
        Utils.Logd("Flurry", "session ended in " + context.getClass().getSimpleName());
    }
}

/*
 * Boots the real application inside Robolectric and points its saved server settings at a local
 * HTTP service, whose port comes from the server.port system property and defaults to 8080. It
 * then builds whichever activity the manifest marks as the launcher and prints its visible view
 * tree. start() saves all three settings before it calls app.onCreate(), and only then reads
 * PapyrusConst.WEBSERVICE_URL to report the address the app settled on. print() walks the tree
 * depth first.
 */
package net.dravafen.papertrell;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app in Robolectric against the service stand-in on 127.0.0.1 (port from
 * -Dserver.port) and prints what the launcher shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // base already ends with a slash, so the Applications/ path is appended to it directly.
        String base = "http://127.0.0.1:" + System.getProperty("server.port", "8080") + "/";
        Utils.saveDetails(app, "server", base + "Applications/");
        Utils.saveDetails(app, "mblurbService", base);
        Utils.saveDetails(app, "mblurbRegister", base);
        // Called by hand after the settings are saved, so start-up runs with them already stored.
        app.onCreate();
        System.out.println("Application " + app.getClass().getName() + " started on " + PapyrusConst.WEBSERVICE_URL);

        // The launcher activity is looked up from the manifest rather than named, so the script
        // follows whichever activity is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Launcher " + launcher.getClass().getName() + " shows:");
        print(launcher.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints one line per visible view and adds two spaces of indent per level of depth.
     */
    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons subclass TextView, so their labels are printed in quotes as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

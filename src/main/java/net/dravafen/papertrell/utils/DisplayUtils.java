/*
 * Records the display's density, pixel width and tablet size class in PapyrusConst's static
 * fields. On setup it also applies the orientation lock and creates the shared LayoutHeights once.
 * setScreenConfiguration calls setCurrentScreenDimension, which can also be called on its own to
 * refresh the figures.
 */
package net.dravafen.papertrell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import net.dravafen.papertrell.baselibrary.LayoutHeights;
import net.dravafen.papertrell.baselibrary.PapyrusConst;

public class DisplayUtils {

    /**
     * Locks the orientation unless rotation is allowed and fills the screen figures.
     */
    public static void setScreenConfiguration(Activity activity) {
        if (!PapyrusConst.ALLOW_SCREEN_ROTATION) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setCurrentScreenDimension(activity);
        // Created only when absent, so later calls keep the existing LayoutHeights instead of
        // replacing it.
        if (PapyrusConst.layoutHeights == null) {
            PapyrusConst.layoutHeights = new LayoutHeights();
        }
    }

    public static void setCurrentScreenDimension(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        PapyrusConst.DISPLAY_DENSITY = metrics.density;
        // widthPixels follows the current orientation; the stored value changes only when this
        // method runs again.
        PapyrusConst.SCREEN_WIDTH = metrics.widthPixels;
        // Masks out the size bits of screenLayout: LARGE and XLARGE count as tablet, NORMAL and
        // SMALL do not.
        PapyrusConst.IS_TABLET = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

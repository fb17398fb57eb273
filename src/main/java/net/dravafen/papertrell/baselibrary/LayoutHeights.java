/*
 * Computes the top bar's height in pixels once, at construction.
 */
package net.dravafen.papertrell.baselibrary;

import android.content.res.Resources;

public class LayoutHeights {
    private final int topBarHeight;

    public LayoutHeights() {
        // 56 dp scaled by the system density; a density of 2.625 gives 147 px.
        topBarHeight = Math.round(56 * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }
}

/*
 * Computes a color's perceived brightness by weighting its red, green and blue channels.
 */
package net.dravafen.papertrell.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Perceived brightness from 0 (black) to 255 (white).
     */
    public static int getBrightness(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The weights sum to 1.0, so white gives sqrt(255² × 1.0) = 255 and pure blue gives
        // sqrt(255² × .068), about 66.
        return (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
    }
}

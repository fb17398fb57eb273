package net.dravafen.papertrell.components.mediagallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The media notification's art and colours; without album art (bitmapIcon null) the notification
 * shows albumart_default on these default colours.
 */
public class BitmapPalette {

    public static Bitmap bitmapIcon;
    public static int dominantRGBColor = Color.parseColor("#455A64");
    public static int dominantTitleTextColor = Color.WHITE;

    public static int calculatePixels(int dp, Context ctx) {
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }
}

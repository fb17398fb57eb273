package net.dravafen.papertrell.baselibrary;

import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The shelf's look. A background is "#RRGGBB" or an image file under the shelf's folder; null
 * shows none.
 */
public class BookShelfTheme {
    public static int BOOKSHELF_THEME_COLOUR = Color.parseColor("#3F2A7A");
    public static int HEADER_TEXT_COLOR = Color.WHITE;
    public static String LOGIN_SCREEN_BACKGROUND_iMAGE = null;
    public static String SHELF_BACKGROUND = null;
    public static String SHOW_PAPERTRELL_BRAND = "true";
    public static ArrayList<String> arrShelfBundleApps = new ArrayList<>();

    /**
     * Colours the header in the theme colour; the inner view, where there is one, is cleared.
     */
    public static void SetHeader(ImageView headerBackground, ImageView innerHeader) {
        headerBackground.setBackgroundColor(BOOKSHELF_THEME_COLOUR);
        if (innerHeader != null) {
            innerHeader.setImageDrawable(null);
        }
    }
}

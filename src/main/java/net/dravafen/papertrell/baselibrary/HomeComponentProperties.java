package net.dravafen.papertrell.baselibrary;

import android.graphics.Color;

/**
 * The home screen's header of an app that is not a book shelf.
 */
public class HomeComponentProperties {
    private static HomeComponentProperties instance;
    private String headerImagePath = "";
    private int headerTextColor = Color.WHITE;

    public static synchronized HomeComponentProperties getInstance() {
        if (instance == null) {
            instance = new HomeComponentProperties();
        }
        return instance;
    }

    public String getHeaderImagePath() {
        return headerImagePath;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }
}

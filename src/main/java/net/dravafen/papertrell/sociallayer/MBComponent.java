package net.dravafen.papertrell.sociallayer;

import android.app.Activity;

import java.io.InputStream;

import net.dravafen.papertrell.utils.XMLUtils;

/**
 * The account component's shared state: the shelf's main screen, where one is running, and the
 * profile read from the account service.
 */
public class MBComponent {
    public static Activity baseLibraryActivity;

    /**
     * Reads a profile answer into MBConst.MB_DISPLAY_NAME ("" when the answer has none).
     */
    public static void getDocNodeValue(InputStream profile) {
        MBConst.MB_DISPLAY_NAME = XMLUtils.getDocNodeValue(profile, new String[]{"DisplayName"}, true)[0];
    }
}

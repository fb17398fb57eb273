package net.dravafen.papertrell.analytics;

import android.content.Context;

import net.dravafen.papertrell.utils.Utils;

/**
 * Facebook app events' start; no SDK is bundled, so it only records that it started.
 */
public class FBEventsHandler {
    public static boolean isInitialized = false;

    public static void initSDK(Context context) {
        isInitialized = true;
        Utils.Logd("FBEventsHandler", "started for " + context.getPackageName());
    }
}

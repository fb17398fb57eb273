package net.dravafen.papertrell.helpers;

import android.content.Context;

import net.dravafen.papertrell.utils.Utils;

/**
 * Crash reporting's start; no SDK is bundled, so it only records that it started.
 */
public class FabricHandler {
    public static boolean isInitialized = false;

    public static void initFabric(Context context) {
        isInitialized = true;
        Utils.Logd("FabricHandler", "started for " + context.getPackageName());
    }
}

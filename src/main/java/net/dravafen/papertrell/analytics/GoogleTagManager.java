package net.dravafen.papertrell.analytics;

import android.content.Context;

import net.dravafen.papertrell.utils.Utils;

/**
 * Tag Manager's data layer; no SDK is bundled, so the last event is kept and logged.
 */
public class GoogleTagManager {
    public static String lastEvent;
    private final Context context;

    public GoogleTagManager(Context context) {
        this.context = context;
    }

    public void pushEvent(String event) {
        lastEvent = event;
        Utils.Logd("GoogleTagManager", context.getPackageName() + " " + event);
    }
}

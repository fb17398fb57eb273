package net.dravafen.papertrell.analytics;

import android.content.Context;

import net.dravafen.papertrell.utils.Utils;

/**
 * Google Analytics events; no SDK is bundled, so the last hit is kept and logged.
 */
public class GoogleAnalyticsTracking {
    public static String lastHit;
    private final Context context;

    public GoogleAnalyticsTracking(Context context) {
        this.context = context;
    }

    public void setAnalyticsParameters(String category, String action, String label, String screenName, long value, String userId) {
        lastHit = category + "/" + action + "/" + label + "/" + screenName + "/" + value + "/" + userId;
        Utils.Logd("GoogleAnalytics", context.getPackageName() + " " + lastHit);
    }
}

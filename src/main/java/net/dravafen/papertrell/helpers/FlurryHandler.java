package net.dravafen.papertrell.helpers;

import android.content.Context;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Flurry's analytics and messaging; no SDK is bundled, so it keeps the push token it is handed.
 */
public class FlurryHandler {
    private static FlurryHandler instance;
    public String token;

    public static synchronized FlurryHandler getInstance() {
        if (instance == null) {
            instance = new FlurryHandler();
        }
        return instance;
    }

    public void initFlurry(Context context, String token) {
        this.token = token;
        Utils.Logd("FlurryHandler", "started with push token " + token);
    }

    public void setToken(String token) {
        this.token = token;
        Utils.Logd("FlurryHandler", "push token " + token);
    }

    /**
     * Shows a Flurry campaign message the way the app shows its own push messages.
     */
    public void showNotification(Context context, FlurryMessage flurryMessage) {
        Utils.Logd("FlurryHandler", "message " + flurryMessage.getTitle());
        new NotificationUtils(context).showNotificationMessage(new PushNotificationObject(flurryMessage.getTitle(),
                flurryMessage.getBody(), flurryMessage.getDeeplink(), "", 0));
    }
}

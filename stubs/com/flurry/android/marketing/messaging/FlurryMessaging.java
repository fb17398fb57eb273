/*
 * Stand-in for Flurry's messaging SDK (not served): it tells Flurry's campaign messages from the
 * app's own and turns them into FlurryMessages. A Flurry message is a data message whose data holds
 * "fl_payload"; its data "title", "body" and "deeplink" are what it shows.
 */
package com.flurry.android.marketing.messaging;

import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FlurryMessaging {

    public static boolean isFlurryMessage(RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("fl_payload");
    }

    public static FlurryMessage convertFcmMessageToFlurryMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        return new FlurryMessage(data.get("title"), data.get("body"), data.get("deeplink"));
    }
}

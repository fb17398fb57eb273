/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming pushes into local notifications.
 * onMessageReceived hands Flurry-origin messages to FlurryHandler. For any other message, it
 * copies the data map into a JSONObject, which processNotification reads for a deep link and an
 * image URL before showing the result through NotificationUtils. onNewToken stores a fresh
 * registration token, starts RegisterPushNotification in the background to send it to the backend,
 * and passes it on to FlurryHandler. The remaining overrides only defer to the base service.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.flurry.android.marketing.messaging.notification.FlurryMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.helpers.FlurryHandler;
import net.dravafen.papertrell.utils.NotificationUtils;
import net.dravafen.papertrell.utils.Utils;
import net.dravafen.papertrell.xmltojson.JSONException;
import net.dravafen.papertrell.xmltojson.JSONObject;

public class PapertrellMessagingService extends FirebaseMessagingService {

    /**
     * The service is itself a Context, so this reference is handed to the notification and
     * registration helpers in place of a separate context.
     */
    Context mContext = this;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Flurry-origin pushes skip the data-map path entirely and are rendered by FlurryHandler.
        if (FlurryMessaging.isFlurryMessage(remoteMessage)) {
            FlurryMessage flurryMessage = FlurryMessaging.convertFcmMessageToFlurryMessage(remoteMessage);
            FlurryHandler.getInstance().showNotification(mContext, flurryMessage);
        } else {
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            // A message with no data entries is dropped here, even when it carries a notification
            // title and body.
            if (remoteMessage.getData().size() > 0) {

                try {
                    JSONObject data = new JSONObject();
                    Map<String, String> params = remoteMessage.getData();
                    // Each data value is a string, so every entry in the JSON copy is a string
                    // too.
                    for (String key : params.keySet()) {
                        data.put(key, params.get(key));
                    }

                    // notification is null for a data-only message; it is then shown without a
                    // title and body.
                    processNotification(notification, data);

                } catch (Exception e) {
                    // A failure while copying or showing is only logged, and the message is not
                    // shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the shown notification from the optional title and body plus the deeplink and image
     * keys of the data payload.
     */
    private void processNotification(RemoteMessage.Notification notification, JSONObject data) {

        NotificationUtils notificationUtils = new NotificationUtils(mContext);
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;
        // Defaults for missing keys: an empty deep link and no image.
        String deepLink = "";
        String imageUrl = null;

        // The reads run in order, so if one throws JSONException, the values read before it are
        // kept and the notification below is still shown with them.
        try {

            if (data.has("deeplink")) {
                deepLink = data.getString("deeplink");
            }

            if (data.has("image")) {
                imageUrl = data.getString("image");
            }

            if (data.has("timestamp")) {
                String timestamp = data.getString("timestamp");
            }

            boolean isBackground = data.getBoolean("is_background");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The last two constructor arguments are fixed for every push; only the title, body, deep
        // link and image vary.
        PushNotificationObject pushNotificationObject = new PushNotificationObject(title, message, deepLink, "", 0);
        pushNotificationObject.setImageUrl(imageUrl);

        //Display Notification Message
        notificationUtils.showNotificationMessage(pushNotificationObject);

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }

    /**
     * Called when FCM issues or rotates the registration token; a null or empty token is ignored.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Utils.Logd("PapertrellMessagingService", "fcm token " + token);
        if (!TextUtils.isEmpty(token)) {

            Utils.storeFirebaseToken(mContext, token);
            // The token is the task's single parameter, and the backend call and XML parsing
            // happen off the main thread in doInBackground.
            AsyncTaskExecutor.executeConcurrently(new RegisterPushNotification(mContext), new String[]{token});

            FlurryHandler.getInstance().setToken(token);
        }
    }
}

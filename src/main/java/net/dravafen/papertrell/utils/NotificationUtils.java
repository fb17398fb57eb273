/*
 * Posts a push message as a system notification at once. When the message carries an image URL, it
 * then loads that image with Glide on the main thread and posts the same notification id again
 * with the picture. Reusing the id replaces the text-only notification instead of adding a second
 * one. The first post and the image callback share the one builder and manager.
 */
package net.dravafen.papertrell.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import net.dravafen.papertrell.baselibrary.PushNotificationObject;
import net.dravafen.papertrell.baselibrary.R;

/**
 * Shows push messages on the "PushNotification" channel that the app makes at start.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "PushNotification";
    /**
     * Holds the application context, so a kept NotificationUtils does not hold an Activity alive.
     */
    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Tapping the notification opens the app with the deep link as the intent's data. The image,
     * when there is one, loads in the background and then shows as the big picture.
     */
    public void showNotificationMessage(PushNotificationObject pushNotificationObject) {
        final int id = pushNotificationObject.getNotificationId();
        final String message = pushNotificationObject.getMessage();
        // Opens the app's launch activity; any deep link travels on it as the intent's data.
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (!TextUtils.isEmpty(pushNotificationObject.getDeepLink())) {
            intent.setData(Uri.parse(pushNotificationObject.getDeepLink()));
        }
        // The notification id doubles as the PendingIntent request code, so different ids keep
        // separate intents, and FLAG_UPDATE_CURRENT refreshes the intent of an existing one with
        // the same id.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(pushNotificationObject.getTitle())
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        final NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        manager.notify(id, builder.build());

        final String imageUrl = pushNotificationObject.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Glide's into must run on the main thread; posting through a main-looper Handler lets
        // this method be called from a background thread.
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(mContext).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource).setSummaryText(message));
                // Posting under the same id replaces the text notification already shown with this
                // picture version.
                manager.notify(id, builder.build());
            }

            // Nothing to release here, because the bitmap is handed only to the builder.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure the text notification posted earlier stays as it was.
                Utils.Logd("NotificationUtils", "image not loaded: " + imageUrl);
            }
        }));
    }
}

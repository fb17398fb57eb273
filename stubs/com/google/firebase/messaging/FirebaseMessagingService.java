/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service needs Google
 * Play services on a device). The host (FCM, or a run or test in its place) starts the service with
 * an intent: "com.google.firebase.MESSAGING_EVENT" carries a message in its extras (see
 * RemoteMessage) and reaches onMessageReceived; "com.google.firebase.messaging.NEW_TOKEN" carries
 * the extra "token" and reaches onNewToken. Each intent is handled as it arrives, then the service
 * stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}

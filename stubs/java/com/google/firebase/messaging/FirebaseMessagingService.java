// Stand-in for Firebase messaging (com.google.firebase.messaging.FirebaseMessagingService):
// firebase-messaging 22.0.0 is served, but messages come only from Google's push servers through
// Google Play services, and it needs AndroidX, not the app's support library. A plain service: started
// with the action com.google.firebase.MESSAGING_EVENT, as the manifest declares it, it makes a
// RemoteMessage of the intent's string extras, calls onMessageReceived on the main thread and stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

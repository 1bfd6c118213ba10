// Stand-in for Firebase instance ids (com.google.firebase.iid.FirebaseInstanceIdService): firebase-iid
// 21.1.0 is served, but tokens come only from Google's push servers through Google Play services, it
// no longer calls onTokenRefresh and it needs AndroidX, not the app's support library. A plain
// service: started with the action com.google.firebase.INSTANCE_ID_EVENT, as the manifest declares it,
// it calls onTokenRefresh on the main thread and stops.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

// Stand-in for Firebase instance ids (com.google.firebase.iid.FirebaseInstanceId): firebase-iid 21.1.0
// is served, but tokens come only from Google's push servers through Google Play services, it no
// longer calls onTokenRefresh and it needs AndroidX, not the app's support library. The token is a
// random id made once and kept in the app's private preferences file "firebase_iid"; the stand-in
// services hand over the application context when they start.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static Context context;

    private FirebaseInstanceId() {}

    static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The id, made on the first call; null while no context is known. */
    public synchronized String getToken() {
        if (context == null) return null;
        SharedPreferences p = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = p.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            p.edit().putString("token", token).apply();
        }
        return token;
    }
}

// Stand-in for Firebase messaging (com.google.firebase.messaging.RemoteMessage): firebase-messaging
// 22.0.0 is served, but messages come only from Google's push servers through Google Play services,
// and it needs AndroidX, not the app's support library. A message's data are the string extras of the
// intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    RemoteMessage(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}

// Stand-in for Firebase Cloud Messaging's service base class: the FCM library isn't available here
// and nothing pushes from Google's servers, so messages arrive only when a test delivers them,
// either by calling the hooks directly or by starting the service with an Intent:
//   action "com.google.firebase.messaging.NEW_TOKEN" + String extra "token" -> onNewToken(token)
//   any other Intent with extras -> onMessageReceived(new RemoteMessage(extras))
// Delivery is synchronous on the calling (main) thread, not on a background thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    /** Called for each message delivered to the app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the push token for this instance changes. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        return START_NOT_STICKY;
    }

    /** Nothing binds to this service. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

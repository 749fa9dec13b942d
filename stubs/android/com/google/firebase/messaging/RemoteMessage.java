// Stand-in for Firebase Cloud Messaging's RemoteMessage: the FCM library isn't available here and
// no messages can arrive from Google's servers, so a test builds one from a Bundle shaped like an
// FCM delivery and hands it to the service.
//
// Bundle keys read:
//   "from"                                   -> getFrom()
//   "gcm.notification.title" / ".body"       -> getNotification().getTitle() / getBody();
//                                               with neither present getNotification() is null
//   every other String value whose key is not "from", "collapse_key", "message_type" and does
//   not start with "google." or "gcm."      -> getData()
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** The notification payload of a message: the text shown to the user. */
    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Bundle copy = bundle == null ? new Bundle() : new Bundle(bundle);
        from = copy.getString("from");

        String title = copy.getString(NOTIFICATION_PREFIX + "title");
        String body = copy.getString(NOTIFICATION_PREFIX + "body");
        notification = (title == null && body == null) ? null : new Notification(title, body);

        Map<String, String> values = new HashMap<>();
        for (String key : copy.keySet()) {
            String value = isDataKey(key) ? copy.getString(key) : null;
            if (value != null) {
                values.put(key, value);
            }
        }
        data = Collections.unmodifiableMap(values);
    }

    public String getFrom() {
        return from;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    private static boolean isDataKey(String key) {
        return !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")
                && !key.startsWith("google.") && !key.startsWith("gcm.");
    }
}

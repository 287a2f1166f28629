// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, pre-AndroidX):
// not served here, and messages are delivered by Google Play services. Own code written from the
// app's calls (getFrom, getData, getNotification().getTitle()/getBody()).
//
// A run builds one from the extras bundle of a push, in the shape FCM delivers it: "from" is the
// sender, "gcm.notification.title" / "gcm.notification.body" make the notification part, and
// every other key that does not start with "google." or "gcm." is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = bundle.get(key);
            data.put(key, value == null ? null : String.valueOf(value));
        }
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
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
}

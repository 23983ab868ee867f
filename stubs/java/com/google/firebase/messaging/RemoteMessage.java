// Stand-in for Firebase Cloud Messaging's RemoteMessage: a pushed notification's title and body
// and its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String title, String body, Map<String, String> data) {
        this.notification = new Notification(title, body);
        this.data = data;
    }

    /** A data-only message: it carries no notification. */
    public RemoteMessage(Map<String, String> data) {
        this.notification = null;
        this.data = data;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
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
}

/*
 * Keeps the details and actions of one forwarded notification, so a later answer from the watch
 * can act through the stored reply action, chat intent or mark action. Entries are immutable once
 * built, because only getters follow the constructors.
 */
package model;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

/**
 * What the phone keeps of one forwarded notification so that the watch's answer can act on it:
 * MobileApp.historyById holds these under the timestamp sent to the watch.
 */
public class NotificationHistory {

    private long timestamp;
    private String packageName;
    private String appName;
    private String sender;
    private String message;
    private NotificationCompat.Action replyAction;
    private PendingIntent chatIntent;
    private NotificationCompat.Action markAction;
    private String phoneNumber;

    public NotificationHistory(long timestamp, String packageName, String appName, String sender, String message,
                               NotificationCompat.Action replyAction, PendingIntent chatIntent, NotificationCompat.Action markAction) {
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.appName = appName;
        this.sender = sender;
        this.message = message;
        this.replyAction = replyAction;
        this.chatIntent = chatIntent;
        this.markAction = markAction;
    }

    /**
     * For entries that carry a phone number: chatIntent and markAction are passed as null, so
     * getChatIntent and getMarkAction return null for them.
     */
    public NotificationHistory(long timestamp, String packageName, String appName, String sender, String message,
                               NotificationCompat.Action replyAction, String phoneNumber) {
        this(timestamp, packageName, appName, sender, message, replyAction, null, null);
        this.phoneNumber = phoneNumber;
    }

    public NotificationCompat.Action getReplyAction() {
        return replyAction;
    }

    public PendingIntent getChatIntent() {
        return chatIntent;
    }

    public NotificationCompat.Action getMarkAction() {
        return markAction;
    }

    public String getAppName() {
        return appName;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }
}

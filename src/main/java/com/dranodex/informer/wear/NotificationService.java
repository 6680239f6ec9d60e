/*
 * Runs as the phone-side notification listener that passes selected apps' notifications to a
 * dispatcher and carries out requests that a paired watch sends over the Wearable Data API. Posted
 * and removed notifications go through several checks before reaching the shared
 * NotificationDispatcher: package exclusions, call-specific switches, and per-package enable flags
 * stored in the default preferences under the package name. Watch requests arrive as data items;
 * the listener copies each one into the dataRequest field and routes it by path to a handler. Each
 * handler reads that field, looks up a stored NotificationHistory entry by timestamp and fires one
 * of its pending intents. Static fields share the dispatcher, the session tracker and the reply
 * de-duplication clock, and a /config data item sent back to the watch mirrors a few preference
 * flags.
 */
package com.dranodex.informer.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import com.google.android.gms.common.data.FreezableUtils;

import com.google.android.gms.tasks.OnSuccessListener;

import informer.support.FileUtils;
import app.util.MusicSearchIntents;
import model.NotificationHistory;

import java.util.Date;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

/**
 * Registers itself as a preference listener in onCreate, so toggling the ongoing-notification
 * preference starts or stops foreground mode while the service runs.
 */
public class NotificationService extends NotificationListenerService implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Minimum gap in milliseconds between two reply or audio-reply requests; a request that
     * arrives sooner after the previous one is dropped as a duplicate.
     */
    private static final long DISCARD_DELTA_TIMESTAMP = 1000;
    private static final String LOG_TAG = "Informer/Notifications";
    /**
     * Static, so each service creation replaces it, and the removal path calls the same instance
     * that the posting path uses.
     */
    private static NotificationDispatcher dispatcher;
    /**
     * Assigned at the end of onCreate; every posted, removed and watch-data callback calls
     * markActive on it.
     */
    public static SessionTracker sessionTracker;
    public static AlertManager heartbeat = new AlertManager();
    /**
     * Timestamp of the history entry that the latest reply or audio reply targeted; it is written
     * before the duplicate check, so discarded requests update it too.
     */
    static long lastReplyTimestamp;
    /**
     * Wall-clock time of the last reply or audio request, shared by both handlers. It starts at 0,
     * so the delta of the first request equals the whole current time and that request always
     * passes the duplicate check.
     */
    static long lastProcessedAt;
    Context context;
    SharedPreferences preferences;
    /**
     * Holds the data map of the watch event being handled. The data listener overwrites it for
     * each event right before calling a handler, and every handler reads its inputs from here, so
     * the handlers depend on being called from that loop.
     */
    private PutDataMapRequest dataRequest;
    /**
     * Key of the last notification handed to the dispatcher from any enabled package; only one
     * messaging package compares against it to drop repeated posts.
     */
    private String lastWhatsAppKey = "";
    /**
     * Refilled from a string-array resource each time the premium notification is shown.
     */
    private String[] premiumOptions;
    /**
     * Kept in a field so that onDestroy can remove exactly the listener object registered in
     * onCreate.
     */
    private DataClient.OnDataChangedListener watchRequestListener;

    /**
     * Puts the service in the foreground with a minimal ongoing notification on the background
     * channel; calling it again reuses the same notification id, so the notification is replaced
     * rather than duplicated.
     */
    public void startOngoingNotification() {
        Notification notification = new NotificationCompat.Builder(this, "Informer background")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .build();
        startForeground(MobileApp.defaultNotificationId, notification);
    }

    /**
     * Handles a watch confirm request, which is either a call decision or a dismissal of a stored
     * message. A call decline sends the cached decline action and, on P and newer with the
     * answer-calls permission, also ends the telephony call. A call accept answers the ringing
     * call first and then sends the cached accept action. Any other request looks up the history
     * entry by timestamp and, depending on the sender name and preferences, fires its mark action
     * or cancels the notification by the key sent from the watch.
     */
    private void handleConfirm() {

        MobileApp.log(LOG_TAG, "Received confirm()");

        // Both presence and value are checked, so a missing or false call flag falls through to
        // the message handling below.
        boolean callConfirmed = dataRequest.getDataMap().containsKey("call");

        if (callConfirmed && dataRequest.getDataMap().getBoolean("call")) {

            // Only the presence of the decline key matters; its value is never read, and its
            // absence means accept.
            if (dataRequest.getDataMap().containsKey("decline")) {
                MobileApp.log(LOG_TAG, "Declining WhatsApp call..");
                // Get voice call decline action from MobileApp.
                Notification.Action declineCallAction = MobileApp.declineCallAction;
                if (declineCallAction == null) {
                    MobileApp.log(LOG_TAG, "MobileApp.declineCallAction == null");
                } else {
                    try {
                        // The cached platform action is fired without fill-in data; a cancelled
                        // intent is only logged.
                        declineCallAction.actionIntent.send();
                        MobileApp.analytics.logEvent("WHATSAPP_CALL_DECLINED", null);
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to MobileApp.declineCallAction.actionIntent.send(): " + e.toString());
                    } finally {
                        MobileApp.log(LOG_TAG, "Declined WhatsApp call.");
                    }
                }

                // The permission check runs only on O and newer, and endCall is invoked only on P
                // and newer, so on O the permission is checked but no call is ended here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ANSWER_PHONE_CALLS)
                            != PackageManager.PERMISSION_GRANTED) {
                        MobileApp.log(LOG_TAG, "Permission to ANSWER_PHONE_CALLS not granted!");
                    } else {
                        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            telecomManager.endCall();
                        }
                    }
                }

            } else {

                // Unlike the decline branch, this permission check runs at every SDK level. When
                // the permission is granted, callAnswered is set even below O, where no call is
                // accepted. onNotificationPosted consumes this flag to press the speaker button of
                // the next matching dialer notification.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ANSWER_PHONE_CALLS)
                        != PackageManager.PERMISSION_GRANTED) {
                    MobileApp.log(LOG_TAG, "Permission to ANSWER_PHONE_CALLS not granted!");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                        telecomManager.acceptRingingCall();
                    }
                    MobileApp.callAnswered = true;
                }

                MobileApp.log(LOG_TAG, "Accepting WhatsApp call..");

                // Get voice call accept action from MobileApp.
                Notification.Action acceptCallAction = MobileApp.acceptCallAction;
                if (acceptCallAction == null) {
                    MobileApp.log(LOG_TAG, "MobileApp.acceptCallAction == null");
                } else {
                    try {
                        acceptCallAction.actionIntent.send();
                        MobileApp.analytics.logEvent("WHATSAPP_CALL_ACCEPTED", null);
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to MobileApp.acceptCallAction.actionIntent.send(): " + e.toString());

                        Bundle params = new Bundle();
                        params.putString("content", e.toString());
                        MobileApp.analytics.logEvent("FAILED_TO_ACCEPT_WHATSAPP_CALL", params);
                    } finally {
                        MobileApp.log(LOG_TAG, "Accepted WhatsApp call.");
                    }
                }
            }
            // A call confirmation never reaches the message handling below.
            return;
        }

        // Get the reply input corresponding to this message
        // and send its pending intent

        long timestamp = dataRequest.getDataMap().getLong("timestamp");
        MobileApp.log(LOG_TAG, "timestamp from request: " + timestamp);

        // The watch identifies a message by the timestamp key of its history entry. A missing
        // entry leaves markAction and sender null, so no sender-specific branch matches and only
        // the key-based cancel further down can act.
        NotificationHistory replyInput = MobileApp.historyById.get(timestamp);

        NotificationCompat.Action markAction = null;
        String sender = null;

        if (replyInput == null) {
            MobileApp.log(LOG_TAG, "⚠️  FAILED TO GET REPLY INPUT");
        } else {
            markAction = replyInput.getMarkAction();
            sender = replyInput.getAppName();
            MobileApp.log(LOG_TAG, "REPLY INPUT FOUND FOR: " + sender);
        }

        // For this sender name, the delete preference chooses between firing the stored mark
        // action and cancelling the notification by key; if the preference is on but no mark
        // action was stored, nothing happens.
        if (sender != null && sender.equals("Gmail")) {

            if (preferences.getBoolean("pref_delete_emails_key", false)) {
                MobileApp.log(LOG_TAG, "Trying to delete Gmail message..");

                if (markAction != null) {
                    try {
                        MobileApp.log(LOG_TAG, "Mark action is not null! Trying to send..");
                        markAction.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to send.. Exception: " + e.toString());
                    }
                }
            } else {
                MobileApp.log(LOG_TAG, "pref_delete_emails_key FALSE. Trying to cancel notification by key..");

                // A key that is present but null is logged instead of cancelled.
                if (dataRequest.getDataMap().containsKey("key")) {
                    String key = dataRequest.getDataMap().getString("key");
                    if (key != null) {
                        MobileApp.log(LOG_TAG, "Cancelling notification " + key);

                        try {
                            cancelNotification(key);
                        } catch (Exception e) {
                            MobileApp.log(LOG_TAG, "Failed to cancelNotification with key = " + key + ". Error: " + e.toString());
                        }

                    } else {
                        MobileApp.log(LOG_TAG, "Failed to cancelNotification. Key is null");
                    }
                }
            }
            return;
        }

        // The next three sender names act only when the delete preference is on, by firing the
        // mark action. Unlike the branch above, they have no key-based cancel otherwise, and each
        // returns before the generic handling.
        if (sender != null && sender.equals("Outlook")) {

            if (preferences.getBoolean("pref_delete_emails_key", false)) {
                MobileApp.log(LOG_TAG, "Trying to delete Outlook message..");

                if (markAction != null) {
                    try {
                        MobileApp.log(LOG_TAG, "Mark action is not null! Trying to send..");
                        markAction.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to send.. Exception: " + e.toString());
                    }
                }
            }
            return;
        }

        if (sender != null && sender.equals("BlueMail")) {

            if (preferences.getBoolean("pref_delete_emails_key", false)) {
                MobileApp.log(LOG_TAG, "Trying to delete BlueMail message..");

                if (markAction != null) {
                    try {
                        MobileApp.log(LOG_TAG, "Mark action is not null! Trying to send..");
                        markAction.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to send.. Exception: " + e.toString());
                    }
                }
            }
            return;
        }

        if (sender != null && sender.equals("Aqua Mail")) {

            if (preferences.getBoolean("pref_delete_emails_key", false)) {
                MobileApp.log(LOG_TAG, "Trying to delete AquaMail message..");

                if (markAction != null) {
                    try {
                        MobileApp.log(LOG_TAG, "Mark action is not null! Trying to send..");
                        markAction.actionIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        MobileApp.log(LOG_TAG, "Failed to send.. Exception: " + e.toString());
                    }
                }
            }
            return;
        }

        // Generic senders: a true mark flag prefers the stored mark action and falls back to
        // cancelling by key, while a false or missing flag always cancels by key.
        boolean markAsRead = false;
        if (dataRequest.getDataMap().containsKey("mark")) {
            markAsRead = dataRequest.getDataMap().getBoolean("mark");
        }

        if (markAsRead) {
            MobileApp.log(LOG_TAG, "markAsRead TRUE");

            if (markAction != null) {
                try {
                    MobileApp.log(LOG_TAG, "Mark action is not null! Trying to send..");
                    markAction.actionIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    MobileApp.log(LOG_TAG, "Failed to send.. Exception: " + e.toString());
                }
            } else {
                MobileApp.log(LOG_TAG, "Mark action is NULL! Trying to cancel notification by key..");

                if (dataRequest.getDataMap().containsKey("key")) {
                    String key = dataRequest.getDataMap().getString("key");
                    MobileApp.log(LOG_TAG, "Cancelling notification " + key);

                    try {
                        cancelNotification(key);
                    } catch (Exception e) {
                        MobileApp.log(LOG_TAG, "Failed to cancelNotification with key = " + key + ". Error: " + e.toString());
                    }
                } else {
                    MobileApp.log(LOG_TAG, "Failed to cancelNotification. Key is null");
                }
            }
        } else {
            MobileApp.log(LOG_TAG, "markAsRead FALSE. Trying to cancel notification by key..");

            if (dataRequest.getDataMap().containsKey("key")) {
                String key = dataRequest.getDataMap().getString("key");
                MobileApp.log(LOG_TAG, "Cancelling notification " + key);

                try {
                    cancelNotification(key);
                } catch (Exception e) {
                    MobileApp.log(LOG_TAG, "Failed to cancelNotification with key = " + key + ". Error: " + e.toString());
                }
            } else {
                MobileApp.log(LOG_TAG, "Failed to cancelNotification. Key is null");

            }
        }
    }

    /**
     * Handles an /inventory request from the watch. It forwards an optional watch log line,
     * reports the inventory string to analytics together with the subscription status, stores it
     * locally and pushes a fresh config item back to the watch. Unlike handleReply, it logs the
     * analytics event on every request.
     */
    private void sendInventory() {
        // Read even when absent; a null inventory is passed on to analytics and preferences as
        // null.
        String inventory = dataRequest.getDataMap().getString("inventory");

        String log = dataRequest.getDataMap().getString("log");
        // Log text of two characters or fewer is ignored, and null is skipped as well.
        if (log != null && log.length() > 2) {
            MobileApp.log("Informer/Watch", log);
        }

        String subscriber;
        boolean subscription = preferences.getBoolean("subscribed", false);
        if (subscription) subscriber = "SUBSCRIBER";
        else subscriber = "REGULAR";

        Bundle params = new Bundle();
        params.putString("item_name", "NOTIFICATION_SERVICE");
        params.putString("character", subscriber);
        params.putString("content", inventory);
        MobileApp.analytics.logEvent("INVENTORY_COLLECTED", params);

        // Storing in Smartphone SharedPreferences:

        SharedPreferences.Editor editor = preferences.edit();
        // Overwrites any earlier inventory; handleReply checks for this key to decide whether to
        // log its own analytics event.
        editor.putString("inventory", inventory);
        editor.apply();

        // Storing in Data API:

        PutDataMapRequest req = PutDataMapRequest.create("/config").setUrgent();
        req.getDataMap().putBoolean("pref_dark_theme_key", preferences.getBoolean("pref_dark_theme_key", true));
        req.getDataMap().putBoolean("subscribed", preferences.getBoolean("subscribed", false));
        req.getDataMap().putBoolean("disconnected_pref_key", preferences.getBoolean("disconnected_pref_key", false));
        req.getDataMap().putLong("timestamp", System.currentTimeMillis());

        PutDataRequest request = req.asPutDataRequest();
        request.setUrgent();

        // Only success is logged; a failed put is not handled here.
        Wearable.getDataClient(context).putDataItem(request).addOnSuccessListener(new OnSuccessListener<DataItem>() {

            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOG_TAG, "onSuccess: " + dataItem);
            }
        });
    }

    /**
     * Handles a /music request. The title sent from the watch becomes a music search intent that
     * is launched as an activity. One exact phrase, compared ignoring case, instead opens the
     * dialer prefilled with a fixed number. A missing title is only logged.
     */
    private void searchMusic() {

        String title = dataRequest.getDataMap().getString("title");

        if (title != null) {
            Intent launchIntent;

            if (title.equalsIgnoreCase("позвонить ирине")) {
                MobileApp.log(LOG_TAG, "Call request detected: " + title);
                launchIntent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.fromParts("tel", "+70000000000", null));
                // NEW_TASK is needed because the activity is started from a service context rather
                // than from an activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else {
                MobileApp.log(LOG_TAG, "Searching music for title: " + title);
                launchIntent = MusicSearchIntents.createSearchIntent(title);
            }

            startActivity(launchIntent);
        } else {
            MobileApp.log(LOG_TAG, "title is empty..");
        }
    }

    /**
     * Handles an /open request by finding the history entry for the sent timestamp and firing its
     * chat intent after bringing up BottomNaviPrefActivity. A missing entry or a missing chat
     * intent is only logged.
     */
    private void openChatOnPhone() {

        MobileApp.log(LOG_TAG, "Opening chat on phone..");
        // The event is logged before the lookup, so attempts that fail are counted as well.
        MobileApp.analytics.logEvent("OPENED_CHAT_ON_PHONE", null);

        long timestamp = dataRequest.getDataMap().getLong("timestamp");
        NotificationHistory replyInput = MobileApp.historyById.get(timestamp);

        if (replyInput != null) {

            PendingIntent chatIntent = replyInput.getChatIntent();
            if (chatIntent != null) {
                MobileApp.log(LOG_TAG, "chatIntent found. Send!");

                try {
                    // Start the app's activity, then open the chat.
                    Intent appIntent = new Intent(context,
                            BottomNaviPrefActivity.class);
                    // Needed because this start comes from the application context, outside any
                    // activity task.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(appIntent);

                    chatIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    MobileApp.log(LOG_TAG, "chatIntent.send failed: " + e.toString());
                }

            } else {
                MobileApp.log(LOG_TAG, "chatIntent is NULL");
            }
        } else {
            MobileApp.log(LOG_TAG, "replyInput is NULL.");
        }

    }

    /**
     * Sends a text reply from the watch through the reply action of the stored notification. After
     * the duplicate check and the inventory bookkeeping, it looks up the history entry by
     * timestamp. If that entry has no reply action, it falls back to the newest entry cached for
     * the same sender. The reply text is placed under every remote input's result key, and the
     * action's pending intent is sent with those results filled in.
     */
    private void handleReply() {

        String reply = dataRequest.getDataMap().getString("reply");
        long timestamp = dataRequest.getDataMap().getLong("timestamp");

        long now = new Date().getTime();
        // Example: a previous request at 10000 ms and this one at 10600 give a delta of 600, which
        // is below 1000, so this one is dropped. lastProcessedAt still moves to 10600, so a third
        // request at 11300 (delta 700) is dropped too; requests keep being discarded while they
        // arrive less than a second apart.
        long delta = now - lastProcessedAt;
        MobileApp.log(LOG_TAG, "mLastTimestampProcessedAt = " + lastProcessedAt + ". Now is " + now + ". Delta = " + delta);
        lastProcessedAt = now;

        lastReplyTimestamp = timestamp;

        //  A request arriving less than a second after the previous one is treated as a clone.

        if (delta < DISCARD_DELTA_TIMESTAMP) {
            MobileApp.log(LOG_TAG, "Discarding clone. Delta = " + delta + " millis");
            return;
        }

        //  Put info to Analytics about inventory formed on the watch:

        String inventory = dataRequest.getDataMap().getString("inventory");

        // Only logged if no inventory is stored yet.

        if (!preferences.contains("inventory")) {
            String subscriber;
            boolean subscription = preferences.getBoolean("subscribed", false);
            if (subscription) subscriber = "SUBSCRIBER";
            else subscriber = "REGULAR";

            Bundle params = new Bundle();
            params.putString("item_name", "NOTIFICATION_SERVICE");
            params.putString("character", subscriber);
            params.putString("content", inventory);
            MobileApp.analytics.logEvent("INVENTORY_COLLECTED", params);
        }

        // Store to preferences:
        SharedPreferences.Editor editor = preferences.edit();
        // Stored on every non-duplicate reply, so after the first one the analytics event above is
        // skipped. A null value removes the key from SharedPreferences, which lets the next reply
        // log again.
        editor.putString("inventory", inventory);
        editor.apply();

        MobileApp.log(LOG_TAG, "*** Trying to reply to " + Long.toString(timestamp));

        NotificationHistory replyInput = MobileApp.historyById.get(timestamp);

        if (replyInput != null) {

            String sender = replyInput.getSender();

            NotificationCompat.Action replyAction = replyInput.getReplyAction();
            // Fallback: when the message and sender are non-empty, the reply cache maps the sender
            // to a conversation key and that key to the timestamp of its latest message. The
            // history entry at that timestamp supplies the reply action. replyInput is replaced by
            // that entry, possibly with null, in which case replyAction stays null.
            if (replyAction == null) { /* Trying to get reply from our cache */

                if ((replyInput.getMessage() != null) && (!replyInput.getMessage().equals("")) && (sender != null)) {
                    if (!sender.equals("")) {
                        String conversationKey = MobileApp.replyCache.findPackageFor(sender);

                        if (conversationKey != null) {
                            long latestMessageTimestamp = MobileApp.replyCache.getTimestamp(conversationKey);
                            MobileApp.log(LOG_TAG, "Found reply in cache " + conversationKey + ": " + Long.toString(latestMessageTimestamp));

                            MobileApp.log(LOG_TAG, "Putting to dataPacket cached timestamp: " + Long.toString(latestMessageTimestamp));

                            replyInput = MobileApp.historyById.get(latestMessageTimestamp);
                            if (replyInput != null) {
                                replyAction = replyInput.getReplyAction();
                            } else {
                                MobileApp.log(LOG_TAG, "Cache does not contain reply from: " + conversationKey);
                            }
                        } else {
                            MobileApp.log(LOG_TAG, "replyInput.getSender() is empty string");

                        }
                    } else {
                        MobileApp.log(LOG_TAG, "replyInput.getSender() is null");
                    }

                }
            }

            Intent sendIntent = new Intent();
            Bundle replyBundle = new Bundle();

            // When no reply action was found by either lookup, the request ends here without
            // sending anything.
            if (replyAction != null) {
                RemoteInput[] remoteInfo = replyAction.getRemoteInputs();

                for (RemoteInput f : remoteInfo) {
                    MobileApp.log(LOG_TAG, "Putting to replyBundle: " + f.getResultKey() + " " + reply);
                    // Every remote input receives the same text, so an action with several inputs
                    // gets it in each.
                    replyBundle.putCharSequence(f.getResultKey(), reply);
                }

                // Attaches the results bundle to the empty fill-in intent; send then merges it
                // into the action's pending intent.
                RemoteInput.addResultsToIntent(remoteInfo, sendIntent, replyBundle);

                try {
                    replyAction.actionIntent.send(context, 0, sendIntent);
                } catch (Exception e) {
                    MobileApp.log(LOG_TAG, "Failed to send reply with exception: " + e.toString());
                } finally {
                    MobileApp.log(LOG_TAG, "Replied successfully to " + replyInput.getAppName());

                    //Log to Analytics
                    Bundle params = new Bundle();
                    params.putString("item_name", replyInput.getAppName());
                    MobileApp.analytics.logEvent("REPLIED", params);
                }
            }
        } else {
            MobileApp.log(LOG_TAG, "Could not find replyInput for timestamp: " + timestamp);
        }
    }

    /**
     * Sends a voice reply. It writes the audio bytes from the watch to a fixed file in app
     * storage, uploads it under a name derived from the clock, and replies with a text built from
     * that name through the stored reply action. It shares the duplicate-request clock with
     * handleReply but has no reply-cache fallback.
     */
    private void handleAudioReply() {

        long timestamp = dataRequest.getDataMap().getLong("timestamp");

        long now = new Date().getTime();
        // This is the same one-second window as in handleReply, and lastProcessedAt is shared, so
        // an audio reply that arrives within a second after a text reply is discarded.
        long delta = now - lastProcessedAt;
        MobileApp.log(LOG_TAG, "mLastTimestampProcessedAt = " + lastProcessedAt + ". Now is " + now + ". Delta = " + delta);
        lastProcessedAt = now;

        lastReplyTimestamp = timestamp;

        //  A request arriving less than a second after the previous one is treated as a clone.

        if (delta < DISCARD_DELTA_TIMESTAMP) {
            MobileApp.log(LOG_TAG, "Discarding clone. Delta = " + delta + " millis");
            return;
        }

        MobileApp.log(LOG_TAG, "*** Trying to reply AUDIO to " + timestamp);

        NotificationHistory replyInput = MobileApp.historyById.get(timestamp);

        if (replyInput != null) {

            NotificationCompat.Action replyAction = replyInput.getReplyAction();

            Intent sendIntent = new Intent();
            Bundle replyBundle = new Bundle();

            // The same file name is used on every call, so each audio reply replaces the previous
            // recording at this path.
            String fileName = getApplicationContext().getFilesDir() + "/audio_reply";

            FileUtils.writeBytes(dataRequest.getDataMap().getByteArray("audio"), fileName);

            // The upload receives a file URI that points at the recording saved just above.
            Uri audioUri = Uri.parse("file://" + fileName);

            String extension = dataRequest.getDataMap().getString("extension");
            // Example: a clock value of 1234567890123 becomes 67890123, and the extension is
            // appended exactly as sent, so an extension of ".m4a" gives 67890123.m4a.
            String fileToUpload = Long.toString(System.currentTimeMillis());
            // drop the first 5 digits of the timestamp:
            fileToUpload = fileToUpload.substring(5);
            fileToUpload += extension;

            String replyText;
            String cloudFileUri;

            // The reply text below is built from the same generated name, so it points at the
            // uploaded object.
            MobileApp.analyticsHelper.uploadFile(audioUri, fileToUpload);

            cloudFileUri = "https://voice-bucket.example/public/" + fileToUpload;

            // When the extension contains m4a, the plain link is replaced by a text made of a play
            // symbol, the user's reply prefix (a string resource by default) and a player page
            // link that carries the file name as its id.
            if (extension.contains("m4a")) {
                cloudFileUri = "▶️ " + preferences.getString("reply_prefix", getString(R.string.pref_record_title)) + " https://www.voicemail.example/voicemail.html?id=" + fileToUpload;
            }

            replyText = cloudFileUri;

            if (replyAction != null) {
                RemoteInput[] remoteInfo = replyAction.getRemoteInputs();

                for (RemoteInput f : remoteInfo) {
                    MobileApp.log(LOG_TAG, "Putting to replyBundle: " + f.getResultKey() + " " + replyText);
                    replyBundle.putCharSequence(f.getResultKey(), replyText);
                }

                RemoteInput.addResultsToIntent(remoteInfo, sendIntent, replyBundle);

                try {
                    // Only a cancelled intent is caught here, whereas handleReply catches any
                    // exception.
                    replyAction.actionIntent.send(context, 0, sendIntent);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                } finally {
                    MobileApp.log(LOG_TAG, "Replied successfully to " + replyInput.getAppName());


                    //Log to Analytics

                    Bundle params = new Bundle();
                    params.putString("item_name", replyInput.getAppName());
                    MobileApp.analytics.logEvent("REPLIED", params);

                }
            }
        } else {
            MobileApp.log(LOG_TAG, "Could not find replyInput for timestamp: " + timestamp);
        }
    }

    /**
     * Pushes the current config to the watch on the /config path: the subscription, dark theme and
     * disconnect flags from preferences, plus the interruption filter last stored in MobileApp,
     * each logged as it is added. onInterruptionFilterChanged calls it.
     */
    private void sendConfig2() {

        MobileApp.log(LOG_TAG, "sendConfig()");

        PutDataMapRequest req = PutDataMapRequest.create("/config").setUrgent();

        req.getDataMap().putBoolean("subscribed", preferences.getBoolean("subscribed", false));
        MobileApp.log(LOG_TAG, "subscribed " + Boolean.toString(preferences.getBoolean("subscribed", false)));

        req.getDataMap().putBoolean("pref_dark_theme_key", preferences.getBoolean("pref_dark_theme_key", true));
        MobileApp.log(LOG_TAG, "dark " + Boolean.toString(preferences.getBoolean("pref_dark_theme_key", true)));

        req.getDataMap().putBoolean("disconnected_pref_key", preferences.getBoolean("disconnected_pref_key", false));
        MobileApp.log(LOG_TAG, "disconnects " + Boolean.toString(preferences.getBoolean("disconnected_pref_key", false)));

        // Of the two /config senders, only this one includes the interruption filter.
        req.getDataMap().putInt("interruptionFilter", MobileApp.interruptionFilter);
        MobileApp.log(LOG_TAG, "interruptionFilter " + Integer.toString(MobileApp.interruptionFilter));


        // A fresh timestamp changes the item on every put, even when all other values repeat.
        req.getDataMap().putLong("timestamp", System.currentTimeMillis());

        PutDataRequest request = req.asPutDataRequest();

        request.setUrgent();

        Wearable.getDataClient(context).putDataItem(request).addOnSuccessListener(new OnSuccessListener<DataItem>() {

            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOG_TAG, "onSuccess: " + dataItem);
            }
        });
    }


    /**
     * Sets up the state that the callbacks rely on: the application context, a new static
     * dispatcher and the preferences. It then registers the watch data listener, goes foreground
     * if enabled, listens for preference changes, logs the creation, shows the premium notice to
     * non-subscribers, creates the session tracker and schedules the alarm.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        context = getApplicationContext();
        // A new dispatcher replaces the static one on every service creation.
        dispatcher = new NotificationDispatcher(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String debugMode = "Created.";

        // The debug resource flag changes only the log text.
        if (getResources().getBoolean(R.bool.debug)) {
            debugMode = "Created in DEBUG MODE";
        }

        MobileApp.log(LOG_TAG, debugMode);

        // Registered with the application context, once per service creation, and removed in
        // onDestroy.
        watchRequestListener = new DataClient.OnDataChangedListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEventBuffer) {

                // Every batch marks the session active before any event is handled, whatever its
                // path.
                sessionTracker.markActive();

                // Iterates frozen copies, so the items stay usable apart from the buffer while the
                // handlers run.
                for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {

                    // Overwritten for each event before dispatch; the handlers run synchronously
                    // inside this loop, so each one sees the data of its own event.
                    dataRequest = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(event.getDataItem()));

                    String path = event.getDataItem().getUri().getPath();

                    // Deleted items and paths not listed in this switch are not handled.
                    if (event.getType() == DataEvent.TYPE_CHANGED) {
                        switch (path) {
                            case "/reply":
                                handleReply();
                                break;
                            case "/audio":
                                handleAudioReply();
                                break;
                            case "/open":
                                openChatOnPhone();
                                break;

                            case "/confirm":
                                handleConfirm();
                                break;

                            case "/typing":
                                handleTypingEvent();
                                break;

                            case "/music":
                                searchMusic();
                                break;

                            case "/inventory":
                                sendInventory();
                                break;
                        }
                    }
                }
            }
        };
        Wearable.getDataClient(context).addListener(watchRequestListener);

        // Defaults to true, so the service goes foreground unless the user has turned the
        // preference off.
        if (preferences.getBoolean("ongoing_notification_key", true)) {
            startOngoingNotification();
        }

        preferences.registerOnSharedPreferenceChangeListener(this);

        // Leave a trace of service creation:

        String subscriber;
        boolean subscription = preferences.getBoolean("subscribed", false);
        if (subscription) subscriber = "SUBSCRIBER";
        else subscriber = "REGULAR";

        Bundle params = new Bundle();
        params.putString("item_name", "NOTIFICATION_SERVICE");
        params.putString("character", subscriber);
        MobileApp.analytics.logEvent("NOTIFICATION_SERVICE_CREATED", params);

        // Non-subscribers get the premium notification on every service creation, which also
        // advances its rotating text.
        if (!preferences.getBoolean("subscribed", false)) {
            showPremiumNotification();
        }

        sessionTracker = new SessionTracker();

        AlarmReceiver.schedule(this);

    }

    /**
     * Undoes the two registrations made in onCreate, using the same listener object and the same
     * preferences instance.
     */
    @Override
    public void onDestroy() {
        Wearable.getDataClient(context).removeListener(watchRequestListener);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Posts an ongoing notification under tag Informer and id 3 whose text rotates through the
     * premium_options array: the saved index picks the line, and the next index is saved. Example
     * with three options: a stored 3 is reset to 0, option 0 is shown and 1 is saved; the next
     * creation shows option 1 and saves 2.
     */
    private void showPremiumNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "Informer");

        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.green_premium_icon);
        builder.setLargeIcon(icon);
        builder.setContentTitle(getString(R.string.whatsnew_text_2_8));

        premiumOptions = getResources().getStringArray(R.array.premium_options);
        int index = preferences.getInt("mPremiumOptionsIndex", 0);

        // The saved value is the shown index plus one, so it reaches the array length after the
        // last option is shown and wraps back to the start here.
        if (index == premiumOptions.length) index = 0;

        builder.setContentText(premiumOptions[index]);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mPremiumOptionsIndex", ++index);
        editor.apply();

        builder.setOngoing(true);

        Intent intent = new Intent(context, BottomNaviPrefActivity.class);
        // An explicit mutability flag is required for pending intents on newer platform versions;
        // tapping the notification opens BottomNaviPrefActivity.
        PendingIntent testIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(testIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify("Informer", 3, builder.build());
    }


    /**
     * Relays the watch's typing state to the chat by sending a status text through the stored
     * reply action, with the same reply-cache fallback as handleReply. It does nothing unless the
     * typing-events preference is on, and it has no duplicate window.
     */
    private void handleTypingEvent() {
        MobileApp.log(LOG_TAG, "Received typing event on phone..");

        if (!preferences.getBoolean("pref_send_typing_events", false)) {
            MobileApp.log(LOG_TAG, "pref_send_typing_events is disabled");
            return;
        }

        long timestamp = dataRequest.getDataMap().getLong("timestamp");

        MobileApp.log(LOG_TAG, "*** Trying to send typing text to " + timestamp);

        NotificationHistory replyInput = MobileApp.historyById.get(timestamp);

        if (replyInput != null) {

            String sender = replyInput.getSender();

            NotificationCompat.Action replyAction = replyInput.getReplyAction();
            if (replyAction == null) { /* Trying to get reply from our cache */

                if ((replyInput.getMessage() != null) && (!replyInput.getMessage().equals("")) && (sender != null)) {
                    if (!sender.equals("")) {
                        String conversationKey = MobileApp.replyCache.findPackageFor(sender);

                        if (conversationKey != null) {
                            long latestMessageTimestamp = MobileApp.replyCache.getTimestamp(conversationKey);
                            MobileApp.log(LOG_TAG, "Found reply in cache " + conversationKey + ": " + Long.toString(latestMessageTimestamp));

                            MobileApp.log(LOG_TAG, "Putting to dataPacket cached timestamp: " + Long.toString(latestMessageTimestamp));

                            replyInput = MobileApp.historyById.get(latestMessageTimestamp);
                            if (replyInput != null) {
                                replyAction = replyInput.getReplyAction();
                            } else {
                                MobileApp.log(LOG_TAG, "Cache does not contain reply from: " + conversationKey);
                            }
                        } else {
                            MobileApp.log(LOG_TAG, "replyInput.getSender() is empty string");

                        }
                    } else {
                        MobileApp.log(LOG_TAG, "replyInput.getSender() is null");
                    }

                }
            }

            Intent sendIntent = new Intent();
            Bundle replyBundle = new Bundle();

            if (replyAction != null) {

                String text = getString(R.string.typing_text);

                // Missing flags read as false. Dictating is checked last, so it wins when both
                // flags are set, and the plain typing text is used when neither is.
                boolean recording = dataRequest.getDataMap().getBoolean("recording");

                if (recording) {
                    text = getString(R.string.recording_text);
                }

                boolean dictating = dataRequest.getDataMap().getBoolean("dictating");

                if (dictating) {
                    text = getString(R.string.dictating_text);
                }

                RemoteInput[] remoteInfo = replyAction.getRemoteInputs();

                for (RemoteInput f : remoteInfo) {
                    MobileApp.log(LOG_TAG, "Putting to replyBundle: " + f.getResultKey() + " " + text);
                    replyBundle.putCharSequence(f.getResultKey(), text);
                }

                RemoteInput.addResultsToIntent(remoteInfo, sendIntent, replyBundle);

                try {
                    replyAction.actionIntent.send(context, 0, sendIntent);
                } catch (Exception e) {
                    MobileApp.log(LOG_TAG, "Failed to send typing text with exception: " + e);
                } finally {
                    MobileApp.log(LOG_TAG, "finally? " + replyInput.getAppName());
                }
            }
        } else {
            MobileApp.log(LOG_TAG, "Could not find replyInput for timestamp: " + timestamp);
        }
    }

    /**
     * Called when the interruption filter changes.
     */
    @Override
    public void onInterruptionFilterChanged(int interruptionFilter) {
        MobileApp.log(LOG_TAG, "onInterruptionFilterChanged: " + Integer.toString(interruptionFilter));

        // Stored before sendConfig2 runs, because that method reads the value from MobileApp.
        MobileApp.interruptionFilter = interruptionFilter;
        sendConfig2();

        super.onInterruptionFilterChanged(interruptionFilter);
    }

    /**
     * Filters each posted notification before handing it to the dispatcher. First it refreshes the
     * interruption filter when obeying do-not-disturb and presses the speaker button after a call
     * answered from the watch. It then drops excluded packages and keeps ongoing notifications
     * only for enabled call types. Finally it dispatches only packages enabled by a preference
     * keyed on the package name, plus dialer packages, which are dispatched anyway. Packages that
     * are not enabled are collected into MobileApp.packageNames, and a repeated key from one
     * messaging package is dropped.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (preferences.getBoolean("obey_dnd_key", false)) {
            MobileApp.interruptionFilter = getCurrentInterruptionFilter();
        }

        sessionTracker.markActive();
        String pack = sbn.getPackageName();

        // trying to turn the speaker on after a call was answered
        if (MobileApp.callAnswered && pack.equals("com.google.android.dialer")) {
            {
                MobileApp.log(LOG_TAG, "TRYING TO TURN THE SPEAKER ON..");
                // Expected actions: 0 = hangup, 1 = speaker, 2 = mute

                if (sbn.getNotification().actions != null) {
                    // The speaker button is picked by position, so only a notification with
                    // exactly three actions is used; any other count is logged, callAnswered stays
                    // set for a later post, and processing continues below.
                    if (sbn.getNotification().actions.length == 3) {
                        Notification.Action speakerButton = sbn.getNotification().actions[1];
                        MobileApp.log(LOG_TAG, "Speaker action [1] title: " + speakerButton.title);

                        try {
                            speakerButton.actionIntent.send();
                        } catch (Exception e) {
                            MobileApp.log(LOG_TAG, "Failed to send intent: " + e);
                        }

                        // Cleared so that only the first matching dialer post after an answer
                        // toggles the speaker.
                        MobileApp.callAnswered = false;

                        return;
                    } else {
                        MobileApp.log(LOG_TAG, "sbn.getNotification().actions.length = " + Integer.toString(sbn.getNotification().actions.length));
                    }
                }
            }
        }

        // Two package names are dropped outright; the maps package is dropped only when the
        // discard_map_alerts resource is true.
        if (!pack.equals("mobi.beyondpod") && !pack.equals("android")) {
            // Skip map alerts if they are configured to be discarded.
            if (getResources().getBoolean(R.bool.discard_map_alerts)) {
                if (pack.equals("com.google.android.apps.maps")) {
                    return;
                }
            }
        } else {
            return;
        }

        MobileApp.applyNightMode();

        // Ongoing notifications pass only from dialer packages when pref_gsm_calls is on, or from
        // the two messaging packages when pref_whatsapp_calls is on; every other ongoing
        // notification returns early.
        if (sbn.isOngoing()) {

            // Ongoing GSM Call notification entry:
            if (MobileApp.dialerPackages.isDialerPackage(pack)) {

                if (!preferences.getBoolean("pref_gsm_calls", false)) {
                    MobileApp.log(LOG_TAG, "\uD83D\uDCF2Processing ongoing GSM call notification from " + pack);
                    MobileApp.log(LOG_TAG, "GSM call notification option is disabled! Discarding..");
                    return;
                }

                MobileApp.log(LOG_TAG, "\uD83D\uDCF2Processing ongoing GSM call notification from " + pack);
                MobileApp.log(LOG_TAG, "\uD83D\uDCEC onNotificationPosted " + sbn.getPackageName() + ", id = " + sbn.getId() + ", tag = " + sbn.getTag());
                MobileApp.log(LOG_TAG, "Current interruption filter: " + MobileApp.interruptionFilter);
            } else {
                // Ongoing Whatsapp call notification entry:
                if (pack.equals("com.whatsapp") || pack.equals("com.whatsapp.w4b")) {

                    if (!preferences.getBoolean("pref_whatsapp_calls", false)) {
                        MobileApp.log(LOG_TAG, "\uD83D\uDCF2Processing ongoing Whatsapp call notification from " + pack);
                        MobileApp.log(LOG_TAG, "Whatsapp call notification option is disabled! Discarding..");
                        return;
                    }

                    MobileApp.log(LOG_TAG, "\uD83D\uDCF2Processing ongoing Whatsapp call notification from " + pack);
                    MobileApp.log(LOG_TAG, "\uD83D\uDCEC onNotificationPosted " + sbn.getPackageName() + ", id = " + sbn.getId() + ", tag = " + sbn.getTag());
                    MobileApp.log(LOG_TAG, "Current interruption filter: " + MobileApp.interruptionFilter);
                } else {
                    // Ongoing notification that is not a call of any sort: skip it.
                    return;
                }
            }
        } else {
            MobileApp.log(LOG_TAG, "\uD83D\uDCEC onNotificationPosted " + pack + ", id = " + Integer.toString(sbn.getId()) + ", tag = " + sbn.getTag());
            MobileApp.log(LOG_TAG, "Current interruption filter: " + Integer.toString(MobileApp.interruptionFilter));
        }

        // Runs for every notification that passed the filters above, whether or not its package is
        // enabled.
        MobileApp.updateAppTimestamp(pack);

        // Each source package is enabled by a boolean preference whose key is the package name
        // itself, false by default.
        if (!preferences.getBoolean(pack, false)) {

            // Dialer notifications reach the dispatcher even when their package is not enabled, so
            // call notifications are forwarded without the user enabling the dialer package.
            if (MobileApp.dialerPackages.isDialerPackage(sbn.getPackageName())) {
                // Dialer call: dispatched even though the package is not enabled.
                dispatcher.onNotificationPosted(sbn);
                Log.d(LOG_TAG, "Accepting calling number from " + pack);
            } else {
                // --------------------------------------------------------
                //  NOT in Enabled list - remember the package if not known yet
                // --------------------------------------------------------

                if (MobileApp.packageNames == null) {
                    return;
                }

                // Checked with contains, so each unknown package is added once; a null list means
                // nothing is recorded and the method returns above.
                if (!MobileApp.packageNames.contains(pack)) {

                    MobileApp.packageNames.add(pack);
                    Log.d(LOG_TAG, pack + " added to privateSources.");
                } else {
                    Log.d(LOG_TAG, "privateSources already contains " + pack);
                }
                // --------------------------------------------------------
            }

            return;
        }

        // Discard duplicate WhatsApp notifications with the same key:
        if (pack.equals("com.whatsapp")) {
            // Only this package is checked, but the remembered key is updated after every
            // dispatch, so a repeated key is caught only when no other package was dispatched in
            // between.
            if (lastWhatsAppKey != null && sbn.getKey() != null) {
                if (lastWhatsAppKey.equals(sbn.getKey())) {
                    MobileApp.log(LOG_TAG, "Discarding duplicate key for WhatsApp: " + lastWhatsAppKey);
                    return;
                }
            }
        }

        dispatcher.onNotificationPosted(sbn);

        MobileApp.log(LOG_TAG, "Dispatched SBN from " + pack);

        // Remembered after dispatch so that the next post from the messaging package can be
        // compared against it.
        if (sbn.getKey() != null) {
            lastWhatsAppKey = sbn.getKey();
        } else {
            MobileApp.log(LOG_TAG, "sbn.getKey is NULL!");
        }
    }


    /**
     * Applies the enable rules of onNotificationPosted to removals: enabled packages and dialer
     * packages go to the dispatcher, and other packages are ignored. There are no ongoing or
     * package-exclusion filters here, so a removal can reach the dispatcher even when the matching
     * post was dropped.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        sessionTracker.markActive();
        String pack = sbn.getPackageName();
        MobileApp.log(LOG_TAG, "✔️ onNotificationRemoved " + pack + ", id = " + sbn.getId() + ", tag = " + sbn.getTag());

        if (preferences.getBoolean(pack, false)) {
            dispatcher.onNotificationRemoved(sbn);
            MobileApp.log(LOG_TAG, "Pack is valid. Processing removal SBN from " + pack);

        } else {
            if (MobileApp.dialerPackages.isDialerPackage(sbn.getPackageName())) {
                // Dialer call notification removed
                dispatcher.onNotificationRemoved(sbn);
                MobileApp.log(LOG_TAG, "Processing removal for incoming call..");

            }
        }
    }

    /**
     * Only the ongoing-notification key is handled. Turning it on calls startForeground again, and
     * turning it off leaves the foreground state and removes that notification.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("ongoing_notification_key")) {
            if (preferences.getBoolean("ongoing_notification_key", true)) {
                startOngoingNotification();
            } else {
                this.stopForeground(true);

            }
        }
    }

}

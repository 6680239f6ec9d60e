/*
 * Every PhoneHarness resets NotificationService.lastProcessedAt and registers itself on the
 * Wearable data client when built; after that, every data change lands in sent, keyed by path.
 * request() puts items as the watch does, so the phone code under test receives them. The static
 * helpers build messenger notifications, wrap them as posted StatusBarNotifications, and read back
 * broadcasts or asset bytes. post() runs a notification through a service and reads the timestamp
 * it put on /informer.
 */
package com.dranodex.informer.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test side of the phone: the watch end of the in-process data layer (records the last item put
 * on each path, puts requests as the watch does) and status bar notifications as Android hands
 * them to a notification listener.
 */
class PhoneHarness implements DataClient.OnDataChangedListener {
    /**
     * Keyed by URI path; only the latest DataMap for each path is kept, so a test clears the map
     * to see whether a repeat is put.
     */
    final Map<String, DataMap> sent = new HashMap<>();

    PhoneHarness() {
        // The static is set to 0 by every harness, so a value left by an earlier test does not
        // carry into the next one.
        NotificationService.lastProcessedAt = 0;
        Wearable.getDataClient(context()).addListener(this);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Puts a request from the watch on path; fill its data map first through the returned map. */
    DataMap request(String path, DataMap map) {
        // The entries are copied into an urgent request's map before the put, and the same map
        // that was passed in is returned.
        PutDataMapRequest request = PutDataMapRequest.create(path).setUrgent();
        request.getDataMap().putAll(map);
        Wearable.getDataClient(context()).putDataItem(request.asPutDataRequest());
        return map;
    }

    static PendingIntent broadcast(String action) {
        // Request code 0 with the same action gives the same PendingIntent each time; FLAG_MUTABLE
        // lets a reply's RemoteInput results be added to its intent.
        return PendingIntent.getBroadcast(context(), 0, new Intent(action), PendingIntent.FLAG_MUTABLE);
    }

    /** A messenger notification with title (sender), text (message) and a Reply action with a RemoteInput. */
    static Notification message(String title, String text, PendingIntent reply) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context(), "chats")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(broadcast("open-chat"));
        // A null reply leaves the notification without any action.
        if (reply != null) {
            builder.addAction(new NotificationCompat.Action.Builder(R.drawable.notification_icon, "Reply", reply)
                    .addRemoteInput(new RemoteInput.Builder("reply_text").setLabel("Reply").build())
                    .build());
        }
        return builder.build();
    }

    static StatusBarNotification posted(String packageName, int id, Notification notification) {
        // The package name serves as both package and op package, with a null tag, this process's
        // uid and user, and the current post time; the same package and id therefore give posted
        // and removed events the same key.
        return new StatusBarNotification(packageName, packageName, id, null, Process.myUid(), 0, 0,
                notification, Process.myUserHandle(), System.currentTimeMillis());
    }

    /** The last broadcast sent with action, e.g. by a notification action's PendingIntent. */
    static Intent lastBroadcast(String action) {
        List<Intent> intents = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searches from the end, so the latest matching broadcast wins; returns null when none
        // matches.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        return null;
    }

    /** Posts the notification through the service and returns the timestamp it went to the watch with. */
    long post(NotificationService service, StatusBarNotification sbn) {
        service.onNotificationPosted(sbn);
        // Throws a NullPointerException if the posting put nothing on /informer.
        return sent.get("/informer").getLong("timestamp");
    }

    static byte[] bytes(Asset asset) throws Exception {
        // getResult is read straight away, so this depends on the in-process client finishing the
        // task at once; the whole asset is read into memory.
        return Wearable.getDataClient(context()).getFdForAsset(asset).getResult().getInputStream().readAllBytes();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Each event's DataMap is stored under its path, so a later event on the same path
        // replaces an earlier one.
        for (DataEvent event : dataEvents) {
            sent.put(event.getDataItem().getUri().getPath(),
                    DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
        }
    }
}

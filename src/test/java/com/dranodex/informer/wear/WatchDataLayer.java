/*
 * Stands in for the phone's end of the Wearable data layer in Robolectric tests. The constructor
 * clears InformerApp's static lists and flags so each test starts from the same state, registers
 * this object as a data listener, and makes every MediaPlayer clip one second long. Tests put
 * phone-side items through put, which idles the main looper so the watch's handlers have run when
 * it returns, and read what the watch sent from sent, keyed by path. close unregisters the
 * listener and belongs in tearDown.
 */
package com.dranodex.informer.wear;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Test side of the in-process data layer: records the last item put on each path, and puts items
 * as the phone does. Also resets the watch's shared statics between tests.
 */
class WatchDataLayer implements DataClient.OnDataChangedListener {
    /**
     * Holds only the newest data map per path, so a second item on the same path replaces the
     * first.
     */
    final Map<String, DataMap> sent = new HashMap<>();

    WatchDataLayer() {
        InformerApp.elements.clear();
        InformerApp.groupedElements.clear();
        InformerApp.phrases.clear();
        InformerApp.subscribed = false;
        InformerApp.recording = false;
        InformerApp.imageBitmap = null;
        // Restores the unrestricted filter so a test that left NONE behind does not silence the
        // next one.
        InformerApp.interruptionFilterPhone = android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
        Wearable.getDataClient(context()).addListener(this);
        // every raw sound plays as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The watch's battery is discharging, as it is on the wrist. */
    static void onWrist() {
        // The broadcast is sticky, so a receiver registered later still reads the DISCHARGING
        // status.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    static DataPacket card(long timestamp, String appName, String sender, String message) {
        // The key is built from the sender, so cards of one sender share it: card(3, app, "Bob",
        // text) gets "key-Bob", always with time "12:00".
        return new DataPacket(timestamp, "key-" + sender, appName, "12:00", sender, message);
    }

    /** Fills the 15 reply phrases as a /informer item does. */
    static void phrases() {
        // i runs from 1 to 15, giving "Phrase 1" to "Phrase 15" at indices 0 to 14.
        for (int i = 1; i < 16; i++) {
            InformerApp.phrases.add("Phrase " + i);
        }
    }

    void put(PutDataMapRequest request) {
        Wearable.getDataClient(context()).putDataItem(request.asPutDataRequest());
        // Idling the main looper runs the delivered callbacks, the watch's and this class's
        // onDataChanged, before put returns.
        ShadowLooper.idleMainLooper();
    }

    void close() {
        Wearable.getDataClient(context()).removeListener(this);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Records by URI path only, so items on the same path from different hosts overwrite
            // each other.
            sent.put(event.getDataItem().getUri().getPath(),
                    DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
        }
    }
}

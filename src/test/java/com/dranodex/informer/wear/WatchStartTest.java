/*
 * Starts the watch side as the platform does and prints the texts MainActivity shows, for a manual
 * look at the screen. When the watch.message system property is set, the battery is marked
 * discharging and WatchUpdateService is created first, so the /informer item put afterwards
 * reaches it and becomes a card. The only checks are that the list is shown and that its row count
 * equals groupedElements.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the watch app as Android does (InformerApp, then MainActivity) and prints what its screen
 * shows. With -Dwatch.message="Sender: text" a card first arrives from the phone on /informer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchStartTest {

    @Test
    public void watchStartsOnItsMainList() {
        String message = System.getProperty("watch.message");
        if (message != null) {
            // A charging watch skips alerts, as the service test shows, so the battery is set to
            // discharging first.
            WatchDataLayer.onWrist();
            Robolectric.setupService(WatchUpdateService.class);
            // Splits once at the first colon: "Bob: hi: there" gives sender "Bob" and message "hi:
            // there"; with no colon the whole text is the sender and the message is empty.
            String[] parts = message.split(":", 2);
            PutDataMapRequest request = PutDataMapRequest.create("/informer");
            request.getDataMap().putLong("timestamp", System.currentTimeMillis());
            request.getDataMap().putString("appname", "WhatsApp");
            request.getDataMap().putString("packagename", "com.whatsapp");
            request.getDataMap().putString("time", "12:00");
            request.getDataMap().putString("sender", parts[0].trim());
            request.getDataMap().putString("message", parts.length > 1 ? parts[1].trim() : "");
            Wearable.getDataClient(RuntimeEnvironment.getApplication())
                    .putDataItem(request.asPutDataRequest().setUrgent());
        }
        // No WatchDataLayer is created here, so InformerApp's statics are not cleared beforehand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the delivered item and the list updates before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.wearable_list);
        assertTrue(list.isShown());
        assertEquals(InformerApp.groupedElements.size(), list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        // Reuses the text collector from the phone-side start test.
        PhoneStartTest.collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Watch screen:\n  " + String.join("\n  ", texts));
    }
}

/*
 * Exercises the queue of audio files in MultipleAudioUploader. MobileApp.pendingUris holds file
 * URIs written to the cache dir, and the activity sends one of them at a time as an /upload_audio
 * data item. Each /receipt item whose filename matches the head moves the queue on, and the
 * activity finishes itself once the queue is empty.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneUiUploaderTest {

    /**
     * Acts as the watch acknowledging a file by putting a /receipt data item with its filename.
     */
    private static void receipt(String filename) {
        PutDataMapRequest request = PutDataMapRequest.create("/receipt");
        request.getDataMap().putString("filename", filename);
        Wearable.getDataClient(MobileApp.appContext).putDataItem(request.asPutDataRequest());
    }

    /**
     * The static queue is cleared first because it outlives each test. Each named file is written
     * with three bytes and an .mp3 suffix, while uploads and receipts refer to it by the bare
     * name.
     */
    private static void queue(String... names) throws Exception {
        MobileApp.pendingUris.clear();
        for (String name : names) {
            File file = new File(MobileApp.appContext.getCacheDir(), name + ".mp3");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            MobileApp.pendingUris.add(Uri.fromFile(file));
        }
    }

    @Test
    public void aRecreatedUploaderAloneMovesTheQueueOn() throws Exception {
        queue("first", "second");
        // A first uploader goes through its full lifecycle and is destroyed before a second one
        // starts. The single receipt must then remove exactly one file, so the destroyed instance
        // must no longer react to receipts.
        Robolectric.buildActivity(MultipleAudioUploader.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MultipleAudioUploader.class).setup();
        receipt("first");
        assertEquals(1, MobileApp.pendingUris.size());
    }

    @Test
    public void sendsItsQueueOneFilePerReceipt() throws Exception {
        queue("first", "second");
        final List<String> uploads = new ArrayList<>();
        Wearable.getDataClient(MobileApp.appContext).addListener(events -> {
            for (DataEvent event : events) {
                if ("/upload_audio".equals(event.getDataItem().getUri().getPath())) {
                    uploads.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("message"));
                }
            }
        });

        ActivityController<MultipleAudioUploader> controller = Robolectric.buildActivity(MultipleAudioUploader.class).setup();
        // The first file is sent as soon as the activity is set up, with its bare name as the
        // message.
        assertEquals(List.of("first"), uploads);
        // A receipt for a name that is not at the head is ignored, and nothing new is sent.
        receipt("other");
        assertEquals(List.of("first"), uploads);
        // The matching receipt removes the head and sends the next file; with one file left the
        // activity keeps running.
        receipt("first");
        assertEquals(List.of("first", "second"), uploads);
        assertEquals(1, MobileApp.pendingUris.size());
        assertFalse(controller.get().isFinishing());
        // The last receipt empties the queue and finishes the activity.
        receipt("second");
        assertTrue(MobileApp.pendingUris.isEmpty());
        assertTrue(controller.get().isFinishing());
    }
}

package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** MusicActivity sends a spoken song title to the phone on /music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchMusicTest {
    private WatchDataLayer dataLayer;

    @Before
    public void setUp() {
        dataLayer = new WatchDataLayer();
    }

    @After
    public void tearDown() {
        dataLayer.close();
    }

    @Test
    public void aRecognisedTitleIsSentAsMusic() throws Exception {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // The recognizer request is the first activity started for a result.
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());

        ArrayList<String> results = new ArrayList<>();
        results.add("yellow submarine");
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertTrue(activity.isFinishing());
        // the title goes out from a background thread
        for (int i = 0; i < 100 && !dataLayer.sent.containsKey("/music"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("yellow submarine", dataLayer.sent.get("/music").getString("title"));
        // The timestamp only has to be positive.
        assertTrue(dataLayer.sent.get("/music").getLong("timestamp") > 0);
    }
}

/*
 * A Robolectric shadow for TextToSpeech that reports a successful init and accepts requests for
 * silent utterances. It covers both steps so code that waits on the engine can proceed in tests
 * that install it.
 */
package com.dranodex.informer.wear;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * A speech engine that reports itself ready and also queues the leading silence that TTSManager asks
 * for (Robolectric's own shadow leaves both to the test).
 */
@Implements(TextToSpeech.class)
public class ReadyTextToSpeech extends ShadowTextToSpeech {
    @Implementation
    @Override
    protected int initTts() {
        // onInit is posted to the main looper rather than called inline, so the listener fires
        // after the constructor returns and only when the test idles the looper.
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
        // Returns SUCCESS without producing anything, which is enough for a caller that checks the
        // result.
        return TextToSpeech.SUCCESS;
    }
}

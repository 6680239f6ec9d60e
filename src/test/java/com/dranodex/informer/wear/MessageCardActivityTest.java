/*
 * Drives MessageCardActivity under Robolectric against an in-process WatchDataLayer and checks the
 * DataMap each card action leaves on a path such as /confirm, /reply, /audio or /open. setUp
 * builds the entry bob with a PNG icon, adds it to InformerApp.elements and locks the keyguard.
 * open() destroys any card still running before it builds a new one from the given extras, so one
 * test can open several cards in a row. click() and the explicit looper idles run posted work, so
 * each assertion sees the finished result. tearDown destroys the activity before it closes the
 * data layer.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** One message card, what it shows and what each of its actions sends to the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class, shadows = ReadyTextToSpeech.class)
public class MessageCardActivityTest {
    /**
     * Watch side of the data layer; its sent map is looked up by path to read what each card
     * action put.
     */
    private WatchDataLayer dataLayer;
    /**
     * Controller of the card that is open now; it is null until open() runs and is replaced on
     * every later open().
     */
    private ActivityController<MessageCardActivity> controller;
    private SharedPreferences prefs;
    /**
     * Entry every test opens at position 0, with timestamp 1234, app WhatsApp, sender Bob and a
     * PNG icon.
     */
    private DataPacket bob;

    @Before
    public void setUp() {
        dataLayer = new WatchDataLayer();
        WatchDataLayer.phrases();
        prefs = PreferenceManager.getDefaultSharedPreferences(WatchDataLayer.context());
        bob = WatchDataLayer.card(1234L, "WhatsApp", "Bob", "Where are you?");
        // A 4x4 bitmap compressed to PNG gives real image bytes, so the card's contact image gets
        // a drawable, which the first test asserts.
        Bitmap face = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        bob.icon = png.toByteArray();
        InformerApp.elements.add(bob);
        // the watch is locked when a card comes in; the card dismisses the keyguard
        shadowOf((KeyguardManager) WatchDataLayer.context().getSystemService(Context.KEYGUARD_SERVICE))
                .setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the data layer is closed, so the card's own teardown
        // still runs while the layer is open.
        close();
        dataLayer.close();
    }

    private void close() {
        // Already destroyed controllers are skipped, so a test that called close() itself, as
        // playbackWakeLocksAreReleased does, is not closed a second time.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private MessageCardActivity open(Bundle extras) {
        // Closing the previous card first lets one test open a second card with other extras, as
        // the delete test does for a call.
        close();
        controller = Robolectric.buildActivity(MessageCardActivity.class,
                new Intent(WatchDataLayer.context(), MessageCardActivity.class).putExtras(extras)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * Most tests open the card at position 0 with invoked set; only
     * anUntouchedCardIsReadOutAndClosesItself leaves invoked out, and that card reads itself aloud
     * and then closes.
     */
    private MessageCardActivity openInvoked() {
        Bundle extras = new Bundle();
        extras.putInt("position", 0);
        extras.putBoolean("invoked", true);
        return open(extras);
    }

    private static void click(View view) {
        // performClick runs the listener at once, and idling the looper then runs anything it
        // posted before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first view of the given type whose text equals text, where a null
     * text matches any view of that type. A non-null text casts the view to TextView, so it only
     * works for types such as Button or EditText. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if id is not a TextView and with a NullPointerException
        // if no view has that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCardAndConfirmSendsAReadConfirmation() {
        MessageCardActivity card = openInvoked();
        assertEquals("Bob", text(card, R.id.title));
        assertEquals("WhatsApp", text(card, R.id.appname));
        assertEquals("12:00", text(card, R.id.time));
        assertEquals("Where are you?", text(card, R.id.message));
        assertNotNull(((android.widget.ImageView) card.findViewById(R.id.contact_image)).getDrawable());

        // Confirm on a plain message card sends the card's key and its timestamp 1234 from setUp,
        // with mark true and call false, and then finishes the card.
        click(card.findViewById(R.id.confirm_button_id));
        DataMap confirm = dataLayer.sent.get("/confirm");
        assertEquals("key-Bob", confirm.getString("key"));
        assertEquals(1234L, confirm.getLong("timestamp"));
        assertTrue(confirm.getBoolean("mark"));
        assertFalse(confirm.getBoolean("call"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void deleteRemovesTheCardAndDeclinesACall() {
        MessageCardActivity card = openInvoked();
        // Delete on a message card sends mark false, removes the entry from InformerApp.elements
        // and starts MainActivity.
        click(card.findViewById(R.id.delete_button_id));
        assertFalse(dataLayer.sent.get("/confirm").getBoolean("mark"));
        assertFalse(InformerApp.elements.contains(bob));
        assertEquals(MainActivity.class.getName(),
                shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // bob is added again because the delete above removed it; this card opens as a call, with
        // call true and vibrate 1 and without invoked.
        InformerApp.elements.add(bob);
        Bundle call = new Bundle();
        call.putInt("position", 0);
        call.putBoolean("call", true);
        call.putInt("vibrate", 1);
        card = open(call);
        click(card.findViewById(R.id.delete_button_id));
        // Delete on a call card sends decline and call both true in the same /confirm item.
        assertTrue(dataLayer.sent.get("/confirm").getBoolean("decline"));
        assertTrue(dataLayer.sent.get("/confirm").getBoolean("call"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void aReplyButtonSendsItsText() {
        MessageCardActivity card = openInvoked();
        // Tapping the reply button "Phrase 3" sends its text on /reply with the card timestamp,
        // shows ConfirmationActivity and finishes the card.
        click(find(card.getWindow().getDecorView(), Button.class, "Phrase 3"));

        DataMap reply = dataLayer.sent.get("/reply");
        assertEquals("Phrase 3", reply.getString("reply"));
        assertEquals(1234L, reply.getLong("timestamp"));
        Intent confirmation = shadowOf(card).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void theKeyboardFieldSendsTheTypedText() {
        MessageCardActivity card = openInvoked();
        // A null text finds the first EditText in the card; the view after it in the same parent
        // is clicked as the send control, so the test depends on that order in the layout.
        EditText field = find(card.getWindow().getDecorView(), EditText.class, null);
        // An empty field sends nothing and leaves the card open.
        field.setText("");
        click(((ViewGroup) field.getParent()).getChildAt(1));
        assertNull(dataLayer.sent.get("/reply"));
        assertFalse(card.isFinishing());

        field.setText("on my way");
        click(((ViewGroup) field.getParent()).getChildAt(1));

        // The typed "on my way" is sent as "On my way", so the first letter is capitalised before
        // sending.
        assertEquals("On my way", dataLayer.sent.get("/reply").getString("reply"));
    }

    @Test
    public void aDictationResultIsOfferedAndSentAsReply() {
        MessageCardActivity card = openInvoked();
        // Without voice replies set up, the voice button starts speech recognition for a result
        // instead of recording.
        click(card.findViewById(R.id.voice_button_id));
        Intent recognizer = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());

        ArrayList<String> results = new ArrayList<>();
        results.add("see you soon");
        // receiveResult hands the dictation back to the card, which offers "see you soon" as a
        // button "See you soon?", capitalised and with a question mark added.
        shadowOf(card).receiveResult(recognizer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        click(find(card.getWindow().getDecorView(), Button.class, "See you soon?"));

        assertEquals("See you soon?", dataLayer.sent.get("/reply").getString("reply"));
    }

    /** Starts a voice reply on an invoked card; the recorder's output file then holds bytes. */
    private MessageCardActivity recording(byte[] bytes) throws Exception {
        // All three switches are set, so the voice button records instead of starting dictation.
        InformerApp.subscribed = true;
        prefs.edit().putBoolean("pref_voice_replies", true).commit();
        shadowOf((android.app.Application) WatchDataLayer.context()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MessageCardActivity card = openInvoked();

        click(card.findViewById(R.id.voice_button_id));
        assertTrue(InformerApp.recording);
        // Writing output_audio in the files dir sets the exact bytes that the send step later
        // reads, so the tests can compare them byte for byte.
        try (FileOutputStream recorded = new FileOutputStream(new File(card.getFilesDir(), "output_audio"))) {
            recorded.write(bytes);
        }
        return card;
    }

    @Test
    public void aRecordedVoiceReplyIsSentAsAudio() throws Exception {
        MessageCardActivity card = recording(new byte[] {9, 8, 7});
        // A second tap on the voice button stops recording, sends the file's bytes with extension
        // .m4a and the card timestamp, and clears InformerApp.recording.
        click(card.findViewById(R.id.voice_button_id));

        DataMap audio = dataLayer.sent.get("/audio");
        assertArrayEquals(new byte[] {9, 8, 7}, audio.getByteArray("audio"));
        assertEquals(".m4a", audio.getString("extension"));
        assertEquals(1234L, audio.getLong("timestamp"));
        assertFalse(InformerApp.recording);
    }

    @Test
    public void aRecordingThatRunsOutIsSent() throws Exception {
        MessageCardActivity card = recording(new byte[] {5, 6});
        // Setting the private countdown through reflection lets the test skip the wait for the
        // timer to run down.
        java.lang.reflect.Field counter = MessageCardActivity.class.getDeclaredField("mRecordCounter");
        counter.setAccessible(true);
        counter.setInt(card, 0); // the last of the 30 seconds
        // The countdown runs in real time, so the loop polls up to 150 times 20 ms, about 3 s, and
        // idles the main looper on each pass until /audio appears.
        for (int i = 0; i < 150 && dataLayer.sent.get("/audio") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(new byte[] {5, 6}, dataLayer.sent.get("/audio").getByteArray("audio"));
        assertFalse(InformerApp.recording);
        // Sleeping 1100 ms, longer than one second of the countdown, would give a timer still
        // running time to change the counter before it is read.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals(-1, counter.getInt(card)); // the record timer stopped
    }

    private MessageCardActivity openAudio(String extension) {
        // With subscribed set and audio bytes on the entry, the confirm button starts playback;
        // the tests use a null extension and ".mp3".
        InformerApp.subscribed = true;
        bob.audio = new byte[] {1, 2, 3};
        bob.extension = extension;
        return openInvoked();
    }

    @Test
    public void anAudioMessageWithoutExtensionPlays() {
        MessageCardActivity card = openAudio(null);
        click(card.findViewById(R.id.confirm_button_id));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // playback keeps the screen on
    }

    @Test
    public void playbackWakeLocksAreReleased() {
        MessageCardActivity card = openAudio(".mp3");
        click(card.findViewById(R.id.confirm_button_id));
        // Every confirm tap takes a new wake lock; the first one must be released once later taps
        // have run, and closing the card releases the latest one.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        click(card.findViewById(R.id.confirm_button_id));
        click(card.findViewById(R.id.confirm_button_id));
        assertFalse(first.isHeld());
        close();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theContactIconOpensTheChatOnThePhoneForSubscribersOnly() {
        MessageCardActivity card = openInvoked();
        // While unsubscribed, the contact image sends nothing on /open; after subscribed is set,
        // the same tap sends the entry's key and finishes the card.
        click(card.findViewById(R.id.contact_image));
        assertNull(dataLayer.sent.get("/open"));

        InformerApp.subscribed = true;
        click(card.findViewById(R.id.contact_image));
        assertEquals("key-Bob", dataLayer.sent.get("/open").getString("key"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void fontItemRestylesAndRemoveItemClosesTheCard() {
        MessageCardActivity card = openInvoked();

        // A /font item put on the data layer reaches the open card: font_size 20 sets the message
        // text to 20 sp in pixels and leaves the card open.
        PutDataMapRequest font = PutDataMapRequest.create("/font");
        font.getDataMap().putInt("font_size", 20);
        font.getDataMap().putInt("button_size", 80);
        dataLayer.put(font);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, card.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) card.findViewById(R.id.message)).getTextSize(), 0.01);
        assertFalse(card.isFinishing());

        // A /remove item naming the card's app, WhatsApp, finishes the card.
        PutDataMapRequest remove = PutDataMapRequest.create("/remove");
        remove.getDataMap().putString("appname", "WhatsApp");
        dataLayer.put(remove);
        assertTrue(card.isFinishing());
    }

    @Test
    public void suggestedRepliesAppearAsButtons() {
        // With pref_chat_bot_key on, every suggestion that ReplyAssistant gives for the message
        // with "GENTLE" must appear as a button, and "On my way" is expected as well.
        prefs.edit().putBoolean("pref_chat_bot_key", true).commit();
        MessageCardActivity card = openInvoked();
        for (String suggestion : ReplyAssistant.getReplies("Where are you?", "GENTLE")) {
            assertNotNull(suggestion, find(card.getWindow().getDecorView(), Button.class, suggestion));
        }
        assertNotNull(find(card.getWindow().getDecorView(), Button.class, "On my way"));
    }

    @Test
    public void tapShowsTheConversationAndASwipeOpensTheNextSender() {
        InformerApp.subscribed = true;
        // These entries go in after bob, at positions 1 and 2; the second is an earlier message
        // from the same sender as bob.
        InformerApp.elements.add(WatchDataLayer.card(1000L, "Telegram", "Ann", "Hello"));
        InformerApp.elements.add(WatchDataLayer.card(900L, "WhatsApp", "Bob", "Earlier"));
        MessageCardActivity card = openInvoked();

        // Tapping the title shows the whole conversation with this sender, oldest first, with a
        // blank line between messages.
        click(card.findViewById(R.id.title));
        assertEquals("Earlier\n\nWhere are you?", text(card, R.id.message));

        View message = card.findViewById(R.id.message);
        long now = SystemClock.uptimeMillis();
        // A drag of 50 px to the left, from x 150 to 100, within 50 ms counts as a swipe and
        // starts a new card at position 1, Ann's.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 50, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void anUntouchedCardIsReadOutAndClosesItself() throws Exception {
        // autoclose 0 and pref_play_audio are set; without invoked, the card speaks sender and
        // message through the ReadyTextToSpeech shadow and then finishes on its own, polled up to
        // 50 times 20 ms.
        prefs.edit().putInt("autoclose", 0).putBoolean("pref_play_audio", true).commit();
        ShadowLooper.idleMainLooper();
        Bundle extras = new Bundle();
        extras.putInt("position", 0);
        MessageCardActivity card = open(extras);

        assertEquals("Bob ... Where are you?",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        for (int i = 0; i < 50 && !card.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(card.isFinishing());
    }
}

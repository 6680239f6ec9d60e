/*
 * Plays the watch's side of the data layer through PhoneHarness. Messages are posted as
 * notifications to a live NotificationService, and the timestamp returned for each post is what
 * later requests carry to name that message. Effects are read back from the broadcasts the
 * notifications' PendingIntents fire, from started activities and preferences, and from the items
 * the phone sends. Setup enables two messenger packages, grants storage read permission and starts
 * the service that every test shares.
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
import android.app.Notification;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Requests from the watch (/reply, /audio, /confirm, /open, /music, /typing, /inventory) as
 * NotificationService and WearOSListenerService handle them on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneWatchRequestsTest {

    private static final String MESSAGES = "com.google.android.apps.messaging";

    private PhoneHarness watch;
    private NotificationService service;

    @Before
    public void setUp() {
        watch = new PhoneHarness();
        // Both package flags are set before the service starts so every posted message from these
        // packages is handled.
        PhoneHarness.prefs().edit().putBoolean(MESSAGES, true).putBoolean("com.whatsapp", true).apply();
        // Robolectric's application holds a permission only once it is granted, so
        // READ_EXTERNAL_STORAGE is granted before any request needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.setupService(NotificationService.class);
    }

    /**
     * The notification id is the sender's hashCode, so each sender gets its own notification. The
     * reply action's broadcast is keyed 'reply-' plus the sender so replyText can find it later.
     */
    private long postMessage(String sender, String text) {
        return watch.post(service, PhoneHarness.posted(MESSAGES, sender.hashCode(),
                PhoneHarness.message(sender, text, PhoneHarness.broadcast("reply-" + sender))));
    }

    private static CharSequence replyText(String sender) {
        // Reads the RemoteInput results from the last broadcast fired for that sender's reply
        // action, under the reply_text key.
        return RemoteInput.getResultsFromIntent(PhoneHarness.lastBroadcast("reply-" + sender)).getCharSequence("reply_text");
    }

    @Test
    public void replyTextGoesThroughTheNotificationsRemoteInput() {
        long timestamp = postMessage("Frank", "Are you coming?");

        // A /reply names its message only by the timestamp returned from the post.
        watch.request("/reply", reply("On my way", timestamp));

        assertEquals("On my way", replyText("Frank").toString());
    }

    @Test
    public void audioReplyIsUploadedAndItsLinkSentAsTheReply() throws Exception {
        long timestamp = postMessage("Gina", "Send me a voice note");
        DataMap audio = new DataMap();
        audio.putLong("timestamp", timestamp);
        audio.putByteArray("audio", new byte[]{9, 8, 7});
        audio.putString("extension", ".ogg");

        // The audio bytes are uploaded and the reply carries a link instead of the audio. The
        // link's last path segment is the uploaded name, which downloadFile fetches back so the
        // round trip can be compared byte for byte.
        watch.request("/audio", audio);

        String link = replyText("Gina").toString();
        assertTrue(link, link.startsWith("https://voice-bucket.example/public/"));
        String name = link.substring(link.lastIndexOf('/') + 1);
        MobileApp.analyticsHelper.downloadFile(name, "downloaded.ogg");
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(PhoneHarness.context().getFilesDir(), "downloaded.ogg").toPath()));
    }

    @Test
    public void confirmMarksReadAndAnswersOrDeclinesCalls() {
        // A chat notification built by hand with a reply action and a separate mark-as-read
        // action, so /confirm with mark set has an action to fire.
        Notification chat = new NotificationCompat.Builder(PhoneHarness.context(), "chats")
                .setSmallIcon(R.drawable.notification_icon).setContentTitle("Hank").setContentText("Lunch?")
                .addAction(new NotificationCompat.Action.Builder(R.drawable.notification_icon, "Reply", PhoneHarness.broadcast("reply-Hank"))
                        .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build())
                .addAction(R.drawable.notification_icon, "Mark as read", PhoneHarness.broadcast("mark-Hank"))
                .build();
        long timestamp = watch.post(service, PhoneHarness.posted("com.whatsapp", 20, chat));
        DataMap confirm = new DataMap();
        confirm.putLong("timestamp", timestamp);
        confirm.putBoolean("mark", true);
        watch.request("/confirm", confirm);
        // mark=true makes the phone fire the mark-as-read action's PendingIntent.
        assertNotNull(PhoneHarness.lastBroadcast("mark-Hank"));

        // An incoming call notification that lists Decline before Answer.
        Notification call = new NotificationCompat.Builder(PhoneHarness.context(), "calls")
                .setSmallIcon(R.drawable.notification_icon).setContentTitle("Ivy").setContentText("Incoming voice call")
                .addAction(R.drawable.notification_icon, "Decline", PhoneHarness.broadcast("decline"))
                .addAction(R.drawable.notification_icon, "Answer", PhoneHarness.broadcast("answer"))
                .build();
        // Posted straight to the service; the /informer item sent for it is expected to carry
        // call=true.
        service.onNotificationPosted(PhoneHarness.posted("com.whatsapp", 21, call));
        assertTrue(watch.sent.get("/informer").getBoolean("call"));
        // Call confirms carry no timestamp: decline=true is expected to fire Decline, and the
        // request without it to fire Answer.
        DataMap decline = new DataMap();
        decline.putBoolean("call", true);
        decline.putBoolean("decline", true);
        watch.request("/confirm", decline);
        assertNotNull(PhoneHarness.lastBroadcast("decline"));
        DataMap answer = new DataMap();
        answer.putBoolean("call", true);
        watch.request("/confirm", answer);
        assertNotNull(PhoneHarness.lastBroadcast("answer"));
    }

    @Test
    public void openMusicAndTypingRequests() {
        long timestamp = postMessage("Jack", "See you");
        DataMap open = new DataMap();
        open.putLong("timestamp", timestamp);
        // The test expects /open to fire the open-chat broadcast and also start
        // BottomNaviPrefActivity on the phone.
        watch.request("/open", open);
        assertNotNull(PhoneHarness.lastBroadcast("open-chat"));
        assertEquals(BottomNaviPrefActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        DataMap music = new DataMap();
        music.putString("title", "Blue in Green");
        // /music starts a play-from-search activity with the title as the search query.
        watch.request("/music", music);
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, search.getAction());
        assertEquals("Blue in Green", search.getStringExtra(SearchManager.QUERY));

        // Typing events are turned on first; a recording event is then delivered through the reply
        // action with the recording_text string as its text.
        PhoneHarness.prefs().edit().putBoolean("pref_send_typing_events", true).apply();
        DataMap typing = new DataMap();
        typing.putLong("timestamp", timestamp);
        typing.putBoolean("recording", true);
        watch.request("/typing", typing);
        assertEquals(PhoneHarness.context().getString(R.string.recording_text), replyText("Jack").toString());
    }

    @Test
    public void inventoryIsStoredAndAnsweredWithConfig() {
        Robolectric.setupService(WearOSListenerService.class);
        DataMap inventory = new DataMap();
        inventory.putString("inventory", "watch: round, 1.4in");

        // WearOSListenerService saves the inventory string under 'inventory' and answers with
        // /config, which is only read after the main looper has been idled.
        watch.request("/inventory", inventory);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("watch: round, 1.4in", PhoneHarness.prefs().getString("inventory", null));
        DataMap config = watch.sent.get("/config");
        // A fresh setup reports not subscribed, dark theme on, and the app's current interruption
        // filter.
        assertFalse(config.getBoolean("subscribed"));
        assertTrue(config.getBoolean("pref_dark_theme_key"));
        assertEquals(MobileApp.interruptionFilter, config.getInt("interruptionFilter"));
        assertTrue(config.containsKey("interruptionFilter"));
    }

    @Test
    public void destroyedServicesNoLongerAnswerTheWatch() {
        // The NotificationService from setUp is still alive, so exactly one activity start is
        // expected for /music, and a second would mean the destroyed instance still listens.
        Robolectric.buildService(NotificationService.class).create().destroy();
        Robolectric.buildService(WearOSListenerService.class).create().destroy();
        // Clears starts queued earlier so the two reads below see only this request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        DataMap music = new DataMap();
        music.putString("title", "So What");

        watch.request("/music", music);
        watch.request("/inventory", new DataMap());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The /config that still arrives lacks interruptionFilter, unlike the one the live
        // listener service sent in the inventory test.
        assertFalse(watch.sent.get("/config").containsKey("interruptionFilter"));
    }

    /**
     * Builds a /reply body: the text under 'reply' and the message's timestamp.
     */
    private static DataMap reply(String text, long timestamp) {
        DataMap map = new DataMap();
        map.putString("reply", text);
        map.putLong("timestamp", timestamp);
        return map;
    }
}

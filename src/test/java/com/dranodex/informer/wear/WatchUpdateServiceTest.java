/*
 * Feeds WatchUpdateService the items the phone puts on each path it handles and checks what
 * follows: cards and phrases in InformerApp, the default preferences, vibration, notifications,
 * started activities, media players and items sent back. setUp clears the statics, marks the
 * battery discharging and creates the service, which then receives every item put through
 * WatchDataLayer; tearDown destroys it before unregistering the test listener. The
 * ReadyTextToSpeech shadow is installed so the chime test can read the spoken text back.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What WatchUpdateService does with each item the phone puts on the data layer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class, shadows = ReadyTextToSpeech.class)
public class WatchUpdateServiceTest {
    private WatchDataLayer dataLayer;
    private ServiceController<WatchUpdateService> controller;
    /**
     * Robolectric's InformerApp instance, set by the Config above.
     */
    private final Application app = (Application) WatchDataLayer.context();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        dataLayer = new WatchDataLayer();
        // Discharging is the on-wrist state; the charging test overrides it afterwards.
        WatchDataLayer.onWrist();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only onCreate runs here; tests then put items or call the service's callbacks directly.
        controller = Robolectric.buildService(WatchUpdateService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        dataLayer.close();
    }

    private long[] lastVibration() {
        // getPattern returns the last vibration pattern, or null if nothing has vibrated, which
        // the charging test relies on.
        return shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getPattern();
    }

    /** An item as the phone's presenter puts it on /informer (or the uploader, without phrases, on /upload_audio). */
    private static PutDataMapRequest message(String path, String sender, String text) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        DataMap map = request.getDataMap();
        // Only /informer items carry the 15 reply phrases, under reply_phrase_pref_1 to
        // reply_phrase_pref_15.
        if (path.equals("/informer")) for (int i = 1; i < 16; i++) map.putString("reply_phrase_pref_" + i, "Phrase " + i);
        map.putLong("timestamp", 1234L);
        map.putString("key", "0|com.whatsapp|1");
        map.putString("appname", "WhatsApp");
        map.putString("packagename", "com.whatsapp");
        map.putString("time", "12:00");
        map.putString("sender", sender);
        map.putString("message", text);
        map.putBoolean("subscribed", true);
        // icon and image travel as raw byte arrays while audio is an Asset; the first test shows
        // all three land on DataPacket as byte arrays.
        map.putByteArray("icon", new byte[] {1, 2});
        map.putByteArray("image", new byte[] {3, 4});
        map.putAsset("audio", Asset.createFromBytes(new byte[] {5, 6, 7}));
        map.putString("extension", ".ogg");
        // Settings ride along with each message: grouping off, autoclose 5, instant card on and
        // vibration pattern {0, 300}.
        map.putBoolean("pref_grouping", false);
        map.putInt("autoclose", 5);
        map.putBoolean("instant", true);
        map.putLongArray("vibration_pattern", new long[] {0, 300});
        return request;
    }

    @Test
    public void informerItemBecomesTheNewestCardWithSettingsAlertsAndInstantCard() {
        // put idles the looper, so the service has handled the item when the assertions run.
        dataLayer.put(message("/informer", "Bob", "Hi"));

        DataPacket card = InformerApp.elements.get(0);
        assertEquals("Bob", card.sender);
        assertEquals("Hi", card.message);
        assertEquals("com.whatsapp", card.packageName);
        // DataPacket.timestamp is a Long, hence the boxed expected value.
        assertEquals(Long.valueOf(1234L), card.timestamp);
        assertArrayEquals(new byte[] {1, 2}, card.icon);
        assertArrayEquals(new byte[] {3, 4}, card.image);
        assertArrayEquals(new byte[] {5, 6, 7}, card.audio);
        assertEquals(".ogg", card.extension);
        // Index 14 holds the 15th phrase taken from the item's keys.
        assertEquals("Phrase 15", InformerApp.phrases.get(14));
        assertTrue(InformerApp.subscribed);
        assertTrue(prefs.getBoolean("subscribed", false));
        assertFalse(prefs.getBoolean("pref_grouping", true));
        assertEquals(5, prefs.getInt("autoclose", -1));
        // The newest message text is also kept in preferences under last_message.
        assertEquals("Hi", prefs.getString("last_message", null));

        assertArrayEquals(new long[] {0, 300}, lastVibration());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The notification title joins app, sender and text as "app | sender: text".
        assertEquals("WhatsApp | Bob: Hi", shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence("android.title").toString());
        Intent instant = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), instant.getComponent().getClassName());
        // With instant set, the new card opens at once at position 0, the newest.
        assertEquals(0, instant.getIntExtra("position", -1));
        assertTrue(instant.hasExtra("vibrate"));
    }

    @Test
    public void uploadedAudioBecomesACardKeepsThePhrasesAndIsAnsweredWithAReceipt() {
        dataLayer.put(message("/informer", "Bob", "Hi"));
        // The upload item carries no phrases; the assertion below shows the phrases from the first
        // item are kept.
        dataLayer.put(message("/upload_audio", "Informer", "voice_17"));

        // The newer card from the upload is now at index 0.
        assertArrayEquals(new byte[] {5, 6, 7}, InformerApp.elements.get(0).audio);
        assertEquals("Phrase 1", InformerApp.phrases.get(0));
        // The service answers an upload with a /receipt item whose filename is the upload's
        // message field.
        assertEquals("voice_17", dataLayer.sent.get("/receipt").getString("filename"));
    }

    @Test
    public void vibrateAndSoundPreviews() {
        PutDataMapRequest vibrate = PutDataMapRequest.create("/vibrate");
        vibrate.getDataMap().putLongArray("vibration_pattern", new long[] {0, 100, 50, 100});
        dataLayer.put(vibrate);
        // A /vibrate item vibrates with its own pattern and adds no card.
        assertArrayEquals(new long[] {0, 100, 50, 100}, lastVibration());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects each MediaPlayer's shadow as the player is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PutDataMapRequest sound = PutDataMapRequest.create("/sound");
        sound.getDataMap().putString("sound", "knock");
        dataLayer.put(sound);
        // The sound name selects the raw resource of the same name.
        assertEquals(R.raw.knock, players.get(0).getSourceResId());
        // Neither preview adds a card.
        assertTrue(InformerApp.elements.isEmpty());
    }

    @Test
    public void aSecondSoundTestPlaysAfterTheFirstHasFinished() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PutDataMapRequest sound = PutDataMapRequest.create("/sound");
        sound.getDataMap().putString("sound", "knock");
        dataLayer.put(sound);
        // once released, the player throws on use, as on a device
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Each clip lasts one second, set in WatchDataLayer, so two seconds of looper time let the
        // first finish and be released.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        dataLayer.put(sound);
        // The second request creates a new player, players.get(1), which reaches STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void pluggingInTheRunningWatchSilencesTheNextMessage() {
        WatchDataLayer.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        dataLayer.put(message("/informer", "Bob", "Hi"));

        // While charging, the message brings neither vibration nor an instant card.
        assertNull(lastVibration());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void configStoresThePhonesSettings() {
        PutDataMapRequest config = PutDataMapRequest.create("/config");
        DataMap map = config.getDataMap();
        map.putBoolean("subscribed", true);
        map.putBoolean("pref_dark_theme_key", false);
        map.putBoolean("disconnected_pref_key", false);
        // PRIORITY is kept as the phone's filter in the static
        // InformerApp.interruptionFilterPhone.
        map.putInt("interruptionFilter", NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        map.putBoolean("tap_to_dictate", true);
        dataLayer.put(config);

        assertTrue(InformerApp.subscribed);
        // The static dark flag follows pref_dark_theme_key, which is also stored in preferences.
        assertFalse(InformerApp.dark);
        assertFalse(prefs.getBoolean("pref_dark_theme_key", true));
        assertFalse(prefs.getBoolean("disconnected_pref_key", true));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, InformerApp.interruptionFilterPhone);
        assertTrue(prefs.getBoolean("tap_to_dictate", false));

        PutDataMapRequest unsubscribed = PutDataMapRequest.create("/config");
        unsubscribed.getDataMap().putBoolean("subscribed", false);
        // A /config item holding only subscribed still updates that flag.
        dataLayer.put(unsubscribed);
        assertFalse(InformerApp.subscribed);
    }

    @Test
    public void fontStoresSizesAndOpensAPreviewCard() {
        PutDataMapRequest font = PutDataMapRequest.create("/font");
        font.getDataMap().putInt("font_size", 20);
        font.getDataMap().putInt("button_size", 80);
        dataLayer.put(font);

        assertEquals(20, prefs.getInt("font_size", 0));
        assertEquals(80, prefs.getInt("button_size", 0));
        // The preview shows a welcome card added at position 0.
        assertEquals("Welcome", InformerApp.elements.get(0).sender);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), preview.getComponent().getClassName());
        // The font extra marks the opened card as a preview.
        assertTrue(preview.getBooleanExtra("font", false));
    }

    @Test
    public void chimeSpeaksTheHourWhenAudioIsOn() {
        // pref_play_audio must be on for the chime to be spoken.
        prefs.edit().putBoolean("pref_play_audio", true).commit();

        PutDataMapRequest chime = PutDataMapRequest.create("/chime");
        chime.getDataMap().putString("chimesSound", "casio_chime");
        dataLayer.put(chime);

        // HOUR_OF_DAY runs from 0 to 23, so at 14:05 the expected text is "time ... 14".
        String hour = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals("time ... " + hour,
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void clearMessageErasesTheCards() {
        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Bob", "Hi"));
        // A /clear message empties the card list at once.
        controller.get().onMessageReceived(() -> "/clear");
        assertTrue(InformerApp.elements.isEmpty());
    }

    @Test
    public void lostPhoneConnectionOpensALostConnectionCard() {
        controller.get().onPeerDisconnected(() -> "phone");

        assertEquals(app.getString(R.string.lost_connection), InformerApp.elements.get(0).message);
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), card.getComponent().getClassName());
        // The lost-connection card carries its own pattern: a 1000 ms vibration, then two of 100
        // ms, each after a 50 ms pause.
        assertArrayEquals(new long[] {0, 1000, 50, 100, 50, 100}, card.getLongArrayExtra("vibration_pattern"));

        InformerApp.elements.clear();
        // With the phone's filter at NONE, a second disconnect adds no card and opens nothing.
        InformerApp.interruptionFilterPhone = NotificationManager.INTERRUPTION_FILTER_NONE;
        controller.get().onPeerDisconnected(() -> "phone");
        assertTrue(InformerApp.elements.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

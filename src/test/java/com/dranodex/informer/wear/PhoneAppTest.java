/*
 * Runs with MobileApp as the Robolectric application, so every test starts after its onCreate has
 * filled the static catalogues, prefs and notification channels. Tests read that static state,
 * start NotificationService through Robolectric.setupService, and create a PhoneHarness first
 * whenever they must catch what goes to the watch on /config or /chime. State a test changes that
 * would outlive it, MobileApp.interruptionFilter and the default TimeZone, is put back before the
 * test ends.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The phone app's start (MobileApp, NotificationService) and its timed jobs: night silence, the
 * interruption filter sent to the watch, the hourly chime, the premium notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneAppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) PhoneHarness.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void mobileAppStartsWithCataloguesChannelsAndStoredLists() {
        // App start fills the app catalogue and APPS_PREF, the sound lists and the vibration
        // patterns, turns on pref_grouping, and creates a high-importance "Informer" channel and a
        // minimum-importance background channel.
        assertEquals("WhatsApp", MobileApp.getAppName("com.whatsapp"));
        assertTrue(PhoneHarness.prefs().getString("APPS_PREF", "").contains("com.whatsapp"));
        assertTrue(MobileApp.notificationSounds.contains("knock"));
        assertTrue(MobileApp.chimeSounds.contains("casio_chime"));
        assertEquals("Default", MobileApp.vibrationPatterns.get(1).name);
        assertTrue(PhoneHarness.prefs().getBoolean("pref_grouping", false));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications().getNotificationChannel("Informer").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications().getNotificationChannel("Informer background").getImportance());

        // The next start loads the contacts stored under CONTACTS_PREF.
        PhoneHarness.prefs().edit().putString("CONTACTS_PREF",
                "[{\"name\":\"Zoe\",\"timestamp\":5,\"sound\":\"bell\",\"vibration\":\"Single long\",\"history\":true,\"instant\":false}]").commit();
        ((MobileApp) RuntimeEnvironment.getApplication()).onCreate();
        // Running onCreate again reloads contacts from the JSON under CONTACTS_PREF, so Zoe's
        // sound and instant flag come from the stored fields.
        assertEquals("bell", MobileApp.findContact("Zoe").getSound());
        assertFalse(MobileApp.findContact("Zoe").isInstant());
    }

    @Test
    public void nightSilenceEntersAndLeavesAtItsHours() {
        // Sleep at the current hour and wake one hour later puts now inside the night window; % 24
        // wraps hour 23 to 0. applyNightMode then returns true, sets ALARMS and sets obey_dnd_key.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PhoneHarness.prefs().edit().putBoolean("preference_night_mode", true)
                .putInt("sleepHour", hour).putInt("wakeupHour", (hour + 1) % 24).commit();
        assertTrue(MobileApp.applyNightMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, MobileApp.interruptionFilter);
        assertTrue(PhoneHarness.prefs().getBoolean("obey_dnd_key", false));

        // Moving the window to start next hour leaves now outside it, so the filter goes back to
        // ALL and obey_dnd_key is cleared.
        PhoneHarness.prefs().edit().putInt("sleepHour", (hour + 1) % 24).putInt("wakeupHour", (hour + 2) % 24).commit();
        assertFalse(MobileApp.applyNightMode());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, MobileApp.interruptionFilter);
        assertFalse(PhoneHarness.prefs().getBoolean("obey_dnd_key", true));
    }

    @Test
    public void interruptionFilterChangeIsSentInConfig() {
        PhoneHarness watch = new PhoneHarness();
        NotificationService service = Robolectric.setupService(NotificationService.class);

        // A filter change is sent to the watch in /config and also kept in
        // MobileApp.interruptionFilter.
        service.onInterruptionFilterChanged(NotificationManager.INTERRUPTION_FILTER_PRIORITY);

        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, watch.sent.get("/config").getInt("interruptionFilter"));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, MobileApp.interruptionFilter);
        // The static filter is reset, so later tests start from ALL.
        MobileApp.interruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    @Test
    public void minuteAlarmSendsTheHourlyChimeOncePerHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now one minute past the hour.
        long now = System.currentTimeMillis();
        // The raw offset is 60000 minus now mod 3600000 ms, so local time sits one minute past an
        // hour; for example, now mod 3600000 = 1500000 gives an offset of -1440000 and a local
        // position of 60000 ms into the hour.
        TimeZone.setDefault(new SimpleTimeZone((int) (60_000 - now % 3_600_000), "chime"));
        try {
            PhoneHarness watch = new PhoneHarness();
            PhoneHarness.prefs().edit().putBoolean("pref_chimes", true).putInt("chime_hour", -1)
                    .putString("chimesSound", "cuckoo_cuckoo").commit();
            Robolectric.setupService(NotificationService.class);
            // Starting the service schedules a repeating alarm every 60000 ms; sending its
            // PendingIntent runs one tick, and idling the main looper runs work that tick posted.
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) PhoneHarness.context()
                    .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(60_000, alarm.getIntervalMs());

            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cuckoo_cuckoo", watch.sent.get("/chime").getString("chimesSound"));

            // After the map is cleared, a second tick in the same hour puts nothing on /chime.
            watch.sent.clear();
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(watch.sent.get("/chime"));
        } finally {
            // The default zone is restored even if an assertion fails, so later tests run in the
            // normal zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void serviceRunsInForegroundAndPostsThePremiumNoticeWhileUnsubscribed() {
        NotificationService service = Robolectric.setupService(NotificationService.class);

        // The service runs in the foreground with a notification on the background channel under
        // MobileApp.defaultNotificationId.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Informer background", ongoing.getChannelId());
        assertEquals(MobileApp.defaultNotificationId, shadowOf(service).getLastForegroundNotificationId());
        // While subscribed is false, the service also posts notification 3 on "Informer", and its
        // content intent opens BottomNaviPrefActivity.
        Notification notice = shadowOf(notifications()).getNotification("Informer", 3);
        assertNotNull(notice);
        assertEquals(BottomNaviPrefActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // After all notifications are cancelled and subscribed is set, a fresh service start posts
        // no notice.
        notifications().cancelAll();
        PhoneHarness.prefs().edit().putBoolean("subscribed", true).commit();
        Robolectric.setupService(NotificationService.class);
        assertNull(shadowOf(notifications()).getNotification("Informer", 3));
    }
}

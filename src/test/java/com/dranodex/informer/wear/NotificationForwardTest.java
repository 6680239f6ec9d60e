/*
 * Feeds StatusBarNotifications built by PhoneHarness into a NotificationService started by
 * Robolectric, or straight into a Dispatcher, and reads what the phone put for the watch from the
 * harness's sent map. setUp creates the harness before the service so that every put is caught,
 * marks the Messages package as enabled through a true pref under its package name, and grants
 * storage read permission. Each test then posts or removes notifications and checks the /informer
 * or /remove fields, MobileApp.historyById, MobileApp.incomingCall or a counter pref.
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
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;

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

import model.Contact;
import model.NotificationHistory;

/**
 * Notifications posted on the phone reach the watch on /informer through NotificationService,
 * NotificationDispatcher and PhonePresenter; removals go out on /remove.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class NotificationForwardTest {

    /**
     * Package used as the enabled app; setUp stores it as a pref key with true, and notifications
     * from packages without that pref are dropped.
     */
    private static final String MESSAGES = "com.google.android.apps.messaging";

    private PhoneHarness watch;
    private NotificationService service;

    @Before
    public void setUp() {
        watch = new PhoneHarness();
        PhoneHarness.prefs().edit().putBoolean(MESSAGES, true).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        service = Robolectric.setupService(NotificationService.class);
    }

    @Test
    public void enabledAppsNotificationIsForwardedWithItsReplyAction() {
        // The forwarded item carries sender, message, app label, package name, icon bytes, the
        // first reply phrase from resources, sound "knock" and subscribed false.
        service.onNotificationPosted(PhoneHarness.posted(MESSAGES, 1,
                PhoneHarness.message("Alice", "Dinner at eight?", PhoneHarness.broadcast("reply"))));

        DataMap item = watch.sent.get("/informer");
        assertNotNull(item);
        assertEquals("Alice", item.getString("sender"));
        assertEquals("Dinner at eight?", item.getString("message"));
        assertEquals("Messages", item.getString("appname"));
        assertEquals(MESSAGES, item.getString("packagename"));
        assertNotNull(item.getByteArray("icon"));
        assertEquals(PhoneHarness.context().getString(R.string.reply_phrase_1), item.getString("reply_phrase_pref_1"));
        assertEquals("knock", item.getString("sound"));
        assertFalse(item.getBoolean("subscribed"));
        // The item's timestamp is the key into MobileApp.historyById, whose entry keeps the Reply
        // action with its "reply_text" remote input.
        NotificationHistory history = MobileApp.historyById.get(item.getLong("timestamp"));
        assertEquals("Alice", history.getSender());
        assertEquals("reply_text", history.getReplyAction().getRemoteInputs()[0].getResultKey());
    }

    @Test
    public void notificationsOfDisabledAppsAndOfHistoryDisabledContactsAreNotForwarded() {
        // A package with no true pref is not forwarded.
        service.onNotificationPosted(PhoneHarness.posted("com.example.disabled", 2,
                PhoneHarness.message("Bob", "Not for the watch", null)));
        assertNull(watch.sent.get("/informer"));

        Contact muted = new Contact("Carol", true, true);
        // An enabled app's notification is still dropped when its sender is a stored contact with
        // history turned off.
        muted.setHistoryEnabled(false);
        MobileApp.contacts.add(muted);
        service.onNotificationPosted(PhoneHarness.posted(MESSAGES, 3,
                PhoneHarness.message("Carol", "Muted sender", PhoneHarness.broadcast("reply"))));
        assertNull(watch.sent.get("/informer"));
    }

    @Test
    public void removedNotificationPutsRemove() {
        // Installing the package with the label "Messages" gives the removal its app name; /remove
        // carries that name and a positive timestamp.
        PackageInfo info = new PackageInfo();
        info.packageName = MESSAGES;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MESSAGES;
        info.applicationInfo.nonLocalizedLabel = "Messages";
        shadowOf(PhoneHarness.context().getPackageManager()).installPackage(info);

        service.onNotificationRemoved(PhoneHarness.posted(MESSAGES, 4, PhoneHarness.message("Dan", "Gone", null)));

        DataMap item = watch.sent.get("/remove");
        assertNotNull(item);
        assertEquals("Messages", item.getString("appname"));
        assertTrue(item.getLong("timestamp") > 0);
    }

    @Test
    public void dispatcherForwardsAnAppWhoseIconIsAdaptive() {
        PackageInfo info = new PackageInfo();
        info.packageName = MESSAGES;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MESSAGES;
        // The package's icon id 1 resolves to an AdaptiveIconDrawable, and the per-app counter
        // pref reaching 1 shows the dispatch went through.
        info.applicationInfo.icon = 1;
        shadowOf(PhoneHarness.context().getPackageManager()).installPackage(info);
        shadowOf(PhoneHarness.context().getPackageManager()).addDrawableResolution(MESSAGES, 1,
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));

        new Dispatcher(PhoneHarness.context()).dispatch(PhoneHarness.posted(MESSAGES, 6, PhoneHarness.message("Eve", "Hello", null)));

        assertEquals(1, PhoneHarness.prefs().getInt(MESSAGES + "_counter", 0));
    }

    @Test
    public void dialerCallIsIdentifiedThenForwardedWhenItsNotificationGoesAway() {
        String dialer = "com.android.dialer";
        // Both postings share one id, first titled with the number and then with the name; nothing
        // is forwarded while the call notification is up.
        service.onNotificationPosted(PhoneHarness.posted(dialer, 6, PhoneHarness.message("+1 555 0100", "Incoming call", null)));
        service.onNotificationPosted(PhoneHarness.posted(dialer, 6, PhoneHarness.message("Frida", "Incoming call", null)));
        assertNull(watch.sent.get("/informer"));

        // Only the removal forwards one /informer item, with the later name as sender and the
        // earlier number appended to the text, and the incoming call stops pending.
        service.onNotificationRemoved(PhoneHarness.posted(dialer, 6, PhoneHarness.message("Frida", "Incoming call", null)));

        DataMap item = watch.sent.get("/informer");
        assertEquals("Frida", item.getString("sender"));
        assertEquals("Incoming call +1 555 0100", item.getString("message"));
        assertFalse(MobileApp.incomingCall.isPending());
    }

    @Test
    public void voiceMessageLinkIsDownloadedFromCloudStorageAndAttached() throws Exception {
        byte[] voice = {1, 2, 3, 4};
        File recorded = new File(PhoneHarness.context().getCacheDir(), "recorded.ogg");
        Files.write(recorded.toPath(), voice);
        // The recorded file is uploaded under the name 4711.ogg, the same name the later message
        // link ends with.
        MobileApp.analyticsHelper.uploadFile(android.net.Uri.fromFile(recorded), "4711.ogg");

        service.onNotificationPosted(PhoneHarness.posted(MESSAGES, 5,
                PhoneHarness.message("Erin", "https://voice-bucket.example/public/4711.ogg", PhoneHarness.broadcast("reply"))));

        DataMap item = watch.sent.get("/informer");
        // The link is replaced by a voice message label with the file name, extension "ogg" is
        // set, and the downloaded bytes are attached as the "audio" asset.
        assertEquals("\uD83C\uDF99\uFE0F Voice message 4711.ogg", item.getString("message"));
        assertEquals("ogg", item.getString("extension"));
        assertArrayEquals(voice, PhoneHarness.bytes(item.getAsset("audio")));
    }
}

/*
 * Drives the phone's bottom-navigation screen under Robolectric by opening each tab and clicking
 * rows and preferences. It also opens and recreates dialogs, then follows the resulting settings
 * over the Wearable data layer to a simulated watch. Helpers start a fresh activity with
 * MobileApp.contacts emptied, switch tabs and force the list to lay out, and post messages through
 * NotificationService via PhoneHarness. Because MobileApp's static lists survive between tests,
 * each test sets up the state it relies on instead of assuming defaults.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.wear.dialog.ContactsIntroDialog;
import app.wear.dialog.VibrationPatternDialog;
import model.Contact;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneUiTabsTest {

    /**
     * Tests go through this helper so the chats tab shows only contacts the test adds after
     * start() and before opening that tab.
     */
    private BottomNaviPrefActivity start() {
        // statics outlive a test's application in Robolectric; a fresh process starts with none
        MobileApp.contacts.clear();
        BottomNaviPrefActivity activity = Robolectric.buildActivity(BottomNaviPrefActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs everything queued on the main looper, including fragment transactions and dialog shows
     * triggered by clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting the item swaps the fragment in contentContainer, and idling commits it. The
     * explicit exact measure and layout then make the RecyclerView create its row views right
     * away, so getChildAt can return them.
     */
    private RecyclerView openTab(BottomNaviPrefActivity activity, int itemId) {
        activity.bottomNavigation.setSelectedItemId(itemId);
        idle();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void eachTabShowsItsList() {
        BottomNaviPrefActivity activity = start();
        MobileApp.contacts.add(new Contact("Alice", false, false));
        RecyclerView apps = openTab(activity, R.id.menu_apps_id);
        // The adapter lists exactly MobileApp.apps, and row 0 shows the first app's title.
        assertEquals(MobileApp.apps.size(), apps.getAdapter().getItemCount());
        assertEquals(MobileApp.apps.get(0).getTitle(), ((TextView) apps.getChildAt(0).findViewById(R.id.title_textview_id)).getText().toString());
        RecyclerView chats = openTab(activity, R.id.menu_chats_id);
        // The contact was added after start() but before the tab opened, so the chats list picks
        // it up.
        assertEquals("Alice", ((TextView) chats.getChildAt(0).findViewById(R.id.title_textview_id)).getText().toString());
        // not subscribed: the contacts intro opens over the list
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.intro_to_contacts_title)) instanceof ContactsIntroDialog);
        // The settings tab is not a list fragment, so it is checked by type instead of through
        // openTab.
        activity.bottomNavigation.setSelectedItemId(R.id.menu_settings_id);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof app.settings2.SettingsFragment2);
    }

    @Test
    public void anAppSwitchTurnsItsForwardingOnAndItsVibrationIsPreviewedAndSaved() {
        // commit() writes synchronously, so the subscribed flag is in place before the activity
        // starts and the row switch acts; the unsubscribed test shows nothing is saved without it.
        PreferenceManager.getDefaultSharedPreferences(MobileApp.appContext).edit().putBoolean("subscribed", true).commit();
        final Map<String, DataMap> sent = new HashMap<>();
        // Records the last DataMap put on the data layer for each path, so the test can read what
        // the phone sent, here the /vibrate preview.
        Wearable.getDataClient(MobileApp.appContext).addListener(events -> {
            for (DataEvent event : events) {
                sent.put(event.getDataItem().getUri().getPath(), DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
            }
        });
        BottomNaviPrefActivity activity = start();
        RecyclerView apps = openTab(activity, R.id.menu_apps_id);
        // The list was laid out from the top with no scroll, so the view at index 1 belongs to
        // MobileApp.apps.get(1).
        View row = apps.getChildAt(1);
        String packageName = MobileApp.apps.get(1).getPackageName();

        // Turning the switch on saves true under the app's package name in MobileApp.preferences.
        row.findViewById(R.id.history_switch_id).performClick();
        assertTrue(MobileApp.preferences.getBoolean(packageName, false));

        // The vibration label opens the pattern dialog under the tag VibrationPatternsDialog;
        // idling lets the fragment show before it is looked up.
        row.findViewById(R.id.vibration_textview_id).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VibrationPatternsDialog");
        RadioGroup group = dialog.getDialog().findViewById(R.id.radio_group_id);
        // The last radio button is chosen; its tag holds the PatternOption whose pattern and name
        // the later assertions compare.
        RadioButton last = (RadioButton) group.getChildAt(group.getChildCount() - 1);
        last.performClick();
        VibrationPatternDialog.PatternOption option = (VibrationPatternDialog.PatternOption) last.getTag();
        // Clicking a pattern sends it to /vibrate at once as a preview, before the dialog is
        // confirmed.
        assertArrayEquals(option.pattern, sent.get("/vibrate").getLongArray("vibration_pattern"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pattern's name is expected on the app entry only after the positive button is
        // pressed and the dismissal has run.
        idle();
        assertEquals(option.name, MobileApp.apps.get(1).getVibration());
    }

    @Test
    public void aRowsSoundAndVibrationDialogsCloseWhenTheScreenIsRecreated() {
        // Contacts are cleared by hand because this test needs the ActivityController for
        // recreate(), which start() does not return.
        MobileApp.contacts.clear();
        ActivityController<BottomNaviPrefActivity> controller = Robolectric.buildActivity(BottomNaviPrefActivity.class).setup();
        View row = openTab(controller.get(), R.id.menu_apps_id).getChildAt(1);
        row.findViewById(R.id.sound_textview_id).performClick();
        row.findViewById(R.id.vibration_textview_id).performClick();
        idle();
        // Both dialogs are open on row 1 when the activity is recreated; the test expects neither
        // tag in the new fragment manager, so these dialogs must not be restored.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("SoundSelectorDialog"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("VibrationPatternsDialog"));
    }

    @Test
    public void aRowReboundToAnAppWithoutAPackageNoLongerShowsTheOldPackage() {
        // Binding one holder first to an app with a package and then to one without checks that
        // onBindViewHolder clears the package text instead of leaving the old value on the reused
        // view.
        Contact chat = new Contact("Chat", true, false);
        chat.setPackageName("com.whatsapp");
        AppListAdapter adapter = new AppListAdapter(Arrays.asList(chat, new Contact("Notes", true, false)), false);
        // start() serves only as a Context for the parent FrameLayout, and 0 is passed as the view
        // type.
        AppListAdapter.AppViewHolder row = adapter.onCreateViewHolder(new FrameLayout(start()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.packageText.getText().toString());
    }

    @Test
    public void anUnsubscribedUsersAppSwitchSavesNothing() {
        BottomNaviPrefActivity activity = start();
        RecyclerView apps = openTab(activity, R.id.menu_apps_id);
        // Without the subscribed flag the switch click leaves no key at all for the package, not
        // even false.
        apps.getChildAt(1).findViewById(R.id.history_switch_id).performClick();
        assertFalse(MobileApp.preferences.contains(MobileApp.apps.get(1).getPackageName()));
    }

    @Test
    public void aRemovedContactCanBeUndone() {
        BottomNaviPrefActivity activity = start();
        MobileApp.contacts.add(new Contact("Bob", false, false));
        RecyclerView chats = openTab(activity, R.id.menu_chats_id);
        ((ContactAdapter) chats.getAdapter()).removeRule(0);
        idle();
        assertEquals(0, MobileApp.contacts.size());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("Bob", MobileApp.contacts.get(0).getTitle());
    }

    /**
     * The settings tab is the screen shown at start, so the fragment in contentContainer is read
     * as a PreferenceFragmentCompat.
     */
    private static PreferenceFragmentCompat settings(BottomNaviPrefActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /**
     * Each post first turns on the messaging package's flag in preferences, keyed by package name
     * like the apps tab switch. It then sets up a fresh NotificationService for the harness to
     * post to.
     */
    private static void postMessage(PhoneHarness watch, int id, String text) {
        PhoneHarness.prefs().edit().putBoolean("com.google.android.apps.messaging", true).apply();
        watch.post(Robolectric.setupService(NotificationService.class), PhoneHarness.posted(
                "com.google.android.apps.messaging", id, PhoneHarness.message("Bob", text, null)));
    }

    @Test
    public void themeAndGroupingSwitchedOffGiveTheWatchTheLightSkinAndOneRowPerCard() {
        // The watch's static card lists are emptied so the later count covers only cards created
        // in this test.
        InformerApp.elements.clear();
        InformerApp.groupedElements.clear();
        PhoneHarness watch = new PhoneHarness();
        BottomNaviPrefActivity activity = start();
        // Each click toggles a preference that starts on; the test then expects both to arrive as
        // false on the watch.
        settings(activity).findPreference("pref_dark_theme_key").performClick();
        settings(activity).findPreference("pref_grouping").performClick();
        // WearOSListenerService answers /inventory with the /config item checked below.
        Robolectric.setupService(WearOSListenerService.class);
        // the data layer's services are static: this watch end is destroyed once it has its items
        ServiceController<WatchUpdateService> watchEnd = Robolectric.buildService(WatchUpdateService.class).create();

        // An empty inventory request is enough for the phone to send /config.
        watch.request("/inventory", new DataMap());
        idle();
        assertFalse(watch.sent.get("/config").getBoolean("pref_dark_theme_key"));
        postMessage(watch, 1, "First");
        postMessage(watch, 2, "Second");
        // The grouping flag travels in each /informer item, not in /config.
        assertFalse(watch.sent.get("/informer").getBoolean("pref_grouping"));
        watchEnd.destroy();

        // The watch's MainActivity is expected to render with the light background and one list
        // row per stored card.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // 0xFFFFFFFF is opaque white in ARGB, the light skin.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) root.getBackground()).getColor());
        RecyclerView list = main.findViewById(R.id.wearable_list);
        // The two posted messages must be present as cards, and with grouping off the adapter has
        // exactly one row per element.
        assertTrue(InformerApp.elements.size() >= 2);
        assertEquals(InformerApp.elements.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void aReplyPhraseConfirmedWithTheKeyboardsDoneKeyGoesOutWithTheNextCard() {
        PhoneHarness watch = new PhoneHarness();
        BottomNaviPrefActivity activity = start();
        // The reply phrase preference opens a dialog fragment tagged with its own key.
        settings(activity).findPreference("reply_phrase_pref_2").performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("reply_phrase_pref_2");
        EditText field = dialog.getDialog().findViewById(R.id.item_name);
        field.setText("Call you back");
        // Only IME_ACTION_DONE is sent to the field, with no button pressed; the test expects that
        // action alone to save the phrase.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals("Call you back", PhoneHarness.prefs().getString("reply_phrase_pref_2", null));
        // The phrase is not pushed on its own: the saved value goes out inside the next /informer
        // item sent for a new message.
        postMessage(watch, 3, "Ring me");
        assertEquals("Call you back", watch.sent.get("/informer").getString("reply_phrase_pref_2"));
    }
}

/*
 * Drives the settings tab of BottomNaviPrefActivity under Robolectric. Each test clicks an entry,
 * works the dialog's views and buttons, then checks the default shared preferences, the summaries
 * and the data items sent through the Wearable data client. The main looper is idled after each
 * click, so fragment transactions, dialog display and listener callbacks finish before the
 * assertions. One test recreates the activity to show that open dialogs still deliver their
 * choices afterwards.
 */
package app.settings2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dranodex.informer.wear.BottomNaviPrefActivity;
import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import app.wear.dialog.VibrationPatternDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class SettingsDialogsTest {

    private ActivityController<BottomNaviPrefActivity> controller;
    private BottomNaviPrefActivity activity;
    private SettingsFragment2 settings;
    private SharedPreferences prefs;
    private final Map<String, DataMap> sent = new HashMap<>();

    @Before
    public void startOnSettings() {
        // MobileApp.contacts is static and shared between tests, so it is emptied before the
        // activity builds its tabs.
        MobileApp.contacts.clear();
        controller = Robolectric.buildActivity(BottomNaviPrefActivity.class).setup();
        activity = controller.get();
        idle();
        // Assumes the activity opens on the settings tab inside contentContainer.
        settings = (SettingsFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Keeps only the latest DataMap per path, so after the chime pick /sound holds the chime,
        // not the earlier call sound.
        Wearable.getDataClient(activity).addListener(events -> {
            for (DataEvent event : events) {
                sent.put(event.getDataItem().getUri().getPath(), DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This lookup works because addEntry shows each dialog with its preference key as the fragment
     * tag.
     */
    private AlertDialog open(String key) {
        settings.findPreference(key).performClick();
        idle();
        return shown(key);
    }

    private AlertDialog shown(String key) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(key)).getDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * The radio buttons' tags carry the value the dialog sends and saves: a sound name, or a
     * PatternOption for vibration.
     */
    private static RadioButton pick(AlertDialog dialog, int index) {
        RadioGroup group = dialog.findViewById(R.id.radio_group_id);
        RadioButton button = (RadioButton) group.getChildAt(index);
        button.performClick();
        return button;
    }

    @Test
    public void soundChimeAndVibrationChoicesArePreviewedOnTheWatchAndSaved() {
        AlertDialog sound = open("callSound");
        assertEquals("amelie", pick(sound, 1).getTag());
        // A pick alone already sends the sound to the watch for a preview. Only the positive
        // button stores it.
        assertEquals("amelie", sent.get("/sound").getString("sound"));
        press(sound, DialogInterface.BUTTON_POSITIVE);
        assertEquals("amelie", prefs.getString("callSound", null));

        AlertDialog chime = open("chimesSound");
        String chimeName = (String) pick(chime, 2).getTag();
        assertEquals(chimeName, sent.get("/sound").getString("sound"));
        press(chime, DialogInterface.BUTTON_POSITIVE);
        assertEquals(chimeName, prefs.getString("chimesSound", null));

        AlertDialog vibration = open("vibration_pattern");
        VibrationPatternDialog.PatternOption option = (VibrationPatternDialog.PatternOption) pick(vibration, 2).getTag();
        // The watch gets the full timing array, while the preferences and the summary keep only
        // the pattern's name.
        assertArrayEquals(option.pattern, sent.get("/vibrate").getLongArray("vibration_pattern"));
        press(vibration, DialogInterface.BUTTON_POSITIVE);
        assertEquals(option.name, prefs.getString("vibration_pattern", null));
        assertEquals(option.name, settings.findPreference("vibration_pattern").getSummary());
    }

    @Test
    public void choicesMadeBeforeARotationAreSavedAfterIt() {
        // All three dialogs are left open without pressing OK, so the saves checked below can only
        // come from the recreated dialogs.
        String sound = (String) pick(open("callSound"), 1).getTag();
        String chime = (String) pick(open("chimesSound"), 2).getTag();
        VibrationPatternDialog.PatternOption option = (VibrationPatternDialog.PatternOption) pick(open("vibration_pattern"), 3).getTag();
        controller.recreate();
        idle();
        // The old activity is gone, so shown() must search the new fragment manager.
        activity = controller.get();
        // The restored dialogs reach the new SettingsFragment2 through their target fragment,
        // which is why OK still saves.
        press(shown("callSound"), DialogInterface.BUTTON_POSITIVE);
        press(shown("chimesSound"), DialogInterface.BUTTON_POSITIVE);
        press(shown("vibration_pattern"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(sound, prefs.getString("callSound", null));
        assertEquals(chime, prefs.getString("chimesSound", null));
        assertEquals(option.name, prefs.getString("vibration_pattern", null));
    }

    @Test
    public void eachEntryOpensItsDialogWhichSavesWhatItSaves() {
        // Pressing OK on untouched dialogs stores their defaults: auto close on with 10 seconds,
        // and sizes of 14 and 72.
        press(open("pref_autoclose"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("pref_autoclose", false));
        assertEquals(10, prefs.getInt("autoclose_timeout", 0));

        press(open("pref_delay"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("pref_delay", false));

        press(open("font_size"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(14, prefs.getInt("font_size", 0));
        assertEquals(72, prefs.getInt("button_size", 0));

        AlertDialog name = open("reply_phrase_pref_3");
        ((EditText) name.findViewById(R.id.item_name)).setText("Later");
        press(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Later", prefs.getString("reply_phrase_pref_3", null));

        AlertDialog dictation = open("tap_to_dictate");
        ((RadioButton) dictation.findViewById(R.id.tap_to_dictate_id)).setChecked(true);
        press(dictation, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("tap_to_dictate", false));
        // The dictation choice is both stored and pushed to the watch as part of /config.
        assertTrue(sent.get("/config").getBoolean("tap_to_dictate"));

        press(open("auto_play_headset_only"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("auto_play_headset_only", false));

        open("dialog_welcome").findViewById(R.id.grant_btn).performClick();
        // The grant button requests storage read permission, checked through the activity's last
        // permission request.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void thePurchaseDialogLeavesTheUserUnsubscribed() {
        open("dialog_premium").findViewById(R.id.upgrade_btn).performClick();
        idle();
        // After the upgrade button the dialog fragment is gone. subscribed stays false, because
        // onPlanSelected only launches billing and logs its answer.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_premium"));
        assertFalse(prefs.getBoolean("subscribed", false));
    }
}

/*
 * Builds the whole settings screen in code. Switches and hour sliders persist booleans and ints
 * under their keys, while entry rows only open a dialog that is created fresh on each click. Each
 * dialog reports back through one of the listener interfaces here, which write the preference
 * manager's shared preferences and then recompute every summary. Every dialog gets this fragment
 * as its target, so its callbacks still land here after recreation. Plan purchases go through the
 * shared MobileApp.billingClient.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import java.util.function.Supplier;

import app.wear.dialog.AutoCloseDialog;
import app.wear.dialog.AutoPlayDialog;
import app.wear.dialog.ChimeSelectorDialog;
import app.wear.dialog.DelayDialog;
import app.wear.dialog.DictationSelectorDialog;
import app.wear.dialog.FontEditorDialog;
import app.wear.dialog.NameEditDialog;
import app.wear.dialog.PremiumPurchaseDialog;
import app.wear.dialog.SoundSelectorDialog;
import app.wear.dialog.VibrationPatternDialog;
import app.wear.dialog.WelcomeDialog;

/**
 * Settings tab: the switches and hours the phone code reads, and one entry per dialog. The
 * dialogs' listeners store what they hand over under the keys the phone code reads.
 */
public class SettingsFragment2 extends PreferenceFragmentCompat implements
        AutoCloseDialog.AutoCloseListener, DelayDialog.DelayListener,
        ChimeSelectorDialog.ChimeSelectionListener, SoundSelectorDialog.SoundSelectionListener,
        VibrationPatternDialog.PatternListener, FontEditorDialog.OnFontChosenListener,
        NameEditDialog.NameListener, PremiumPurchaseDialog.PremiumListener {

    /**
     * Set at the start of onCreatePreferences. The listener callbacks and the click-time lambdas
     * read it, and all of them run only after the screen exists.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        prefs = getPreferenceManager().getSharedPreferences();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        // The screen must be attached before showSummaries, because findPreference searches the
        // attached screen. The order of the add calls below is the order of the rows.
        setPreferenceScreen(screen);

        addSwitch(screen, "ongoing_notification_key", R.string.pref_ongoing_notification_title, true);
        addSwitch(screen, "instant_mode_pref_key", R.string.pref_instant_mode_title, false);
        addSwitch(screen, "pref_dark_theme_key", R.string.pref_dark_theme_title, true);
        addSwitch(screen, "pref_grouping", R.string.pref_grouping_title, true);
        addSwitch(screen, "pref_phone_screen", R.string.pref_phone_screen_title, true);
        addSwitch(screen, "obey_dnd_key", R.string.pref_obey_dnd_title, false);
        addSwitch(screen, "pref_gsm_calls", R.string.pref_gsm_calls_title, false);
        addSwitch(screen, "pref_whatsapp_calls", R.string.pref_whatsapp_calls_title, false);
        addSwitch(screen, "decline_sms_key", R.string.pref_decline_sms_title, false);
        addSwitch(screen, "pref_ringtone", R.string.pref_ringtone_title, false);
        // The lambda reads the stored choice at click time, so the dialog opens on the current
        // value. The fallback phone_ring matches the one in showSummaries.
        addEntry(screen, "callSound", getString(R.string.pref_call_sound_title),
                () -> new SoundSelectorDialog(this, prefs.getString("callSound", "phone_ring")));
        addEntry(screen, "vibration_pattern", getString(R.string.pref_vibration_title),
                () -> new VibrationPatternDialog(this, prefs.getString("vibration_pattern", "Default")));
        addSwitch(screen, "pref_chimes", R.string.pref_chimes_title, false);
        addEntry(screen, "chimesSound", getString(R.string.pref_chimes_sound_title),
                () -> new ChimeSelectorDialog(this, prefs.getString("chimesSound", "casio_chime")));
        addEntry(screen, "pref_autoclose", getString(R.string.pref_autoclose_entry_title), () -> new AutoCloseDialog(this));
        addEntry(screen, "pref_delay", getString(R.string.pref_delay_entry_title), () -> new DelayDialog(this));
        addEntry(screen, "font_size", getString(R.string.pref_font_title), () -> new FontEditorDialog(this, context));
        addSwitch(screen, "pref_replies", R.string.pref_replies_title, true);
        addSwitch(screen, "pref_replies_in_history", R.string.pref_replies_in_history_title, true);
        addSwitch(screen, "pref_voice_replies", R.string.pref_voice_replies_title, false);
        addSwitch(screen, "pref_voice_input_above", R.string.pref_voice_input_above_title, false);
        addEntry(screen, "tap_to_dictate", getString(R.string.pref_dictation_entry_title), DictationSelectorDialog::new);
        addSwitch(screen, "pref_send_typing_events", R.string.pref_send_typing_events_title, false);
        addSwitch(screen, "pref_play_audio", R.string.pref_play_audio_title, false);
        addEntry(screen, "auto_play_headset_only", getString(R.string.pref_auto_play_entry_title), AutoPlayDialog::new);
        addSwitch(screen, "pref_delete_emails_key", R.string.pref_delete_emails_title, false);
        addSwitch(screen, "pref_heart_rate", R.string.pref_heart_rate_title, false);
        addSwitch(screen, "pref_chat_bot_key", R.string.pref_chat_bot_title, false);
        addSwitch(screen, "subscriber_disabled_chat_bot", R.string.pref_subscriber_disabled_chat_bot_title, false);
        addSwitch(screen, "pref_floating_notifications", R.string.pref_floating_notifications_title, false);
        addSwitch(screen, "subscriber_disabled_floating", R.string.pref_subscriber_disabled_floating_title, false);
        addSwitch(screen, "disconnected_pref_key", R.string.pref_disconnected_title, false);
        addSwitch(screen, "preference_night_mode", R.string.pref_night_mode_title, false);
        // Both hours are whole hours from 0 to 23, with defaults of 23 for sleep and 7 for
        // wake-up.
        addHour(screen, "sleepHour", R.string.pref_sleep_hour_title, 23);
        addHour(screen, "wakeupHour", R.string.pref_wakeup_hour_title, 7);
        // Fifteen reply phrase rows, keyed reply_phrase_pref_1 to reply_phrase_pref_15. The loop
        // variable changes, so it is copied into a final index that each lambda can capture.
        for (int i = 1; i <= 15; i++) {
            final int index = i;
            addEntry(screen, "reply_phrase_pref_" + index, getString(R.string.pref_reply_phrase_title, index),
                    () -> new NameEditDialog(replyPhrase(index), index, this));
        }
        // A no-argument constructor reference fits the Supplier, so these dialogs get no listener
        // or starting value.
        addEntry(screen, "dialog_welcome", getString(R.string.pref_welcome_entry_title), WelcomeDialog::new);
        addEntry(screen, "dialog_premium", getString(R.string.pref_premium_entry_title), () -> new PremiumPurchaseDialog(this));
        addSwitch(screen, "debug_mode", R.string.pref_debug_mode_title, false);
        addSwitch(screen, "preview_mode", R.string.pref_preview_mode_title, false);
        // Runs last, because it looks up entries by key and every one of them must already be on
        // the screen.
        showSummaries();
    }

    /**
     * A persisted boolean under key. defaultValue is what the switch shows while nothing is stored
     * under that key.
     */
    private void addSwitch(PreferenceScreen screen, String key, int title, boolean defaultValue) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(screen.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
    }

    /**
     * A persisted int limited to 0 to 23. For example, sleepHour shows 23 until the user moves it.
     */
    private void addHour(PreferenceScreen screen, String key, int title, int defaultValue) {
        SeekBarPreference preference = new SeekBarPreference(screen.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setMin(0);
        preference.setMax(23);
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
    }

    /**
     * The Supplier builds a new dialog on each click. The key is also used as the fragment tag,
     * which lets the dialog be found by findFragmentByTag(key).
     */
    private void addEntry(PreferenceScreen screen, final String key, String title, final Supplier<DialogFragment> dialog) {
        Preference preference = new Preference(screen.getContext());
        preference.setKey(key);
        preference.setTitle(title);
        // Some dialogs store their own values under the entry's key, such as a boolean under
        // pref_autoclose or tap_to_dictate and an int under font_size. The entry itself therefore
        // must write nothing.
        preference.setPersistent(false);
        preference.setOnPreferenceClickListener(clicked -> {
            DialogFragment fragment = dialog.get();
            // A dialog recreated by the framework takes its listener back from its target.
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), key);
            // Returning true marks the click as handled.
            return true;
        });
        screen.addPreference(preference);
    }

    /**
     * Returns the saved phrase, or else the string resource named reply_phrase_<index>, looked up
     * by name. For example, index 3 reads reply_phrase_pref_3 and falls back to R.string
     * reply_phrase_3.
     */
    private String replyPhrase(int index) {
        int id = getResources().getIdentifier("reply_phrase_" + index, "string", getContext().getPackageName());
        return prefs.getString("reply_phrase_pref_" + index, getString(id));
    }

    /**
     * Re-reads every value shown as a summary. Each listener calls it after storing, so the rows
     * always match the preferences.
     */
    private void showSummaries() {
        findPreference("callSound").setSummary(prefs.getString("callSound", "phone_ring"));
        findPreference("vibration_pattern").setSummary(prefs.getString("vibration_pattern", "Default"));
        findPreference("chimesSound").setSummary(prefs.getString("chimesSound", "casio_chime"));
        // Example: with pref_autoclose on and autoclose_timeout 10 the summary reads "10 s". With
        // the switch off it reads "-" whatever timeout is stored.
        findPreference("pref_autoclose").setSummary(prefs.getBoolean("pref_autoclose", false)
                ? prefs.getInt("autoclose_timeout", 10) + " s" : "-");
        findPreference("pref_delay").setSummary(prefs.getBoolean("pref_delay", false)
                ? prefs.getInt("delay", 0) + " s" : "-");
        // With nothing stored this reads "14 / 72": font size, then button size.
        findPreference("font_size").setSummary(prefs.getInt("font_size", 14) + " / " + prefs.getInt("button_size", 72));
        for (int i = 1; i <= 15; i++) {
            findPreference("reply_phrase_pref_" + i).setSummary(replyPhrase(i));
        }
    }

    private void save(String key, String value) {
        // apply updates the in-memory values at once, so showSummaries on the next line already
        // sees the new string.
        prefs.edit().putString(key, value).apply();
        showSummaries();
    }

    /**
     * The dialog has already stored its own values, so only the summary needs refreshing.
     */
    @Override
    public void onAutoCloseChanged() {
        showSummaries();
    }

    @Override
    public void onDelayChanged() {
        showSummaries();
    }

    @Override
    public void onChimeSelected(String sound) {
        save("chimesSound", sound);
    }

    @Override
    public void onSoundSelected(String sound) {
        save("callSound", sound);
    }

    @Override
    public void onPatternSelected(long[] pattern, String patternName) {
        // Only the name is stored. It is what the summary shows and what the dialog receives as
        // its starting choice.
        save("vibration_pattern", patternName);
    }

    @Override
    public void onFontChosen(int fontSize, int buttonSize) {
        // Both sizes go in one edit, so they are saved together.
        prefs.edit().putInt("font_size", fontSize).putInt("button_size", buttonSize).apply();
        showSummaries();
    }

    @Override
    public void onNameSaved(String name, int index) {
        save("reply_phrase_pref_" + index, name);
    }

    /**
     * The chosen plan goes to Play Billing; only its answer can make the user a subscriber.
     */
    @Override
    public void onPlanSelected(String plan) {
        // The shared client is created here when MobileApp has not made one yet.
        if (MobileApp.billingClient == null) {
            MobileApp.billingClient = BillingClient.newBuilder(getContext()).build();
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(plan).setType(BillingClient.SkuType.SUBS).build();
        // The response code is only logged. Nothing here writes subscribed.
        int response = MobileApp.billingClient.launchBillingFlow(getActivity(), params);
        MobileApp.log("Informer/Settings", "billing answered " + response + " for " + plan);
    }

    @Override
    public void onCancel() {
        // Dismissing the plans only leaves a log line.
        MobileApp.log("Informer/Settings", "premium plans dismissed");
    }
}

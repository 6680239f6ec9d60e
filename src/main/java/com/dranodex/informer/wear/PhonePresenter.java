/*
 * Builds the data items that the phone sends to a connected Wear OS device through the Wearable
 * Data Layer. inform sends a notification item on path "/informer", and remove sends a removal
 * item on path "/remove". A notification item is put together from the incoming message Bundle,
 * the default SharedPreferences and MobileApp's app and contact rules. Several flags, such as
 * instant, vibrate and autoclose, are written more than once, and the last write wins, so the
 * order of the steps decides the final value. The constructor fills static fields that both send
 * methods share, so a PhonePresenter must be created before any send.
 */
package com.dranodex.informer.wear;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.wearable.Asset;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import model.Contact;

public class PhonePresenter extends EventChannel {

    /**
     * Static and shared by every instance. Each constructor call overwrites it and the other
     * static fields with clients built from MobileApp.appContext.
     */
    static SharedPreferences prefs;

    private static PowerManager powerManager;
    private static DataClient wearableClient;

    /**
     * The context argument is not used. All three services come from MobileApp.appContext.
     */
    public PhonePresenter(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(MobileApp.appContext);

        powerManager = (PowerManager) MobileApp.appContext.getSystemService(Context.POWER_SERVICE);

        wearableClient = Wearable.getDataClient(MobileApp.appContext);
    }

    @Override
    public void inform(Bundle msgBundle){
        sendNotification(msgBundle);
    }

    @Override
    public void remove(Bundle msgBundle) {
        sendRemoval(msgBundle);
    }

    /**
     * Runs only after a constructor has set wearableClient. Otherwise it only logs, and nothing is
     * sent.
     */
    private static void sendNotification(Bundle msgBundle) {

        if (wearableClient != null) {

            // Every value is written into this one DataMap. A later put with the same key replaces
            // an earlier one, which is how the overrides below take effect.
            PutDataMapRequest msg = PutDataMapRequest.create("/informer").setUrgent();

            // REPLY PHRASES
            msg.getDataMap().putString("reply_phrase_pref_1", prefs.getString("reply_phrase_pref_1", MobileApp.appContext.getString(R.string.reply_phrase_1)));
            msg.getDataMap().putString("reply_phrase_pref_2", prefs.getString("reply_phrase_pref_2", MobileApp.appContext.getString(R.string.reply_phrase_2)));
            msg.getDataMap().putString("reply_phrase_pref_3", prefs.getString("reply_phrase_pref_3", MobileApp.appContext.getString(R.string.reply_phrase_3)));
            msg.getDataMap().putString("reply_phrase_pref_4", prefs.getString("reply_phrase_pref_4", MobileApp.appContext.getString(R.string.reply_phrase_4)));
            msg.getDataMap().putString("reply_phrase_pref_5", prefs.getString("reply_phrase_pref_5", MobileApp.appContext.getString(R.string.reply_phrase_5)));
            msg.getDataMap().putString("reply_phrase_pref_6", prefs.getString("reply_phrase_pref_6", MobileApp.appContext.getString(R.string.reply_phrase_6)));
            msg.getDataMap().putString("reply_phrase_pref_7", prefs.getString("reply_phrase_pref_7", MobileApp.appContext.getString(R.string.reply_phrase_7)));
            msg.getDataMap().putString("reply_phrase_pref_8", prefs.getString("reply_phrase_pref_8", MobileApp.appContext.getString(R.string.reply_phrase_8)));
            msg.getDataMap().putString("reply_phrase_pref_9", prefs.getString("reply_phrase_pref_9", MobileApp.appContext.getString(R.string.reply_phrase_9)));
            msg.getDataMap().putString("reply_phrase_pref_10", prefs.getString("reply_phrase_pref_10", MobileApp.appContext.getString(R.string.reply_phrase_10)));
            msg.getDataMap().putString("reply_phrase_pref_11", prefs.getString("reply_phrase_pref_11", MobileApp.appContext.getString(R.string.reply_phrase_11)));
            msg.getDataMap().putString("reply_phrase_pref_12", prefs.getString("reply_phrase_pref_12", MobileApp.appContext.getString(R.string.reply_phrase_12)));
            msg.getDataMap().putString("reply_phrase_pref_13", prefs.getString("reply_phrase_pref_13", MobileApp.appContext.getString(R.string.reply_phrase_13)));
            msg.getDataMap().putString("reply_phrase_pref_14", prefs.getString("reply_phrase_pref_14", MobileApp.appContext.getString(R.string.reply_phrase_14)));
            msg.getDataMap().putString("reply_phrase_pref_15", prefs.getString("reply_phrase_pref_15", MobileApp.appContext.getString(R.string.reply_phrase_15)));

            // INSTANT MODE
            if (prefs.getBoolean("instant_mode_pref_key", false)) {
                // Instant starts as true only when instant mode is on. A known sender's own
                // instant flag then replaces it, and Obey DND can clear it. If instant mode is
                // off, nothing is written here, although the forced package cases below can still
                // set it.
                msg.getDataMap().putBoolean("instant", true);

                // Check for contacts
                Contact contact = MobileApp.findContact(msgBundle.getString("sender"));
                if (contact != null) {
                    msg.getDataMap().putBoolean("instant", contact.isInstant());
                }

                // If Obey DND turned Instant off if interruption filter is on
                if (prefs.getBoolean("obey_dnd_key", false)) {
                    // Any of the priority, none or alarms interruption filters counts as Do Not
                    // Disturb being active.
                    if (MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE || MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                        msg.getDataMap().putBoolean("instant", false);
                    }
                }
            }

            msg.getDataMap().putLong("timestamp", msgBundle.getLong("timestamp"));
            msg.getDataMap().putString("key", msgBundle.getString("key"));
            msg.getDataMap().putString("appname", msgBundle.getString("appname"));
            // The Bundle's "pack" key is sent under the name "packagename". "pack" must be
            // present, because the package checks further down call equals on it.
            msg.getDataMap().putString("packagename", msgBundle.getString("pack"));
            msg.getDataMap().putString("time", msgBundle.getString("time"));
            msg.getDataMap().putString("sender", msgBundle.getString("sender"));
            msg.getDataMap().putString("message", msgBundle.getString("message"));
            msg.getDataMap().putByteArray("icon", msgBundle.getByteArray("icon"));
            msg.getDataMap().putBoolean("call", msgBundle.getBoolean("call"));

            if (msgBundle.getBoolean("call")) {
                // The ring sound is sent only for calls, with "phone_ring" used when no preference
                // is stored.
                msg.getDataMap().putString("callSound", prefs.getString("callSound", "phone_ring"));
            }

            boolean isSubscriber = prefs.getBoolean("subscribed", false);
            msg.getDataMap().putBoolean("subscribed", isSubscriber);

            // -1 timeout when autoclose is disabled
            int closeTimeout = -1;
            // Subscriber example: autoclose on with timeout 10 sends 10, and autoclose off sends
            // -1.
            if (prefs.getBoolean("pref_autoclose", false)) {
                closeTimeout = prefs.getInt("autoclose_timeout", 10);
            }
            msg.getDataMap().putInt("autoclose", closeTimeout);

            if (!prefs.getBoolean("subscribed", false)) {
                // For non-subscribers this replaces the value above, whatever pref_autoclose says.
                // With no stored timeout, it sends 60.
                msg.getDataMap().putInt("autoclose", prefs.getInt("autoclose_timeout", 60));
            }

            msg.getDataMap().putBoolean("auto_play_headset_only", prefs.getBoolean("auto_play_headset_only", false));

            // Force instant mode if event is from the calendar
            if (msgBundle.getString("pack").equals("com.android.calendar")) {
                // These package overrides run after the instant-mode and DND logic, so calendar
                // and SMS items are always instant unless the phone-screen check near the end
                // clears it. The appname written earlier is also replaced with a fixed label.
                msg.getDataMap().putBoolean("instant", true);
                msg.getDataMap().putString("appname", "Calendar");
            }

            // Force instant mode if event is from the Google Calendar
            if (msgBundle.getString("pack").equals("com.google.android.calendar")) {
                msg.getDataMap().putBoolean("instant", true);
                msg.getDataMap().putString("appname", "Calendar");
            }

            // Force instant mode if event is from the messages
            if (msgBundle.getString("pack").equals("com.android.mms")) {
                msg.getDataMap().putBoolean("instant", true);
                msg.getDataMap().putString("appname", "SMS");
            }

            if (msgBundle.containsKey("image")) {
                // The image is copied only when the Bundle has one, so the watch receives no
                // "image" key otherwise.
                msg.getDataMap().putByteArray("image", msgBundle.getByteArray("image"));
            }

            if (msgBundle.containsKey("audio")) {
                MobileApp.log("Informer/PhonePresenter","Trying to put audio byte array..");
                // Audio goes as an Asset rather than an inline byte array. If this fails, the
                // failure is logged, and the item is still sent without audio or extension.
                try {
                    msg.getDataMap().putAsset("audio", Asset.createFromBytes(msgBundle.getByteArray("audio")));
                    msg.getDataMap().putString("extension", msgBundle.getString("extension"));
                } catch (Exception e) {
                    MobileApp.log("Informer/PhonePresenter","Failed to put audio byte array: " +e.toString());
                }
            }

            // The preference key pref_delete_emails_key is sent under the shorter name
            // pref_delete_emails.
            msg.getDataMap().putBoolean("pref_delete_emails", prefs.getBoolean("pref_delete_emails_key", false));


// Vibration pattern: common setting
            long[] vibrationPattern = new long[]{0,100,120,500};

            // The common pattern is chosen by name from the preference. If no name matches, the
            // built-in array above stays as the fallback.
            String vibrationName = prefs.getString("vibration_pattern", "Default");
            try {
                // The loop has no break, so if two patterns share a name, the last one wins. This
                // applies to the later lookups too.
                for (int i = 0; i < MobileApp.vibrationPatterns.size(); i++) {
                    if (MobileApp.vibrationPatterns.get(i).name.equals(vibrationName)) {
                        vibrationPattern = MobileApp.vibrationPatterns.get(i).pattern;
                    }
                }
            } catch (Exception e) {
                MobileApp.log("Informer/PhonePresenter","Failed to get a common vibrationPattern for " + vibrationName +"! Exception: " + e.toString());
            }

            // App entity check
            String soundName = "knock";
            // soundName starts as "knock", and a matching app entry replaces it unconditionally.
            // App and contact entries must return non-null vibration and sound, since equals is
            // called on them.
            Contact contact = MobileApp.findApp(msgBundle.getString("pack"));
            // An app rule for this package sets the sound and vibration names first, and a contact
            // rule below can then override them. Both rules must return non-null names.
            if (contact != null) {
                MobileApp.log("Informer/PhonePresenter", "Getting sound and vibration for app: " + contact.getTitle());
                vibrationName = contact.getVibration();
                MobileApp.log("Informer/PhonePresenter","getVibration: " + vibrationName);

                soundName = contact.getSound();
                MobileApp.log("Informer/PhonePresenter","getSound: " + soundName);

                // If app has "default" vibration entry taking common
                if (vibrationName.equals("Default")) {
                    // An app set to "Default" falls back to the common vibration preference, so
                    // its pattern matches the one found above.
                    vibrationName = prefs.getString("vibration_pattern", "Default");
                }

                for (int i = 0; i < MobileApp.vibrationPatterns.size(); i++) {
                    if (MobileApp.vibrationPatterns.get(i).name.equals(vibrationName)) {
                        vibrationPattern = MobileApp.vibrationPatterns.get(i).pattern;
                        MobileApp.log("Informer/PhonePresenter","vibrationPattern found for " + vibrationName);
                    }
                }
            }

            // Contact entity check
            contact = MobileApp.findContact(msgBundle.getString("sender"));
            // The contact rule wins only where it is not set to a default. For example, with app
            // sound "chime", a contact sound of "knock" keeps "chime", while a contact sound of
            // "bell" sends "bell". A contact vibration of "Default" keeps the name the app step
            // chose.
            if (contact != null) {
                MobileApp.log("Informer/PhonePresenter","Getting sound and vibration for contact: " + contact.getTitle());

                if (!contact.getSound().equals("knock")) {
                    soundName = contact.getSound();
                    MobileApp.log("Informer/PhonePresenter","Sound title took from contact: " + soundName);
                } else {
                    MobileApp.log("Informer/PhonePresenter","Sound title took from app: " + soundName);
                }

                String useVibration = vibrationName;
                if (!contact.getVibration().equals("Default")) {
                    useVibration = contact.getVibration();
                    MobileApp.log("Informer/PhonePresenter","Vibration took from contact: " + useVibration);
                } else {
                    MobileApp.log("Informer/PhonePresenter","Vibration took from app: " + useVibration);
                }

                for (int i = 0; i < MobileApp.vibrationPatterns.size(); i++) {
                    if (MobileApp.vibrationPatterns.get(i).name.equals(useVibration)) {
                        vibrationPattern = MobileApp.vibrationPatterns.get(i).pattern;
                        MobileApp.log("Informer/PhonePresenter","vibrationPattern found for " + useVibration);
                    }
                }
            }

            MobileApp.log("Informer/PhonePresenter", "\uD83D\uDE9A Sending " + Long.toString(msgBundle.getLong("timestamp")) + " " + msgBundle.getString("appname") + " " + msgBundle.getString("sender") + ":" + msgBundle.getString("message"));

            // The resolved pattern is always sent, even when vibrate is later turned off.
            msg.getDataMap().putLongArray("vibration_pattern", vibrationPattern);
            msg.getDataMap().putBoolean("vibrate", true);

            // If Obey DND turned vibrations off if interruption filter is on
            if (prefs.getBoolean("obey_dnd_key", false)) {
                // The same three interruption filters used for instant also turn vibration off
                // here.
                if (MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE || MobileApp.interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                    msg.getDataMap().putBoolean("vibrate", false);
                }
            }

            msg.getDataMap().putString("sound", soundName);

            msg.getDataMap().putBoolean("pref_voice_input_above", prefs.getBoolean("pref_voice_input_above", false));
            msg.getDataMap().putBoolean("pref_replies_in_history", prefs.getBoolean("pref_replies_in_history", true));

            // These writes happen before the reads below, so the values sent reflect the
            // subscription state.
            SharedPreferences.Editor subscriberEditor = prefs.edit();
            // Non-subscribers have these subscriber features switched off in the stored
            // preferences, not just in the message.
            if (!prefs.getBoolean("subscribed", false)) {
                subscriberEditor.putBoolean("pref_whatsapp_calls", false);
                subscriberEditor.putBoolean("pref_hardware_buttons", false);
                subscriberEditor.putBoolean("pref_autoclose", false);
                subscriberEditor.putBoolean("decline_sms_key", false);
                subscriberEditor.putBoolean("pref_heart_rate", false);
                subscriberEditor.putBoolean("pref_floating_notifications", false);
                subscriberEditor.putBoolean("pref_play_audio", false);
            } else {
                // Subscribers get chat bot and floating notifications switched on unless they
                // turned them off, which is recorded in the separate subscriber_disabled_* flags.
                if (prefs.getBoolean("subscriber_disabled_chat_bot", false)) {
                    subscriberEditor.putBoolean("pref_chat_bot_key", false);
                } else {
                    subscriberEditor.putBoolean("pref_chat_bot_key", true);
                }

                if (prefs.getBoolean("subscriber_disabled_floating", false)) {
                    subscriberEditor.putBoolean("pref_floating_notifications", false);
                } else {
                    subscriberEditor.putBoolean("pref_floating_notifications", true);
                }
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // getBoolean calls that follow already see these values.
            subscriberEditor.apply();

            msg.getDataMap().putBoolean("pref_heart_rate", prefs.getBoolean("pref_heart_rate", false));
            msg.getDataMap().putBoolean("pref_chat_bot_key", prefs.getBoolean("pref_chat_bot_key", false));
            msg.getDataMap().putBoolean("pref_floating_notifications", prefs.getBoolean("pref_floating_notifications", false));
            msg.getDataMap().putBoolean("pref_grouping", prefs.getBoolean("pref_grouping", true));
            msg.getDataMap().putBoolean("pref_replies", prefs.getBoolean("pref_replies", true));
            msg.getDataMap().putBoolean("pref_play_audio", prefs.getBoolean("pref_play_audio", false));
            msg.getDataMap().putBoolean("pref_ringtone", prefs.getBoolean("pref_ringtone", false));
            msg.getDataMap().putBoolean("pref_voice_replies", prefs.getBoolean("pref_voice_replies", false));

            msg.getDataMap().putBoolean("pref_whatsapp_calls", prefs.getBoolean("pref_whatsapp_calls", false));

            // When phone screen check on by user and screen is turned on, instant and vibration are forbidden
            if (!prefs.getBoolean("pref_phone_screen", true) && powerManager.isScreenOn()) {
                // This is the last override, so it also clears the instant flag forced for
                // calendar and SMS. It fires only when pref_phone_screen is stored as false and
                // the screen is on.
                MobileApp.log("Informer/PhonePresenter", "Phone screen is ON. Instant FALSE");
                msg.getDataMap().putBoolean("instant", false);
                msg.getDataMap().putBoolean("vibrate", false);
            }

            PutDataRequest dataRequest = msg.asPutDataRequest();
            dataRequest.setUrgent();
            // The item is sent through a newly fetched DataClient, not the stored field. Only
            // success is handled, and only by logging.
            Wearable.getDataClient(MobileApp.appContext).putDataItem(dataRequest).addOnSuccessListener(new OnSuccessListener<DataItem>() {
                @Override
                public void onSuccess(DataItem dataItem) {
                    Log.d("Informer/PhonePresenter", "onSuccess sending update: " + dataItem);
                }
            });

            Bundle params = new Bundle();
            // The analytics event is logged when the request is issued, before it is known whether
            // it succeeded.
            params.putString("item_name", msgBundle.getString("appname"));
            MobileApp.analytics.logEvent("SENT_NOTIFICATION_TO_WATCH", params);
        } else {
            MobileApp.log("Informer/PhonePresenter","No Google API Client connection");
        }
    }

    private static void sendRemoval(Bundle msgBundle) {
        // A removal carries only the timestamp and appname on path "/remove". Unlike
        // sendNotification, it does not check wearableClient first.
        PutDataMapRequest msg = PutDataMapRequest.create("/remove").setUrgent();

        msg.getDataMap().putLong("timestamp", msgBundle.getLong("timestamp"));
        msg.getDataMap().putString("appname", msgBundle.getString("appname"));

        PutDataRequest dataRequest = msg.asPutDataRequest();
        dataRequest.setUrgent();
        Wearable.getDataClient(MobileApp.appContext).putDataItem(dataRequest).addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d("Informer/PhonePresenter", "onSuccess sending update: " + dataItem);
            }
        });
    }
}

/*
 * Runs on the watch as a Wearable listener service that turns data items and messages from the
 * paired phone into history cards, stored preferences, vibration, sounds and notifications.
 * onDataChanged picks a branch for each changed item by its URI path. Message packets become a
 * DataPacket at the front of InformerApp.elements, then pass battery, ringer and per-packet checks
 * that decide whether to vibrate, ring and open MessageCardActivity on position 0. Other paths
 * test a vibration or sound, apply settings, set font sizes or chime. State is shared through
 * static InformerApp fields and the default SharedPreferences, and all sounds go through ring and
 * its single MediaPlayer. onCreate must run first, because it sets up the preferences,
 * notification manager, vibrator and battery intent that the callbacks use.
 */
package com.dranodex.informer.wear;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * As a WearableListenerService it is started by the platform to receive data item changes,
 * messages and peer disconnects, and these callbacks run off the main thread, which is why
 * onDataChanged may block on Tasks.await. It also implements SensorEventListener so it can keep
 * the latest heart rate value.
 */
public class WatchUpdateService extends WearableListenerService implements SensorEventListener {

    // cache of known connected nodes
    private Map<String, Node> mNodeCache;
    /**
     * Data item paths compared against the exact URI path of each changed item in onDataChanged;
     * an item whose path matches none of them is ignored.
     */
    public static final String CHIME_PATH = "/chime";
    public static final String CONFIG_CHANGE_PATH = "/config";
    public static final String FONT_PATH = "/font";
    private static final String PATH_DATA = "/informer";
    private static final String UPLOAD_AUDIO_PATH = "/upload_audio";
    /**
     * Key prefix for the reply phrases in a /informer or /upload_audio data map, read with the
     * suffixes 1 to 15; for example reply_phrase_pref_1 fills list index 0.
     */
    public static final String REPLY_PHRASE_PREF = "reply_phrase_pref_";
    private static final String SOUND_TEST_PATH = "/sound";
    private static final String VIBRATE_TEST_PATH = "/vibrate";
    public static final String PHRASES_PATH = "/phrases";
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Static, but assigned in onCreate, so showNotification depends on onCreate having run on some
     * instance first.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Used both as the notification channel id and as the group name in showNotification.
     */
    private final static String NOTIFICATION_CHANNEL_ID = "INFORMER";
    private static final String LOGTAG = "Informer/WatchService";
    private Vibrator mVibrator;
    /**
     * The player for the current sound. Each ring call replaces it and the /sound test branch
     * stops it; after playback ends, the completion listener releases the player while this field
     * still points to it.
     */
    private MediaPlayer mRingtone;
    /**
     * Last sticky ACTION_BATTERY_CHANGED intent; the /informer and /chime branches read
     * EXTRA_STATUS from it.
     */
    private Intent mBatteryStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOGTAG, "onCreate");
        mContext = getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNodeCache = new HashMap<>();

        // The theme flag defaults to dark when it was never stored; the /config path later updates
        // both this static and the stored preference.
        InformerApp.dark = mPreferences.getBoolean("pref_dark_theme_key", true);

        try {
            // The version name is cached in shared app state; if the lookup fails, only the stack
            // trace is printed and the previous value stays.
            InformerApp.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // With a null receiver this only returns the current sticky battery intent. The checks in
        // onDataChanged read the status from this intent, which onDataChanged takes again on each
        // call, so plugging in or unplugging the watch counts. onPeerDisconnected registers again
        // to get its own status.
        mBatteryStatus = registerReceiver(
                null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Taken again at the start of every batch, so the charging checks below see the current
        // status rather than the one taken in onCreate.
        mBatteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Freezing copies each event, so it stays usable apart from the buffer, which the platform
        // releases once this callback returns.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEventBuffer)) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
            // The request is built only to read the item's DataMap; nothing is put back into the
            // data layer.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);

            String path = event.getDataItem().getUri().getPath();
            Log.d(LOGTAG, "onDataChanged PATH: " + path);

            // Deleted items fail this type test and are skipped whatever their path.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Both paths carry a full message packet; the only difference is that
                // /upload_audio ends by sending a receipt to the phone.
                if (PATH_DATA.equals(path) || UPLOAD_AUDIO_PATH.equals(path)) {

                    // Populate all phrases
                    if (InformerApp.phrases.size() == 0) {
                        // The first packet fills the list: i runs from 1 to 15, so the keys
                        // reply_phrase_pref_1 to reply_phrase_pref_15 land at indexes 0 to 14, and
                        // a missing key adds null.
                        for (int i = 1; i < 16; i++) {
                            InformerApp.phrases.add(putDataMapRequest.getDataMap().getString(REPLY_PHRASE_PREF + Integer.toString(i)));
                        }
                    } else if (PATH_DATA.equals(path)) {
                        // Overwrites indexes 0..14 in place, only from /informer items (the
                        // uploader's /upload_audio items carry no phrases). This relies on the
                        // first branch having already added all 15 entries.
                        for (int i = 1; i < 16; i++) {
                            // Update an existing phrase
                            InformerApp.phrases.set(i-1, putDataMapRequest.getDataMap().getString(REPLY_PHRASE_PREF + Integer.toString(i)));
                        }
                    }

                    // DataMap.getLong gives 0 when the key is absent, and 0 then fails the
                    // timestamp part of the instant-card test further down.
                    Long timestamp = putDataMapRequest.getDataMap().getLong("timestamp");
                    String key = putDataMapRequest.getDataMap().getString("key");
                    String appname = putDataMapRequest.getDataMap().getString("appname");
                    String packagename = putDataMapRequest.getDataMap().getString("packagename");
                    String time = putDataMapRequest.getDataMap().getString("time");
                    String sender = putDataMapRequest.getDataMap().getString("sender");
                    String message = putDataMapRequest.getDataMap().getString("message");
                    // subscribed is overwritten by every message packet, becomes false when the
                    // key is missing, and is stored again with the last message below.
                    InformerApp.subscribed = putDataMapRequest.getDataMap().getBoolean("subscribed");
                    boolean call = putDataMapRequest.getDataMap().getBoolean("call");
                    // The icon stays null when the packet has none; DataPacket receives it as is.
                    byte[] icon = putDataMapRequest.getDataMap().getByteArray("icon");

                    // Create the card, but do not display it yet
                    DataPacket dataPacket = new DataPacket(timestamp, key, appname, time, sender, message, icon);

                    // Set to an empty string when absent, so that the package comparison further
                    // down can call equals on it.
                    if (packagename != null) {
                        dataPacket.packageName = packagename;
                    } else {
                        dataPacket.packageName = "";
                    }

                    if (putDataMapRequest.getDataMap().containsKey("image")) {
                        dataPacket.image = putDataMapRequest.getDataMap().getByteArray("image");
                    }

                    // Audio arrives as an Asset. Tasks.await blocks this thread until the file
                    // descriptor is ready; on failure the stream stays null, the packet keeps no
                    // audio, and it is still added to the history below.
                    if (putDataMapRequest.getDataMap().containsKey("audio")) {
                        Log.d(LOGTAG, "🔊 containsKey audio TRUE");
                        Asset asset = putDataMapRequest.getDataMap().getAsset("audio");
                        InputStream assetInputStream = null;

                        try {
                            assetInputStream = Tasks.await(
                                    Wearable.getDataClient(mContext).getFdForAsset(asset))
                                    .getInputStream();

                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (assetInputStream != null) {
                            try {
                                Log.d(LOGTAG, "getBytesFromInputStream");
                                // Got audio byte array, now set audio & extension
                                dataPacket.audio = FileUtils.getBytesFromInputStream(assetInputStream);
                                // The extension is stored only after the bytes were read, so a
                                // packet with audio always has both.
                                dataPacket.extension = putDataMapRequest.getDataMap().getString("extension");

                            } catch (Exception e) {
                                Log.e(LOGTAG, "⚠️ Failed to getBytesFromInputStream: " + e.toString());
                            }
                        } else {
                            Log.e(LOGTAG, "⚠️ assetInputStream is NULL");
                        }
                    } else {
                        Log.d(LOGTAG, "containsKey audio FALSE");
                    }

                    // Optional settings are stored only when their key is present, so a packet
                    // without them keeps the watch's earlier values. apply updates the in-memory
                    // preferences at once, so the log line already reads the new value.
                    if (putDataMapRequest.getDataMap().containsKey("auto_play_headset_only")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("auto_play_headset_only", putDataMapRequest.getDataMap().getBoolean("auto_play_headset_only"));
                        editor.apply();
                        Log.d(LOGTAG, "auto_play_headset_only " + Boolean.toString(mPreferences.getBoolean("auto_play_headset_only", false)));
                    }

                    // These three are read whether or not their keys exist, default to false, and
                    // are stored together with the last message below.
                    boolean chatbot = putDataMapRequest.getDataMap().getBoolean("pref_chat_bot_key");
                    boolean inputAbove = putDataMapRequest.getDataMap().getBoolean("pref_voice_input_above");
                    boolean heartRate = putDataMapRequest.getDataMap().getBoolean("pref_heart_rate");

                    if (putDataMapRequest.getDataMap().containsKey("pref_grouping")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_grouping", putDataMapRequest.getDataMap().getBoolean("pref_grouping"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_grouping " + Boolean.toString(mPreferences.getBoolean("pref_grouping", false)));
                    }

                    // ringtone starts false and is set only from pref_ringtone; the vibrate,
                    // battery and ringer checks below can clear it again.
                    boolean ringtone = false;
                    if (putDataMapRequest.getDataMap().containsKey("pref_ringtone")) {
                        ringtone = putDataMapRequest.getDataMap().getBoolean("pref_ringtone");
                        SharedPreferences.Editor edit = mPreferences.edit();
                        edit.putBoolean("pref_ringtone", ringtone);
                        edit.apply();
                        Log.d(LOGTAG, "pref_ringtone " + Boolean.toString(ringtone));
                    }

                    // instant is false unless the packet sends it; a call packet sets it to true
                    // further down.
                    boolean instant = false;
                    if (putDataMapRequest.getDataMap().containsKey("instant")) {
                        instant = putDataMapRequest.getDataMap().getBoolean("instant");
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_replies")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_replies", putDataMapRequest.getDataMap().getBoolean("pref_replies"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_replies " + Boolean.toString(mPreferences.getBoolean("pref_replies", true)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_voice_replies")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_voice_replies", putDataMapRequest.getDataMap().getBoolean("pref_voice_replies"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_voice_replies " + Boolean.toString(mPreferences.getBoolean("pref_voice_replies", false)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_replies_in_history")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_replies_in_history", putDataMapRequest.getDataMap().getBoolean("pref_replies_in_history"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_replies_in_history " + Boolean.toString(mPreferences.getBoolean("pref_replies_in_history", false)));
                    }

                    // autoclose stays -1 when absent, and that -1 is stored as well.
                    int autoclose = -1;
                    if (putDataMapRequest.getDataMap().containsKey("autoclose")) {
                        autoclose = putDataMapRequest.getDataMap().getInt("autoclose");
                    }

                    // Do not add a repeated incoming call card from the same sender
                    String incomingCall = getApplicationContext().getString(R.string.incoming_audio_call);
                    // New cards go to index 0, so the history is newest first and position 0 in
                    // the card intent is this packet. A repeated call card is dropped only when
                    // the newest card is also a call card and the stored last_sender names this
                    // sender; two call packets in a row from one sender therefore leave one card.
                    if (InformerApp.elements.size() == 0) {
                        InformerApp.elements.add(0, dataPacket);
                    } else if (!message.contains(incomingCall)) {
                        InformerApp.elements.add(0, dataPacket);
                    } else {
                        Log.d(LOGTAG, "Message equals incoming_audio_call: " + incomingCall);

                        // last_sender is read before the editor below overwrites it, so it still
                        // holds the previous packet's sender.
                        if (InformerApp.elements.get(0).message.contains(incomingCall)
                                && mPreferences.getString("last_sender", "").equals(sender)) {

                            Log.d(LOGTAG, "The same person is calling. Skip adding new element..");
                        } else {
                            InformerApp.elements.add(0, dataPacket);
                        }
                    }

                    // Store the last message and the received settings in the preferences
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // The last message is stored even when the card was skipped, so a later /font
                    // event can restore it into an empty history.
                    editor.putString("last_appname", appname);
                    editor.putString("last_time",  time);
                    editor.putString("last_sender", sender);
                    editor.putString("last_message", message);
                    editor.putBoolean("subscribed",  InformerApp.subscribed);
                    editor.putInt("autoclose", autoclose);
                    editor.putBoolean("pref_chat_bot_key", chatbot);
                    editor.putBoolean("pref_voice_input_above", inputAbove);
                    editor.putBoolean("pref_floating_notifications", putDataMapRequest.getDataMap().getBoolean("pref_floating_notifications"));
                    editor.putBoolean("pref_heart_rate", heartRate);
                    editor.putBoolean("pref_play_audio", putDataMapRequest.getDataMap().getBoolean("pref_play_audio"));
                    editor.putBoolean("pref_delete_emails", putDataMapRequest.getDataMap().getBoolean("pref_delete_emails"));

                    // The WhatsApp calls setting is written only when sent, unlike the keys just
                    // above, which are written as false when missing.
                    if (putDataMapRequest.getDataMap().containsKey("pref_whatsapp_calls")) {
                        editor.putBoolean("pref_whatsapp_calls", putDataMapRequest.getDataMap().getBoolean("pref_whatsapp_calls"));
                    }

                    editor.apply();

                    // A call always asks for an instant card, but the battery and ringer checks
                    // below may still clear instant. callSound is kept only when the packet names
                    // one.
                    if (call) {
                        String sound = putDataMapRequest.getDataMap().getString("callSound");
                        if (sound != null) {
                            SharedPreferences.Editor callSoundEditor = mPreferences.edit();
                            callSoundEditor.putString("callSound", sound);
                            callSoundEditor.apply();
                        }
                        instant = true;
                    }

                    boolean vibrate = true;

                    // A packet that sends vibrate as false also silences the ringtone.
                    if (putDataMapRequest.getDataMap().containsKey("vibrate")) {
                        vibrate = putDataMapRequest.getDataMap().getBoolean("vibrate");
                        if (!vibrate) ringtone = false;
                    }

                    // Stay quiet unless the battery is discharging
                    int status = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Any status other than discharging counts as charging: full, not charging,
                    // unknown, or -1 when the extra is missing. For example BATTERY_STATUS_FULL
                    // clears vibration, sound and the instant card, but the notification below
                    // still posts.
                    boolean isCharging = status != BatteryManager.BATTERY_STATUS_DISCHARGING;
                    if (isCharging) {
                        Log.d(LOGTAG, "BATTERY_STATUS_CHARGING.. Do not show, do not vibrate!");
                        vibrate = false;
                        ringtone = false;
                        instant = false;
                    } else {
                        Log.d(LOGTAG, "Battery status = " + status);
                    }

                    // A silent ringer clears all three alert flags; if getting or reading the
                    // audio service throws, the flags stay as they were.
                    try {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int ringerMode = audioManager.getRingerMode();
                        Log.d(LOGTAG, "audioManager.getRingerMode() = " + ringerMode);

                        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                            Log.d(LOGTAG, "AudioManager.RINGER_MODE_SILENT - setting instant to false");
                            vibrate = false;
                            ringtone = false;
                            instant = false;
                        }
                    } catch (Exception e) {
                        Log.d(LOGTAG, "Failed to use AudioManager " + e.toString());
                    }

                    // Packets from this one package alert regardless of the checks above: they
                    // vibrate, play the morse resource, then force all flags true, so the blocks
                    // below vibrate and ring again even while charging or silent. Because ring
                    // stops its current player first, the ringtone block's sound replaces the
                    // morse one.
                    if (dataPacket.packageName.equals("com.pushbullet.android")) {
                        Log.d(LOGTAG, "ALARM for PUSHBULLET!");
                        long[] VIBRATION_MORSE_C = {0, 400, 200, 400, 200, 400, 200, 300, 50, 150, 50, 400, 200, 400, 50, 150, 50, 400};
                        mVibrator.vibrate(VIBRATION_MORSE_C, -1);
                        ring(R.raw.morse);
                        vibrate = true;
                        ringtone = true;
                        instant = true;
                    }

                    // Pattern values alternate wait and vibrate times in milliseconds, so this
                    // waits 0, vibrates 50, pauses 50 and vibrates 50; repeat index -1 plays it
                    // once.
                    long[] defaultVibrationPattern = {0, 50, 50, 50};

                    if (vibrate) {
                        // A pattern from the phone is used as sent, and a failing vibrate call is
                        // logged instead of ending the batch.
                        if (putDataMapRequest.getDataMap().containsKey("vibration_pattern")) {
                            long[] v = putDataMapRequest.getDataMap().getLongArray("vibration_pattern");
                            Log.d(LOGTAG, "Vibrating " + Arrays.toString(v));

                            try {
                                mVibrator.vibrate(v, -1);
                            } catch(Exception e) {
                                Log.e(LOGTAG, "Failed to vibrate: " + e.toString());
                            }
                        } else {
                            Log.e(LOGTAG, "Vibrating default vibration " + Arrays.toString(defaultVibrationPattern));
                            mVibrator.vibrate(defaultVibrationPattern, -1);
                        }
                    }

                    if (ringtone) {
                        // The sound name is looked up as a raw resource, and getIdentifier returns
                        // 0 when no resource has that name, so any unknown or missing name falls
                        // back to knock.
                        if (putDataMapRequest.getDataMap().containsKey("sound")) {
                            String title = putDataMapRequest.getDataMap().getString("sound");
                            Log.d(LOGTAG, "Received sound title: " + title);
                            int id = getResources().getIdentifier(title, "raw", getPackageName());
                            if (id > 0) {
                                Log.d(LOGTAG, "Playing wav with resource id: " + id);
                                ring(id);
                            } else {
                                Log.e(LOGTAG, "Failed to find resource! Playing knock..");
                                ring(R.raw.knock);
                            }
                        } else {
                            Log.e(LOGTAG, "putDataMapRequest does not contain sound. Playing knock..");
                            ring(R.raw.knock);
                        }
                    } else {
                        Log.e(LOGTAG, "ringtone is false!");
                    }

                    // Push notification center message.
                    showNotification(appname + " | " + sender + ": " +  message);

                    // The card opens only when the packet has the instant key and instant is still
                    // true after the checks above; a positive timestamp alone passes only this
                    // outer test. For example, a call packet without an instant key gets instant
                    // forced true but opens no card.
                    if (timestamp > 0 || instant) {
                        if (putDataMapRequest.getDataMap().containsKey("instant")) {
                            if (instant) {
                                Log.d(LOGTAG, "putDataMapRequest instant key is true");

                                // The card activity shows the element at position 0, the newest
                                // history entry, and receives the same pattern chosen for the
                                // vibration above. NEW_TASK is needed because an activity is
                                // started from a service.
                                Intent msgIntent = new Intent(mContext, MessageCardActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", 0);
                                bundle.putInt("vibrate", 1);
                                bundle.putBoolean("call", call);
                                bundle.putBoolean("grouped", false);

                                if (putDataMapRequest.getDataMap().containsKey("vibration_pattern")) {
                                    bundle.putLongArray("vibration_pattern", putDataMapRequest.getDataMap().getLongArray("vibration_pattern"));
                                } else {
                                    bundle.putLongArray("vibration_pattern", defaultVibrationPattern);
                                }

                                msgIntent.putExtras(bundle);
                                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(msgIntent);
                            } else {
                                Log.d(LOGTAG, "putDataMapRequest instant key is false");
                            }
                        } else {
                            Log.d(LOGTAG, "putDataMapRequest doesn't contain instant key");
                        }
                    }

                    // The phone's uploader sends its next file once the receipt for this one
                    // arrives; its message is the file's key.
                    if (UPLOAD_AUDIO_PATH.equals(path)) {
                        InformerApp.sendReceipt(mContext, message);
                    }
                } else if (VIBRATE_TEST_PATH.equals(path)) {
                    // A test vibration plays the sent pattern at once, without the battery, ringer
                    // or vibrate checks used for messages; without a pattern nothing happens.
                    if (putDataMapRequest.getDataMap().containsKey("vibration_pattern")) {
                        long[] vibration_pattern = putDataMapRequest.getDataMap().getLongArray("vibration_pattern");
                        mVibrator.vibrate(vibration_pattern, -1);
                        Log.d(LOGTAG, "Testing vibration: " + Arrays.toString(vibration_pattern));
                    }
                } else if (SOUND_TEST_PATH.equals(path)) {
                    if (putDataMapRequest.getDataMap().containsKey("sound")) {

                        // The previous test sound is stopped and released before a new one starts.
                        // As in ring, the completion listener may already have released it.
                        if (mRingtone != null) {
                            try {
                                if (mRingtone.isPlaying()) {
                                    Log.e(LOGTAG, "mRingtone is playing! Stopping and releasing..");
                                    mRingtone.stop();
                                }
                            } catch (Exception e) {
                                Log.e(LOGTAG, "Failed to stop ringtone: " + e.toString());
                            }
                            mRingtone.release();
                        }

                        // Unlike the message path, the test plays nothing when the name matches no
                        // raw resource, so no fallback sound hides a wrong name.
                        String title = putDataMapRequest.getDataMap().getString("sound");
                        Log.d(LOGTAG, "Testing sound: " + title);
                        int id = getResources().getIdentifier(title, "raw", getPackageName());
                        if (id > 0) {
                            Log.e(LOGTAG, "Playing wav with resource id: " + id);
                            ring(id);
                        } else {
                            Log.e(LOGTAG, "Failed to find a sound id: " + id + " for title: " + title);
                        }
                    }
                } else if (CONFIG_CHANGE_PATH.equals(path)) {
                    Log.d(LOGTAG, "Received /config event");
                    // Every config key is optional and applied only when present. subscribed and
                    // the theme flag also update the shared static copies that other parts of the
                    // app read.
                    if (putDataMapRequest.getDataMap().containsKey("subscribed")) {
                        InformerApp.subscribed = putDataMapRequest.getDataMap().getBoolean("subscribed");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("subscribed", InformerApp.subscribed);
                        editor.apply();
                        Log.d(LOGTAG, "subscribed " + Boolean.toString(mPreferences.getBoolean("subscribed", false)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_dark_theme_key")) {
                        InformerApp.dark = putDataMapRequest.getDataMap().getBoolean("pref_dark_theme_key");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_dark_theme_key", InformerApp.dark);
                        editor.apply();
                        Log.d(LOGTAG, "dark " + Boolean.toString(mPreferences.getBoolean("pref_dark_theme_key", true)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("disconnected_pref_key")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("disconnected_pref_key", putDataMapRequest.getDataMap().getBoolean("disconnected_pref_key"));
                        editor.apply();
                        Log.d(LOGTAG, "disconnects " + Boolean.toString(mPreferences.getBoolean("disconnected_pref_key", true)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("interruptionFilter")) {
                        // The phone's interruption filter is kept only in memory;
                        // onPeerDisconnected alerts only when it equals INTERRUPTION_FILTER_ALL.
                        InformerApp.interruptionFilterPhone = putDataMapRequest.getDataMap().getInt("interruptionFilter");
                        Log.d(LOGTAG, "interruptionFilter on phone " + InformerApp.interruptionFilterPhone);
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_play_audio")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_play_audio", putDataMapRequest.getDataMap().getBoolean("pref_play_audio"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_play_audio " + Boolean.toString(mPreferences.getBoolean("pref_play_audio", false)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("pref_grouping")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("pref_grouping", putDataMapRequest.getDataMap().getBoolean("pref_grouping"));
                        editor.apply();
                        Log.d(LOGTAG, "pref_grouping " + Boolean.toString(mPreferences.getBoolean("pref_grouping", false)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("tap_to_dictate")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("tap_to_dictate", putDataMapRequest.getDataMap().getBoolean("tap_to_dictate"));
                        editor.apply();
                        Log.d(LOGTAG, "tap_to_dictate " + Boolean.toString(mPreferences.getBoolean("tap_to_dictate", false)));
                    }

                    if (putDataMapRequest.getDataMap().containsKey("informer_dictation")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putBoolean("informer_dictation", putDataMapRequest.getDataMap().getBoolean("informer_dictation"));
                        editor.apply();
                        Log.d(LOGTAG, "informer_dictation " + Boolean.toString(mPreferences.getBoolean("informer_dictation", false)));
                    }
                } else if (FONT_PATH.equals(path)) {
                    Log.d(LOGTAG, "Received /font event");

                    // Nothing happens unless button_size is present. subscribed is read here too,
                    // and becomes false when that key is missing.
                    if (putDataMapRequest.getDataMap().containsKey("button_size")) {
                        InformerApp.subscribed = putDataMapRequest.getDataMap().getBoolean("subscribed");

                        // The card opened below shows position 0, so an empty history first gets
                        // one entry: the stored last message or, on first use, a welcome entry.
                        if (InformerApp.elements.isEmpty()) {
                            if (mPreferences.contains("last_appname")) {
                                String appname = mPreferences.getString("last_appname", null);
                                String time = mPreferences.getString("last_time", null);
                                String sender = mPreferences.getString("last_sender", null);
                                String message = mPreferences.getString("last_message", null);
                                // Restore the last message from the preferences
                                InformerApp.elements.add(new DataPacket(0L, "", appname, time, sender, message));
                                Log.d(LOGTAG, "Fetching last message..");
                            } else {
                                // The current time as hours and minutes, for example 09:05.
                                // Storing the welcome as last_* makes it the entry restored the
                                // next time the history is empty.
                                String timestamp = new SimpleDateFormat("HH:mm").format(new Date());
                                InformerApp.elements.add(new DataPacket(null, "", "Informer", timestamp, "Welcome", getString(R.string.welcome_text)));

                                SharedPreferences.Editor mPrefsEditor = mPreferences.edit();
                                mPrefsEditor.putString("last_appname", "Informer");
                                mPrefsEditor.putString("last_time", timestamp);
                                mPrefsEditor.putString("last_sender", "Informer");
                                mPrefsEditor.putString("last_message", getString(R.string.welcome_text));
                                mPrefsEditor.apply();
                            }
                        }

                        SharedPreferences.Editor editor = mPreferences.edit();
                        // getInt gives 0 for a size key that is missing.
                        editor.putInt("font_size", putDataMapRequest.getDataMap().getInt("font_size"));
                        editor.putInt("button_size", putDataMapRequest.getDataMap().getInt("button_size"));
                        editor.apply();
                        Log.d(LOGTAG, "Updated font size preference");

                        Log.d(LOGTAG, "Opening a card to see the new font size");
                        Intent animationIntent = new Intent(mContext, MessageCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", 0);
                        bundle.putInt("vibrate", 1);
                        bundle.putBoolean("call", false);
                        // Unlike message cards, this bundle sets font to true and carries no
                        // vibration pattern.
                        bundle.putBoolean("font", true);
                        animationIntent.putExtras(bundle);
                        animationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(animationIntent);
                    }
                } else if (CHIME_PATH.equals(path)) {
                    InformerApp.log(LOGTAG, "Received " + CHIME_PATH + " alert");
                    // casio_chime is the default; a sent chimesSound replaces it only when a raw
                    // resource of that name exists, otherwise the default is looked up again.
                    int id = getResources().getIdentifier("casio_chime", "raw", getPackageName());

                    if (putDataMapRequest.getDataMap().containsKey("chimesSound")) {
                        String title = putDataMapRequest.getDataMap().getString("chimesSound");
                        Log.e(LOGTAG, "chimesSound = " + title);

                        id = getResources().getIdentifier(title, "raw", getPackageName());
                        if (id > 0) {
                            Log.e(LOGTAG, "Playing wav with resource id: " + id);
                        } else {
                            Log.e(LOGTAG, "Failed to find resource! Playing casio_chime..");
                            id = getResources().getIdentifier("casio_chime", "raw", getPackageName());
                        }
                    }

                    // Chime only while the battery is discharging
                    int status = mBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Same rule as for messages: any status but discharging skips both the chime
                    // and the spoken hour.
                    boolean isCharging = status != BatteryManager.BATTERY_STATUS_DISCHARGING;
                    if (isCharging) {
                        InformerApp.log(LOGTAG, "BATTERY_STATUS_CHARGING.. Do not chime!");
                    } else {
                        InformerApp.log(LOGTAG, "BATTERY STATUS " + status);

                        Calendar calendar = Calendar.getInstance();
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);

                        // Chimes only in the first two minutes of an hour, for example at 14:01
                        // but not at 14:30; it vibrates for one second and plays the chosen sound.
                        if (min < 2) {
                            InformerApp.log(LOGTAG, "🔔 CHIME!");
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null) {
                                vibrator.vibrate(1000);
                            }

                            Log.e(LOGTAG, "Playing chime sound..");
                            ring(id);
                        }

                        // The spoken hour does not depend on the minute check. hours runs from 0
                        // to 23, for example 14 at 2 pm, and is spoken only when pref_play_audio
                        // is on and the speech object exists.
                        if (mPreferences.getBoolean("pref_play_audio", false)) {
                            if (InformerApp.tts != null) {
                                InformerApp.tts.speak("time",  Integer.toString(hours));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // /clear empties the shared history list, so the card screens have no entries until the
        // next packet or restore.
        if (messageEvent.getPath().equals("/clear")) {
            Log.d(LOGTAG, "Message received. Erasing history..");
            InformerApp.elements.clear();
        } else {
            Log.d(LOGTAG, "Path is invalid " + messageEvent.getPath());
            // Any other message path is passed on to the base class unchanged.
            super.onMessageReceived(messageEvent);
        }
    }

    @Override // SensorEventListener
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_HEART_RATE) {
            // The first sensor value is cut to an int, so 72.6 is stored as 72 in shared app
            // state.
            InformerApp.heartRate = (int) event.values[0];
            Log.d(LOGTAG, "Heart rate updated: " + InformerApp.heartRate);
        }
    }

    @Override // SensorEventListener
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onPeerDisconnected(Node node) {
        super.onPeerDisconnected(node);
        Log.d(LOGTAG, "onPeerDisconnected: " + node.toString());

        // Disconnect alerts are on by default when the preference was never stored; the /config
        // path sets it.
        if (mPreferences.getBoolean("disconnected_pref_key", true)) {

            int status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                    .getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Unlike onDataChanged, only BATTERY_STATUS_CHARGING suppresses the alert, so a full
            // or not-charging battery, or a missing extra that gives -1, still alerts.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

            if (isCharging) {
                Log.d(LOGTAG, "BATTERY_STATUS_CHARGING.. Do not notify about disconnects");
            } else {
               Log.d(LOGTAG, "Battery status = " + status);

                // Alerts only when the phone last reported INTERRUPTION_FILTER_ALL through
                // /config; any other stored value counts as do not disturb.
                if (InformerApp.interruptionFilterPhone == NotificationManager.INTERRUPTION_FILTER_ALL) {
                    Log.d(LOGTAG, "Playing a DOOM sound..");
                    long[] VIBRATION_MORSE_C = {0, 400, 200, 400, 200, 400, 200, 300, 50, 150, 50, 400, 200, 400, 50, 150, 50, 400};
                    mVibrator.vibrate(VIBRATION_MORSE_C, -1);
                    ring(R.raw.doom);

                    // Push instant message
                    String timestamp = new SimpleDateFormat("HH:mm").format(new Date());
                    byte[] iconByteArray = null;
                    // Get logo as a byte array
                    Bitmap logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.ilogo)).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    logo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    iconByteArray = stream.toByteArray();
                    DataPacket dataPacket = new DataPacket(0L, "", "Informer", timestamp, "Informer", getString(R.string.lost_connection), iconByteArray);
                    // Added at index 0, so the card started below at position 0 shows this entry.
                    InformerApp.elements.add(0, dataPacket);

                    Intent msgIntent = new Intent(this, MessageCardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", 0);
                    bundle.putInt("vibrate", 1);
                    // Waits 0, vibrates 1000, pauses 50, vibrates 100, pauses 50 and vibrates 100,
                    // all in milliseconds.
                    long[] vibrationPattern = {0, 1000, 50, 100, 50, 100};
                    bundle.putLongArray("vibration_pattern", vibrationPattern);
                    msgIntent.putExtras(bundle);
                    msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(msgIntent);
                } else {
                    Log.d(LOGTAG, "User activated DND on the phone. Skipping disconnect alerts");
                }
            }
        } else {
            Log.d(LOGTAG, "Disconnected alerts disabled.");
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOGTAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Plays one raw resource through the single shared player; callers pass an id from R.raw or
     * from getIdentifier.
     */
    void ring(int sound) {

        // Nothing plays while InformerApp.recording is set, so no alert sound is heard during a
        // recording.
        if (InformerApp.recording) {
            Log.d(LOGTAG, "⏺ Recording in progress! Skipping ringtone..");
        } else {
            Log.d(LOGTAG, "🔊 ring " + sound);

            // The previous player is stopped and released before a new one is made, so only one
            // sound plays at a time. isPlaying is guarded because the completion listener may
            // already have released that player, and a released player may throw.
            if (mRingtone != null) {
                Log.d(LOGTAG, "mRingtone is not null!");
                try {
                    if (mRingtone.isPlaying()) {
                        Log.d(LOGTAG, "Stopping..");
                        mRingtone.stop();
                    }
                } catch (Exception e) {
                    Log.e(LOGTAG, "Failed to stop ringtone: " + e.toString());
                }

                Log.d(LOGTAG, "Releasing..");
                mRingtone.release();
            }

            Log.d(LOGTAG, "Creating..");

            // Alarm usage with FLAG_AUDIBILITY_ENFORCED asks the system to play the sound audibly,
            // and STREAM_MUSIC is given as the legacy stream type.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            mRingtone = MediaPlayer.create(getApplicationContext(), sound, attributes, 0);
            mRingtone.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    Log.d(LOGTAG, "Starting..");
                    player.start();
                }
            });
            // Releases the player when its sound ends; mRingtone still refers to it afterwards,
            // which is why the stop calls above are guarded.
            mRingtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    Log.d(LOGTAG, "mRingtone onCompletion");
                    player.release();
                }
            });
        }
    }

    /**
     * Posts a notification for the given text that opens MainActivity when tapped. onDataChanged
     * calls it for every message packet, including those whose vibration and sound the checks
     * silenced.
     */
    public void showNotification(String message) {
        Log.d(LOGTAG, "Pushed notification: " + message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is created only when none exists with this id. The system keeps the
            // settings of an existing channel, so the importance and vibration set here apply only
            // on first creation.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"Informer notifications", NotificationManager.IMPORTANCE_HIGH);

            if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                notificationChannel.setDescription("Channel for Informer");
                notificationChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(notificationChannel);
                Log.d(LOGTAG, "Notification channel has been created.");
            } else {
                Log.d(LOGTAG, "Notification channel has been already created.");
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ilogo)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                            .setContentTitle(message);

            // Silent, because sound and vibration were already handled in onDataChanged. The
            // androidx core 1.0.x in this build has no setSilent; a group member that alerts only
            // through its (absent) summary makes no sound and no vibration.
            mBuilder.setGroup(NOTIFICATION_CHANNEL_ID).setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);

            Intent resultIntent = new Intent(mContext, MainActivity.class);
            // NEW_TASK with CLEAR_TASK opens MainActivity in a new task, clearing any task it
            // already had.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);
            // A fixed tag and id mean each message replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify("com.dranodex.informer.wear", 666, mBuilder.build());
        } else {
            // Without channels, sound, vibration and lights come from DEFAULT_ALL and high
            // priority, and the big text style shows the whole message when expanded.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ilogo)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                            .setAutoCancel(true)
                            .setContentTitle(message)
                            .setContentText(message)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_HIGH);

            // The tag differs from the one in the channel branch, but the same rule holds: each
            // new message replaces the one posted before.
            mNotificationManager.notify("com.dranodex.reply", 666, mBuilder.build());
        }
    }
}

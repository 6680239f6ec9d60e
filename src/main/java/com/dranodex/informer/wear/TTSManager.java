/*
 * Speaks incoming sender and text pairs aloud on the music stream through TextToSpeech, managing
 * audio focus and volume. The constructor starts the engine asynchronously, with isTTSReady set in
 * onInit, and registers a receiver that calls stop() when audio becomes noisy. speak() filters
 * requests by the headset preference, by length and by repeated text, records the current volume
 * and requests focus. It then calls addTextToSpeak, which decides whether to announce the sender,
 * cleans the text through transform and removeEmoji, and queues two seconds of silence followed by
 * the text. The progress listener raises the volume when an utterance starts and restores it when
 * one ends or fails. It releases focus after each non-silence utterance. mAudioManager,
 * mLastSender and mLastText are static, so they are shared by all instances.
 */
package com.dranodex.informer.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TTSManager implements AudioManager.OnAudioFocusChangeListener{
    TextToSpeech mTTS;
    Context mContext;
    final static String LOGTAG = "Informer/TTS";
    /**
     * Set to true only by a successful onInit; until then speak() only logs and stop() does
     * nothing.
     */
    public boolean isTTSReady = false;
    /**
     * Time of the last queued text, used for the 60-second sender grouping in addTextToSpeak.
     */
    private long mSavedTime = 0;
    /**
     * Static and assigned by each constructor; the static isBluetoothConnected needs a TTSManager
     * to have been built first, or it dereferences null.
     */
    static AudioManager mAudioManager;
    /**
     * Static, so the sender grouping and the repeated-text check work across all TTSManager
     * instances.
     */
    private static String mLastSender = "";
    private static String mLastText = "";
    /**
     * Utterance id of the leading silence; onDone compares against it so focus is not released
     * before the text itself is spoken.
     */
    private static final String SILENCE = "SILENCE";
    private static final int STREAM = AudioManager.STREAM_MUSIC;
    private final SharedPreferences mPreferences;
    /**
     * Stream volume taken before speaking; the listener restores it after raising the volume to
     * maximum.
     */
    private int mVolume;

    private boolean mValidAudioDevice;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BUILTIN_EARPIECE = 1;
    public static final int TYPE_BUILTIN_SPEAKER = 2;
    public static final int TYPE_WIRED_HEADSET = 3;
    public static final int TYPE_WIRED_HEADPHONES = 4;
    public static final int TYPE_LINE_ANALOG = 5;
    public static final int TYPE_LINE_DIGITAL = 6;
    public static final int TYPE_BLUETOOTH_SCO = 7;
    public static final int TYPE_BLUETOOTH_A2DP = 8;
    public static final int TYPE_HDMI = 9;
    public static final int TYPE_HDMI_ARC = 10;
    public static final int TYPE_USB_DEVICE = 11;
    public static final int TYPE_USB_ACCESSORY = 12;
    public static final int TYPE_DOCK = 13;
    public static final int TYPE_FM = 14;
    public static final int TYPE_BUILTIN_MIC = 15;
    public static final int TYPE_FM_TUNER = 16;
    public static final int TYPE_TV_TUNER = 17;
    public static final int TYPE_TELEPHONY = 18;
    public static final int TYPE_AUX_LINE = 19;
    public static final int TYPE_IP = 20;
    public static final int TYPE_BUS = 21;
    public static final int TYPE_USB_HEADSET = 22;
    private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private BecomingNoisyReceiver myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();
    /**
     * True only between onStart raising the volume and onDone or onError restoring it, so the
     * volume is restored at most once per raise.
     */
    private boolean mVolumeWasMaximized = false;

    public TTSManager(Context context) {
        this.mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Initialisation finishes later in onInit, so speak() calls made just after construction
        // are logged as not ready and dropped.
        initTTS();
        // Registers BECOME_NOISY BroadcastReceiver
        mContext.registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
    }

    private void initTTS() {
        mTTS = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isTTSReady = true;

                    // Tries the device's language without its country, for example "fr" for a
                    // French-Canadian device; if the result is anything but LANG_AVAILABLE, US
                    // English is used.
                    if (mTTS.isLanguageAvailable(new Locale(Locale.getDefault().getLanguage())) == TextToSpeech.LANG_AVAILABLE)
                        mTTS.setLanguage(new Locale(Locale.getDefault().getLanguage()));
                    else
                        mTTS.setLanguage(Locale.US);

                    // Slightly lower pitch and slightly faster speech than the 1.0 defaults.
                    mTTS.setPitch((float) 0.9);
                    mTTS.setSpeechRate((float) 1.1);
                    mTTS.setOnUtteranceProgressListener(mProgressListener);

                    InformerApp.log(LOGTAG, "is ready.");

                } else if (status == TextToSpeech.ERROR) {
                    InformerApp.log(LOGTAG, "Failed to init TTS");
                }

            }
        });
    }

    public void speak(String sender, String text) {

        // With "auto_play_headset_only" on, speech happens only when isBluetoothConnected finds
        // one of its listed outputs, which include wired and USB devices.
        if (mPreferences.getBoolean("auto_play_headset_only", false)) {
            if (!isBluetoothConnected()) {
                InformerApp.log(LOGTAG, "Bluetooth is not connected. Skipping TTS..");
                return;
            }
        }

        // Long text is cut to its first 1000 characters; for example, a 2500-character message is
        // spoken as characters 0 to 999.
        if (text.length() > 1000) {
            InformerApp.log(LOGTAG, "Text length > 5000. Speaking the first 1000 letters!");
            text = text.substring(0, 1000);
        }

        // An exact repeat of the last queued text, compared after truncation, is dropped whatever
        // its sender or age.
        if (mLastText.equals(text)) {
            return;
        }

        if (isTTSReady) {
            // By default other audio is ducked; with "pref_pause" on, transient exclusive focus is
            // requested so other players pause.
            int focus = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
            if (mPreferences.getBoolean("pref_pause", false)) {
                focus = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
                InformerApp.log(LOGTAG, "AUDIOFOCUS_GAIN_TRANSIENT due to pref to PAUSE");
            }

            // With no AudioManager, the request is dropped without a log line.
            if (mAudioManager != null) {
                // Do not re-init mVolume while still speaking, so the saved volume stays the original one
                if (!mTTS.isSpeaking()) {
                    mVolume = mAudioManager.getStreamVolume(STREAM);
                    InformerApp.log(LOGTAG, "Init mVolume = " + mVolume);
                }
                else {
                    InformerApp.log(LOGTAG, "Skipped mVolume init because mTTS.isSpeaking");
                }

                InformerApp.log(LOGTAG, "Stream volume = " + mVolume);

                InformerApp.log(LOGTAG, "Received a request to speak. Looking for a headset..");

                InformerApp.log(LOGTAG, "Requesting AUDIOFOCUS..");
                // Focus is requested before anything is queued; this object receives the
                // focus-change callbacks.
                int res = mAudioManager.requestAudioFocus(this, STREAM, focus);
                if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    InformerApp.log(LOGTAG, "Audio focus granted. SPEAKING: " + text);
                    addTextToSpeak(sender, text);

                } else if (mPreferences.getBoolean("pref_overlay_calls", false)) {
                    InformerApp.log(LOGTAG, "Audio focus failed. SPEAKING: " + text);
                    addTextToSpeak(sender, text);
                }
                else {
                    InformerApp.log(LOGTAG, "Audio focus failed. pref_overlay_calls is FALSE - NO SPEAK!");
                }
            }
        }
        else {
            InformerApp.log(LOGTAG, "TTS is not ready!");
        }
    }

    /**
     * Scans every output device without stopping early and returns true if any is Bluetooth SCO or
     * A2DP, wired headphones or headset, a USB device or a USB headset. AudioManager.getDevices
     * needs API 23.
     */
    static public boolean isBluetoothConnected() {
        boolean isBluetoothConnected = false;

        AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo deviceInfo : audioDevices) {
            InformerApp.log(LOGTAG, "Looking for a bluetooth speaker..");
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                InformerApp.log(LOGTAG, "Found!");
                isBluetoothConnected = true;
            } else {
                InformerApp.log(LOGTAG, "NOT Found!");
            }
        }
        return isBluetoothConnected;
    }

    private String transform(String message) {
        InformerApp.log(LOGTAG, "prepare");

        String out = message;

        if (out != null) {
            try {
                // A limit of 2 splits only at the first occurrence, so the second array element
                // holds the whole removed link and everything after it.
                String[] text = out.split("http", 2);
                if (text.length == 2) {
                    InformerApp.log(LOGTAG, "Replacing link: " + text[1].trim());
                    out = text[0].trim() + " ... link";
                }
                text = out.split("www", 2);
                if (text.length == 2) {
                    InformerApp.log(LOGTAG, "Replacing link: " + text[1].trim());
                    out = text[0].trim() + " ... link";
                }
            } catch (Exception e) {
            }

            out = removeEmoji(out);

            // The "+7" check runs after the link cuts and emoji removal, so it only sees what is
            // left of the text.
            if (out.contains("+7")) {
                InformerApp.log(LOGTAG, "+7 in message detected. Trying to replace an unknown number:");
                try {
                    String[] text = out.split(":", 2);
                    if (text.length == 2) {
                        out = "\ud83d\udcf1" + ": " + text[1].trim();
                        InformerApp.log(LOGTAG, out);
                    } else {
                        InformerApp.log(LOGTAG, "FAILED to split sender:message. fields.length = " + Integer.toString(text.length));
                        InformerApp.log(LOGTAG, out);
                    }
                } catch (Exception e) {
                    InformerApp.log(LOGTAG, "Caught exception!");
                }
            }
        } else {
            InformerApp.log(LOGTAG, "input is NULL");
        }
        return out;
    }

    /**
     * Strings of two characters or fewer, or any string when "pref_emoji" is on, are returned
     * unchanged. Otherwise every character outside letters, marks, numbers, punctuation,
     * separators, format, surrogate and whitespace classes is removed, which drops symbols such as
     * emoji. If that leaves two characters or fewer, the first two UTF-16 chars of the input are
     * kept instead. For example, three emoji (six chars) leave an empty string, so the first emoji
     * is returned.
     */
    private String removeEmoji(String sender) {
        String replacedSender = sender;
        if (!mPreferences.getBoolean("pref_emoji", false) && sender.length() > 2 && sender != null) {
            replacedSender = sender.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]", "");
            if (replacedSender.length() > 2)
                sender = replacedSender;
            else
                sender = sender.substring(0, 2);
            InformerApp.log(LOGTAG, "Replacing emoji. Output: " + sender);
        }
        return sender;
    }

    /**
     * The sender is announced unless it is the same as the last one and the last text was queued
     * less than 60 seconds ago. For example, a second message from the same sender 30 seconds
     * later is spoken as text only.
     */
    private void addTextToSpeak(String sender, String text) {

        boolean addSender = true;
        String textToSpeak = "";
        final long SESSION_TIMEOUT = 60 * 1000;      // 60 seconds
        if (((System.currentTimeMillis() - mSavedTime) < SESSION_TIMEOUT) && mLastSender.equals(sender)) {
            addSender = false;
        }
        else {
            addSender = true;
        }

        // The state is updated before queuing, so a text that then fails to queue still counts for
        // the repeat check and the sender grouping.
        mLastSender = sender;
        mLastText = text;
        mSavedTime = System.currentTimeMillis();

        if (!addSender) {
            textToSpeak = transform(text);
        }
        else {
            String processedSender;
            // Replacing a sender that contains a phone number
            if (sender.contains("+")) {
                // Emoji are removed first, then every "+" and digit is stripped, so a bare number
                // such as "+79121234567" is spoken only as the phone emoji.
                processedSender = "\ud83d\udcf1" + removeEmoji(sender).replaceAll("\\+|\\d", "");
                InformerApp.log(LOGTAG, "Replaced sender: " + processedSender);
            } else {
                InformerApp.log(LOGTAG, "Sender does not contain +");
                processedSender = removeEmoji(sender);
            }
            // The " ... " between sender and text gives an audible pause.
            textToSpeak = processedSender + " ... " + transform(text);
        }

        InformerApp.log(LOGTAG, "QUEUE_ADD: " + textToSpeak);

        // Add some silence first in order to prevent clipping at start of speech
        int error = mTTS.playSilentUtterance(2000, TextToSpeech.QUEUE_ADD, SILENCE);
        if (error == TextToSpeech.SUCCESS) {
            InformerApp.log(LOGTAG, "Added SILENCE to queue successfully.");

            // Add the text to speak
            error = mTTS.speak(textToSpeak, TextToSpeech.QUEUE_ADD, null, textToSpeak);
            if (error == TextToSpeech.SUCCESS) {
                InformerApp.log(LOGTAG, "Added TEXT to queue successfully.");
            } else {
                InformerApp.log(LOGTAG, "FAILED to add TEXT to queue! Error " + Integer.toString(error));
                // Focus is released here because no onDone or onError will come for an utterance
                // that was never queued.
                releaseAudioFocus();
            }
        } else {
            InformerApp.log(LOGTAG, "FAILED to add SILENCE to queue! Error " + Integer.toString(error));
            // The engine is rebuilt and the calling thread blocks for 10 seconds; the retry queues
            // the text without the leading silence, and isTTSReady keeps its old value meanwhile.
            mTTS.shutdown();
            initTTS();
            try {
                // TO DO: WAIT WHILE TTS IS INITIALIZED
                InformerApp.log(LOGTAG, "Sleeping for 10 seconds to wait TTS init..");
                Thread.sleep(10000);
                error = mTTS.speak(textToSpeak, TextToSpeech.QUEUE_ADD, null, textToSpeak);
                if (error == TextToSpeech.SUCCESS) {
                    InformerApp.log(LOGTAG, "Added TEXT to queue successfully.");
                } else {
                    InformerApp.log(LOGTAG, "FAILED to add TEXT to queue! Error " + Integer.toString(error));
                    releaseAudioFocus();
                }
            } catch (InterruptedException e) {
                InformerApp.log(LOGTAG, "Failed to sleep: " + e.toString());
            }
        }
    }

    /**
     * Releases focus before flushing the queue; does nothing if the engine never initialised.
     */
    public void stop() {
        if (isTTSReady) {
            InformerApp.log(LOGTAG, "Stopping..");
            releaseAudioFocus();
            mTTS.stop();
        }
    }

    public boolean isSpeaking() {
        return mTTS.isSpeaking();
    }

    private UtteranceProgressListener mProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            // This callback method will be called whenever speak() or playEarcon()
            // have been executed and are starting an utterance.
            InformerApp.log(LOGTAG, "Speaking onStart: " + utteranceId);

            // onStart fires for the silence and then for the text, so the volume is raised as the
            // silence begins. Music already playing blocks the raise, and mVolumeWasMaximized then
            // stays false.
            if (mPreferences.getBoolean("pref_maximum_volume", false)) {
                if (!mAudioManager.isMusicActive()) {
                    int maxVolume = mAudioManager.getStreamMaxVolume(STREAM);
                    InformerApp.log(LOGTAG, "Stream volume was " + mVolume + ". Setting to maxVolume=" + maxVolume);
                    mAudioManager.setStreamVolume(STREAM, maxVolume, 0);
                    mVolumeWasMaximized = true;
                }
                else {
                    InformerApp.log(LOGTAG, "Music is active. Skipped volume change");
                }
            }
            else {
                InformerApp.log(LOGTAG, "pref_maximum_volume is FALSE");
            }
        }

        @Override
        public void onDone (String utteranceId) {
            InformerApp.log(LOGTAG, "Speaking onDone: " + utteranceId);

            // Restoring on done depends on the preference at that moment, while onError restores
            // whenever mVolumeWasMaximized is set.
            if (mPreferences.getBoolean("pref_maximum_volume", false)) {
                if (mVolumeWasMaximized) {
                    InformerApp.log(LOGTAG, "Returning volume to saved value: " + mVolume);
                    mAudioManager.setStreamVolume(STREAM, mVolume, 0);
                    mVolumeWasMaximized = false;
                }
                else {
                    InformerApp.log(LOGTAG, "mVolumeWasMaximized false. Skipped volume change");
                }
            }
            else {
                InformerApp.log(LOGTAG, "pref_maximum_volume is FALSE");
            }

            // when we come to end of speaking abandon the audio focus
            if (!utteranceId.equals(SILENCE)) {
                releaseAudioFocus();
            }
        }

        @Override
        public void onError(String utteranceId) {
            InformerApp.log(LOGTAG, "Speaking onError: " + utteranceId);
            // mVolumeWasMaximized guards the restore, so an error after onDone has already
            // restored the volume leaves it alone.
            if (mVolumeWasMaximized) {
                InformerApp.log(LOGTAG, "Returning volume to saved value: " + mVolume);
                mAudioManager.setStreamVolume(STREAM, mVolume, 0);
                mVolumeWasMaximized = false;
            }
            else {
                InformerApp.log(LOGTAG, "mVolumeWasMaximized false. Skipped volume change");
            }
            releaseAudioFocus();
        }
    };

    public void releaseAudioFocus() {
        // The same listener object is passed here as in requestAudioFocus, so this releases that
        // request.
        mAudioManager.abandonAudioFocus(this);
        InformerApp.log(LOGTAG, "abandonAudioFocus");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged; speech keeps playing when focus is lost.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                InformerApp.log(LOGTAG, " onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                InformerApp.log(LOGTAG, " onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                InformerApp.log(LOGTAG, " onAudioFocusChange: AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                InformerApp.log(LOGTAG, " onAudioFocusChange: AUDIOFOCUS_GAIN");
                break;
        }
    }

    /**
     * Stops speech and releases focus when the system reports that audio is about to become noisy,
     * such as when headphones are unplugged.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            {
                InformerApp.log(LOGTAG, "Received ACTION_AUDIO_BECOMING_NOISY..");

                stop();
            }
        }
    }
}

/*
 * Shows one notification, taken by position from the shared InformerApp element lists, as a
 * scrollable card on the watch, with actions to confirm, delete, open on the phone, play attached
 * audio or video, and reply using canned, suggested, typed, dictated or recorded answers. Each
 * action goes to the paired phone as an urgent Wearable data item on a path such as /reply,
 * /confirm, /open or /audio, and most success callbacks then finish the card. The card closes
 * itself from a per-second countdown, ambient-mode checks and onStop, unless mInteracted or
 * mDoNotClose has been set by touch, keys, playback, recording or text input. onResume creates the
 * speech recognizer, the countdown timer and, with voice replies enabled, the MediaRecorder;
 * onPause and onStop release them, so recording only works between onResume and onPause.
 * onNewIntent merges further messages from the same sender into the open card and otherwise may
 * replace the card or show a floating toast.
 */
package com.dranodex.informer.wear;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself as the listener for data-layer changes, speech recognition, the
 * heart rate sensor, touches on the message text and MediaPlayer preparation and completion, so
 * all those callbacks below share the same card state; the capability, sensor accuracy and audio
 * focus callbacks do nothing beyond logging or nothing at all.
 */
public class MessageCardActivity extends WearableActivity implements
        DataClient.OnDataChangedListener, CapabilityClient.OnCapabilityChangedListener,
        RecognitionListener, SensorEventListener, View.OnTouchListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    private static final String LOGTAG = "Informer/MessageCard";
    /**
     * Data item path that onDataChanged matches to apply new font and button sizes to the open
     * card and store them in preferences.
     */
    public static final String FONT_PATH = "/font";
    /**
     * Request code for the BODY_SENSORS permission request in onCreate; the RECORD_AUDIO requests
     * pass the same value 0 as a literal.
     */
    private static final int MY_PERMISSIONS_REQUEST_BODY_SENSOR = 0;
    /**
     * Used as the fallback close delay when the "autoclose" preference is negative or missing;
     * call cards override it with 20 seconds.
     */
    private static final int SECONDS_TO_AUTOCLOSE = 10; // -1 to disable timer
    /**
     * Starting value of mRecordCounter; the record timer ticks once a second from zero delay, so
     * the counter reaches 0 on the tick 30 seconds after recording starts and updateRecordCounter
     * stops and sends the clip then.
     */
    private static final int SECONDS_TO_STOP_RECORDING = 30;
    /**
     * Preference keys for the per-day voice reply count that sendAudioReply keeps: the day of
     * month of the last voice reply and how many were sent on it.
     */
    private static final String VOICE_DAY = "voice_day";
    private static final String VOICE_DAY_COUNTER = "voice_day_counter";
    private LinearLayout mContainerLayout;
    private ScrollView mScrollView;
    private TextView mTitleTextView;
    private TextView mMessageText;
    private TextView mTimeTextView;
    private ImageView mNewMessageIndicator;
    private ImageView mIconView;
    private boolean mInstantMode = false;
    private int mPosition = 0;
    /**
     * Seconds after mCreatedTime that checkTimer waits before closing; once onCreate has passed
     * the autoclose step it is never negative, since a negative preference is replaced by 10 and
     * call cards use 20.
     */
    private int mAutoClose = -1;
    /**
     * Seconds left on the countdown driven by mCountDownTimer; updateCounter finishes the card
     * when it reads 0 and keeps decrementing afterwards.
     */
    private int mCounter = SECONDS_TO_AUTOCLOSE;
    /**
     * java.util.Timer whose background thread posts updateCounter to the main thread every second;
     * it is null until onResume or the stem key creates one, so each cancel is wrapped in a try
     * that swallows the exception.
     */
    private Timer mCountDownTimer;
    /**
     * Once true, checkTimer ignores elapsed time and onResume no longer starts the countdown;
     * font-change and invoked cards start with it set.
     */
    private boolean mInteracted = false;
    private ImageView confirmImageBtn;
    private ImageView deleteImageBtn;
    private ImageView voiceImageBtn;
    /**
     * True when the packet carries audio bytes; it turns the confirm button into a play/stop
     * toggle, and deleteMessage clears it so confirm sends a read confirmation instead.
     */
    private boolean mAudio;
    private Button voiceBtn;
    private PowerManager.WakeLock mWakeLock;
    private SensorManager mSensorManager;
    /**
     * The packet shown on this card; its key, timestamp, sender and app name feed every request
     * sent to the phone and the checks in onNewIntent and onDataChanged.
     */
    private DataPacket mDataPacket;
    private View.OnClickListener onClickListener;
    /**
     * Marks a call card: it gets a 20-second close delay, an accept icon, a long vibration and
     * optional ringtone, the delete button declines through /confirm, and onNewIntent neither
     * replaces the card nor shows toasts or vibrates.
     */
    private boolean mCall;
    private AudioManager mAudioManager;
    /**
     * Music stream volume at creation; onStop restores it after the volume buttons changed it
     * during playback.
     */
    private int mVolume;
    private Vibrator mVibrator;
    private SpeechRecognizer mSpeechRecognizer;
    private boolean mUseHeaderColor = false;
    private ImageView mImageView;
    /**
     * False until showChat has rebuilt the conversation once; after that showChat only toggles the
     * scroll position and a left swipe goes straight to the next card.
     */
    private boolean mScrollReady = false;
    private int mScrollOffset = 0;
    private int mMeasuredHeight;
    /**
     * Starts true so the first toggle in showChat flips it to false and scrolls to the bottom of
     * the conversation; the next toggle scrolls back to the top.
     */
    private boolean mReverse = true;
    /**
     * Touch x positions in pixels: mDownX is stored on ACTION_DOWN and deltaX = last x minus
     * mDownX, so a negative deltaX is a leftward swipe.
     */
    private float mDownX;
    private float mLastX;
    private float deltaX;
    /**
     * Vibrator pattern of no delay followed by 50 ms of vibration, used when in-app dictation
     * starts and ends.
     */
    private long[] short_vibro = { 0, 50 };
    /**
     * Hidden until dictation returns text; the first shows the recognised text, the second the
     * same text with "?" appended, and both send their label through onClickListener.
     */
    private Button voiceTextBtn;
    private Button voiceQuestionBtn;
    private MediaPlayer mMediaPlayer;
    /**
     * While true, the voice and delete buttons raise and lower the music volume instead of
     * recording or deleting, and onNewIntent ignores new intents.
     */
    private boolean isPlayingAudio;
    private MediaPlayer mRingtone;
    /**
     * Set by a font-change card or a /font data event; while true onNewIntent neither appends new
     * text nor shows floating toasts.
     */
    private boolean mFontChange = false;
    private ImageView sendImageView;
    private EditText editTV;
    private NotificationManager mNotificationManager;
    private MediaRecorder mRecorder;

    private SharedPreferences mPreferences;

    /**
     * Base time for checkTimer and for the 10-second grace period in onStop; onNewIntent resets it
     * when the same sender writes again.
     */
    private long mCreatedTime;
    /**
     * Output path set by prepareRecorder and read back by sendAudioReply; it stays empty if no
     * recorder was ever prepared.
     */
    private String mRecordedFilePath = "";
    private Activity mActivity;
    private Timer mRecordTimer;
    private int mRecordCounter = SECONDS_TO_STOP_RECORDING;
    /**
     * Extension sent with a recorded reply; every branch of prepareRecorder sets it to ".m4a", so
     * the initial ".mp3" only survives if no recorder is prepared.
     */
    private String mExtension = ".mp3";
    /**
     * Alternates between 0 and 1 on each record timer tick to switch between the two recording
     * icons, making the microphone blink.
     */
    private int mRecordSprite = 0;
    /**
     * Inline looping player created only for GIF messages with attached video bytes; onResume
     * restarts it after the card returns to the foreground.
     */
    private VideoView mVideoPlayer;
    /**
     * Makes the first in-app dictation scroll the card down 100 pixels once, so later dictations
     * leave the scroll position alone.
     */
    private boolean mVoiceScrolled;
    /**
     * Set when dictation has filled the text field, so the focus listener then keeps that text
     * instead of clearing it.
     */
    private boolean mTextInputUpdated = false;
    /**
     * Set by the voice button, playback and focusing the text field; while true checkTimer and
     * onStop do not close the card, but the per-second countdown does not read it.
     */
    private boolean mDoNotClose = false;

    /**
     * Builds the card for the packet chosen by the intent extras, fills the layout, adds the reply
     * controls when the packet has a non-zero timestamp, and starts video, call alerts, heart rate
     * monitoring, audio playback or speech output according to preferences; it finishes early if
     * the requested position does not exist.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before anything else so the close delays measured by checkTimer and onStop
        // include the whole setup time.
        mCreatedTime = System.currentTimeMillis();
        Log.d(LOGTAG, "onCreate " + mCreatedTime);
        mActivity = this;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // whatsapp_video "UNKNOWN" vs "OK"
        SharedPreferences.Editor editor = mPreferences.edit();
        // Writes the video-support preference on every card creation: the three listed
        // manufacturers get "OK" and all others "UNKNOWN". The checks in this class react only to
        // "FAILED", so both values allow video playback, and any earlier "FAILED" value is
        // replaced here.
        if (Build.MANUFACTURER.equals("Xiaomi")
                || Build.MANUFACTURER.equals("samsung")
                || Build.MANUFACTURER.equals("oppo")) {
            Log.d(LOGTAG, "Manufacturer " + Build.MANUFACTURER + " whatsapp_video OK");
            editor.putString("whatsapp_video", "OK");
        } else {
            Log.d(LOGTAG, "Manufacturer " + Build.MANUFACTURER + " whatsapp_video UNKNOWN");
            editor.putString("whatsapp_video", "UNKNOWN");
        }
        editor.apply();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // getSystemService may return null; every later use of mAudioManager is guarded the same
        // way.
        if (mAudioManager != null) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // Turns the screen on and shows the card over the lock screen right away; onResume later
        // releases the wake lock and clears these window flags again.
        keepScreenOn();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // A stored value of zero or more becomes both the ambient close delay and the countdown
        // start, e.g. 5 closes the card after about 5 seconds; -1 or a missing key falls back to
        // SECONDS_TO_AUTOCLOSE (10).
        mAutoClose = mPreferences.getInt("autoclose", -1);
        if (mAutoClose > -1) {
            mCounter = mAutoClose;
            Log.d(LOGTAG, "Setting Counter to " + mCounter);
        } else {
            Log.d(LOGTAG, "autoclose = -1");
            mAutoClose = SECONDS_TO_AUTOCLOSE;
            mCounter = SECONDS_TO_AUTOCLOSE;
            Log.d(LOGTAG, "Setting Counter to " + SECONDS_TO_AUTOCLOSE + " sec for regular users");
        }

        // Extras choose which packet to show and how the card behaves; with no extras the card
        // shows position 0 of the element list.
        Bundle bundle = getIntent().getExtras();
        boolean instant = false;
        boolean grouped = false;
        if (bundle != null) {
            if (bundle.containsKey("position")) {
                mPosition = bundle.getInt("position");
                Log.d(LOGTAG, "mPosition " + mPosition);
            }
            // A call card always gets 20 seconds, overriding the autoclose preference read above.
            if (bundle.containsKey("call")) {
                mCall = bundle.getBoolean("call");
                Log.d(LOGTAG, "bundle.containsKey call = " + Boolean.toString(mCall));
                if (mCall) {
                    mAutoClose = 20;
                    mCounter = 20;
                    Log.d(LOGTAG, "mCall is TRUE. Setting Counter to " + mCounter);
                }
            } else {
                mCall = false;
                Log.d(LOGTAG, "bundle does not contain key call. mCall = " + Boolean.toString(mCall));
            }

            // A font-change card counts as already interacted with, so neither the countdown nor
            // checkTimer closes it.
            if (bundle.containsKey("font")) {
                mFontChange = bundle.getBoolean("font");
                mInteracted = true;
                Log.d(LOGTAG, "Font change card.");
            }
            // Only the presence of "vibrate" matters, not its value; it makes the card read from
            // the main element list even when "grouped" is also set, and later enables ambient
            // mode.
            if (bundle.containsKey("vibrate")) {
                instant = true;
                Log.d(LOGTAG, "bundle contains vibrate so instant = " + Boolean.toString(instant));
            }
            // "grouped" selects the groupedElements list, but only when "vibrate" is absent.
            if (bundle.containsKey("grouped")) {
                grouped = bundle.getBoolean("grouped");
                Log.d(LOGTAG, "bundle contains grouped = " + grouped);
            } else {
                Log.d(LOGTAG, "bundle does not contain grouped");
            }
        }

        // The bound check on elements applies to every source, and a grouped card also needs the
        // position inside groupedElements; e.g. with 3 elements and position 3 the card finishes.
        // The return is needed because everything below dereferences mDataPacket.
        if (InformerApp.elements.size() > mPosition) {
            if (instant) {
                mDataPacket = InformerApp.elements.get(mPosition);
                Log.d(LOGTAG, "instant is true so reading mDataPacket from elements at position " + Integer.toString(mPosition) + " - " + mDataPacket.sender + ": " + mDataPacket.message);
            } else if (grouped) {
                if (InformerApp.groupedElements.size() > mPosition) {
                    mDataPacket = InformerApp.groupedElements.get(mPosition);
                    Log.d(LOGTAG, "grouped is true. So reading mDataPacket from groupedElements at position " + Integer.toString(mPosition) + " - " + mDataPacket.sender + ": " + mDataPacket.message);
                } else {
                    Log.d(LOGTAG, "InformerApp.groupedElements.size() = " + Integer.toString(InformerApp.groupedElements.size()) + ", mPosition = " + Integer.toString(mPosition) + ". Exiting..");
                    MessageCardActivity.this.finish();
                    return;
                }
            } else {
                mDataPacket = InformerApp.elements.get(mPosition);
                Log.d(LOGTAG, "grouped is false. So reading mDataPacket from elements at position " + Integer.toString(mPosition) + " - " + mDataPacket.sender + ": " + mDataPacket.message);
            }
        } else {
            Log.d(LOGTAG, "InformerApp.elements.size() = " + Integer.toString(InformerApp.elements.size()) + ", mPosition = " + Integer.toString(mPosition) + ". Exiting..");
            MessageCardActivity.this.finish();
            return;
        }

        // Cards opened by showNextCard carry "invoked", so they never auto-close.
        if (bundle != null && bundle.containsKey("invoked")) {
            mInteracted = true;
            Log.d(LOGTAG, "bundle contains invoked so mInteracted = true");
        }

        // Every branch picks the round layout and chooses only between dark and light by
        // InformerApp.dark; the light layout also turns on the coloured header below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getResources().getConfiguration().isScreenRound()) {
                if (InformerApp.dark) {
                    setContentView(R.layout.message_card_dark_round);
                } else {
                    setContentView(R.layout.message_card_light_round);
                    mUseHeaderColor = true;
                }
            } else {
                if (InformerApp.dark) {
                    setContentView(R.layout.message_card_dark_round);
                } else {
                    setContentView(R.layout.message_card_light_round);
                    mUseHeaderColor = true;
                }
            }
        } else {
            if (InformerApp.dark) {
                setContentView(R.layout.message_card_dark_round);
            } else {
                setContentView(R.layout.message_card_light_round);
                mUseHeaderColor = true;
            }
        }

        // The image is decoded into the shared InformerApp.imageBitmap as well as shown here;
        // without image bytes the view is hidden, and the GIF video step later replaces this view
        // by index.
        mImageView = findViewById(R.id.image_place_id);
        if (mDataPacket.image != null) {
            InformerApp.imageBitmap = BitmapFactory.decodeByteArray(mDataPacket.image, 0, mDataPacket.image.length);
            mImageView.setImageBitmap(InformerApp.imageBitmap);
            // Tapping the image plays an mp4 or mov attachment through playVoiceMessage, which
            // opens the video screen, unless the video preference is "FAILED"; any other case
            // opens ImageCardActivity.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDataPacket.extension != null
                            && (mDataPacket.extension.toLowerCase().contains("mp4")
                            || mDataPacket.extension.toLowerCase().contains("mov"))) {
                        if (!mPreferences.getString("whatsapp_video", "UNKNOWN").equals("FAILED")) {
                            Log.d(LOGTAG, "Extension " + mDataPacket.extension + ". Playing video..");
                            playVoiceMessage();
                        } else {
                            startActivity(new Intent(getApplicationContext(), ImageCardActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getApplicationContext(), ImageCardActivity.class));
                    }
                }
            });
        } else {
            mImageView.setVisibility(View.GONE);
        }

        mScrollView     = findViewById(R.id.scrollview_id);
        mContainerLayout = findViewById(R.id.card_container);
        // Any scrolling counts as interaction and cancels the auto-close countdown.
        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onInteraction();
            }
        });

        mTitleTextView  = findViewById(R.id.title);
        mTitleTextView.setText(mDataPacket.sender);
        mTitleTextView.setContentDescription(mDataPacket.sender);
        // Tapping the sender name rebuilds the conversation with this sender, or toggles its
        // scroll position once built, without the scroll-to-bottom that a swipe requests.
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChat(false);
            }
        });

        // In the dark theme the sender name is tinted per app through ColorUtils instead of
        // colouring the header.
        if (InformerApp.dark) {
            mTitleTextView.setTextColor(ColorUtils.getColorByApp(getApplicationContext(), mDataPacket.appName));
        }

        if (mUseHeaderColor) {
            LinearLayout headerLayout = findViewById(R.id.header_id);
            int headerColor;
            // Unknown app names use the default background colour; two of the listed names share
            // one colour resource.
            switch (mDataPacket.appName) {
                case "WhatsApp":
                    headerColor = getResources().getColor(R.color.WhatsApp);
                    break;
                case "Facebook Messenger":
                    headerColor = getResources().getColor(R.color.FBMessenger);
                    break;
                case "Gmail":
                    headerColor = getResources().getColor(R.color.Gmail);
                    break;
                case "Instagram":
                    headerColor = getResources().getColor(R.color.Instagram);
                    break;
                case "Telegram":
                    headerColor = getResources().getColor(R.color.Telegram);
                    break;
                case "Textra":
                    headerColor = getResources().getColor(R.color.Textra);
                    break;
                case "Twitter":
                    headerColor = getResources().getColor(R.color.Twitter);
                    break;
                case "Viber":
                    headerColor = getResources().getColor(R.color.Viber);
                    break;
                case "Outlook":
                    headerColor = getResources().getColor(R.color.Textra);
                    break;
                case "Hangouts":
                    headerColor = getResources().getColor(R.color.Hangouts);
                    break;
                default:
                    headerColor = getResources().getColor(R.color.defaultBGColor);
                    break;
            }
            headerLayout.setBackgroundColor(headerColor);
        }

        TextView imTextView = findViewById(R.id.appname);
        imTextView.setText(mDataPacket.appName);
        imTextView.setContentDescription(mDataPacket.appName);

        mTimeTextView   = findViewById(R.id.time);
        mTimeTextView.setText(mDataPacket.time);

        mNewMessageIndicator = findViewById(R.id.new_message_id);
        if (mNewMessageIndicator != null) {
            mNewMessageIndicator.setVisibility(View.GONE);
        }

        mMessageText    = findViewById(R.id.message);
        mMessageText.setText(mDataPacket.message);
        mMessageText.setContentDescription(mDataPacket.message);
        // Checked after setText, so a message under 40 characters, e.g. a 12-character "See you
        // soon", is centred while longer ones keep the layout gravity.
        if (mMessageText.getText().length() < 40) {
            mMessageText.setGravity(Gravity.CENTER); // trying to center small messages
        }
        // Touches on the message text drive the swipe detection in onTouch.
        mMessageText.setOnTouchListener(this);

        // The contact picture is only looked up and wired when icon bytes exist; tapping it asks
        // the phone to open the chat.
        if (mDataPacket.icon != null) {
            mIconView   = findViewById(R.id.contact_image);
            mIconView.setImageBitmap(BitmapFactory.decodeByteArray(mDataPacket.icon, 0, mDataPacket.icon.length));
            mIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat();
                }
            });
        }

        // The confirm button passes mark = true, while the delete button and the stem key call
        // confirm with false; the flag travels in the /confirm data item.
        confirmImageBtn = findViewById(R.id.confirm_button_id);
        confirmImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInteraction();
                confirm(true);
            }
        });
        confirmImageBtn.setContentDescription("Confirm");
        // On a call card the same button accepts the call; confirm sends the call flag and the
        // current time with the key.
        if (mCall) {
            confirmImageBtn.setImageResource(R.drawable.phone);
            confirmImageBtn.setContentDescription("Accept");
        }

        // if pref_delete_emails is true
        if (mPreferences.getBoolean("pref_delete_emails", false)
                && (mDataPacket.appName.equals("Gmail")
                || mDataPacket.packageName.equals("com.microsoft.office.outlook"))) {
            // Only the icon and description change here; confirm sends the same /confirm request,
            // and its success callback removes the packet from the local list for the mail app
            // name when this preference is on.
            confirmImageBtn.setImageResource(R.drawable.trash_icon);
            confirmImageBtn.setContentDescription("Move to trash");
        }

        // The voice button stays invisible unless the packet has a non-zero timestamp, which is
        // the only case where reply controls are built.
        voiceImageBtn = findViewById(R.id.voice_button_id);
        voiceImageBtn.setVisibility(View.INVISIBLE);
        voiceImageBtn.setImageResource(R.drawable.mic_dark);
        voiceImageBtn.setContentDescription("Microphone");

        deleteImageBtn = findViewById(R.id.delete_button_id);
        // While audio plays this button lowers the volume one step instead of deleting: the stored
        // InformerApp.volume (maximum if 0) is applied first, then lowered, then stored again.
        // Example: stored 0 and maximum 15 gives 15, lowered to 14, and "14" is toasted.
        deleteImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayingAudio) {
                    if (mAudioManager != null) {
                        if (InformerApp.volume == 0) {
                            InformerApp.volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        }
                        InformerApp.log(LOGTAG, "Stream volume was " + InformerApp.volume);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, InformerApp.volume, 0);
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                        InformerApp.volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        InformerApp.log(LOGTAG, "Stream volume now " + InformerApp.volume);
                        showToast(String.valueOf(InformerApp.volume), Gravity.TOP, Toast.LENGTH_SHORT);
                    }
                } else {
                    deleteMessage();
                }
            }
        });
        deleteImageBtn.setContentDescription("Delete");

        // Subscribers get the stored font size, e.g. 16 sp for the message and 18 sp for the
        // title, and the stored button size; others keep the layout sizes.
        if (InformerApp.subscribed) {
            mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPreferences.getInt("font_size", 14));
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mPreferences.getInt("font_size", 14) + 2));
            resizeButtons();
        }

        // One shared params instance sizes every added reply button to full width and content
        // height.
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A null timestamp builds no reply controls at all; 0 only adds an invisible padding
        // button on round screens so the last content can scroll clear of the curved edge; any
        // other value builds the full reply UI.
        if (mDataPacket.timestamp == null) {
            Log.d(LOGTAG, "timestamp is null");
        } else {
            Log.d(LOGTAG, "Reading timestamp from dataPacket: "
                    + Long.toString(mDataPacket.timestamp));
            if (mDataPacket.timestamp == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getResources().getConfiguration().isScreenRound()) {
                        final Button paddingButton = new Button(this);
                        paddingButton.setVisibility(View.INVISIBLE);
                        paddingButton.setText("-");
                        paddingButton.setLayoutParams(buttonParams);
                        mContainerLayout.addView(paddingButton);
                    }
                }
            } else {
                // firstReplyToday compares only the day of the month with the "day" preference
                // that sendReply writes, so a reply on the 5th of one month and the 5th of the
                // next count as the same day; the value is only logged.
                Calendar calendar = Calendar.getInstance();
                int today = calendar.get(Calendar.DAY_OF_MONTH);
                boolean firstReplyToday;
                int lastReplyDay = mPreferences.getInt("day", 0); // if 0 no saved replies
                firstReplyToday = lastReplyDay != today;

                Log.d(LOGTAG, "Subscribed " + InformerApp.subscribed + ", firstReplyToday " + firstReplyToday);

                // Shared by every reply button: the button's current text is sent as the reply, so
                // the dictation buttons send whatever text they last received.
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Button button = (Button) v;
                        final String reply = button.getText().toString();
                        sendReply(reply);
                    }
                };

                voiceImageBtn.setVisibility(View.VISIBLE);
                // Tap routing: while audio plays it raises the volume one step; a subscriber who
                // is recording stops and sends; otherwise "tap_to_dictate" chooses dictation
                // (in-app or system) and its absence chooses recordAudio. Non-subscribers always
                // go to transcribeSpeech.
                voiceImageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDoNotClose = true;
                        Log.d(LOGTAG, "Clicked on voice button");

                        onInteraction();

                        if (isPlayingAudio) {
                            // change playback volume
                            if (mAudioManager != null) {
                                if (InformerApp.volume == 0) {
                                    InformerApp.volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                }
                                InformerApp.log(LOGTAG, "Stream volume was " + InformerApp.volume);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, InformerApp.volume, 0);
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                                InformerApp.volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                InformerApp.log(LOGTAG, "Stream volume now " + InformerApp.volume);
                                showToast(String.valueOf(InformerApp.volume), Gravity.TOP, Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (InformerApp.subscribed) {
                                if (InformerApp.recording) {
                                    Log.d(LOGTAG, "mRecording true, so stopRecording");
                                    stopRecording();
                                } else {
                                    if (mPreferences.getBoolean("tap_to_dictate", false)) {
                                        if (mPreferences.getBoolean("informer_dictation", false)) {
                                            transcribeSpeech();
                                        } else {
                                            googleVoiceInput();
                                        }
                                    } else { // long tap to dictate
                                        recordAudio();
                                    }
                                }
                            } else {
                                transcribeSpeech();
                            }
                        }
                    }
                });
                // The long press mirrors the tap: with "tap_to_dictate" on, a long press records,
                // otherwise it dictates; non-subscribers get the system voice input. Returning
                // true consumes the event so no tap follows.
                voiceImageBtn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mDoNotClose = true;
                        onInteraction();
                        if (isPlayingAudio) {
                            // increase playback volume
                            if (mAudioManager != null) {
                                if (InformerApp.volume == 0) {
                                    InformerApp.volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                }
                                InformerApp.log(LOGTAG, "Stream volume was " + InformerApp.volume);
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, InformerApp.volume, 0);
                                // Unlike the tap path this uses adjustVolume, which lets the
                                // system pick the stream, after first forcing the music stream to
                                // the stored level.
                                mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                                InformerApp.volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                InformerApp.log(LOGTAG, "Stream volume now " + InformerApp.volume);
                            }
                        } else {
                            if (InformerApp.subscribed) {
                                if (mPreferences.getBoolean("tap_to_dictate", false)) {
                                    recordAudio();
                                } else { // long tap to dictate
                                    if (mPreferences.getBoolean("informer_dictation", false)) {
                                        transcribeSpeech();
                                    } else {
                                        googleVoiceInput();
                                    }
                                }
                            } else {
                                googleVoiceInput();
                            }
                        }
                        return true;
                    }
                });

                // Both dictation buttons are added to the container before the suggestion and
                // phrase buttons, so dictated text appears above them once made visible.
                voiceTextBtn = new Button(this);
                voiceTextBtn.setLayoutParams(buttonParams);
                voiceTextBtn.setVisibility(View.GONE);
                voiceTextBtn.setOnClickListener(onClickListener);
                mContainerLayout.addView(voiceTextBtn);

                voiceQuestionBtn = new Button(this);
                voiceQuestionBtn.setLayoutParams(buttonParams);
                voiceQuestionBtn.setVisibility(View.GONE);
                voiceQuestionBtn.setOnClickListener(onClickListener);
                mContainerLayout.addView(voiceQuestionBtn);

                // Suggested replies generated from the message text with the "GENTLE" style; these
                // buttons get the same send-on-click listener as the phrases.
                if (mPreferences.getBoolean("pref_chat_bot_key", false)) {
                    ArrayList<String> replies = ReplyAssistant.getReplies(mDataPacket.message, "GENTLE");
                    for (int i = 0; i < replies.size(); i++) {
                        Button button;
                        button = new Button(this);
                        button.setLayoutParams(buttonParams);
                        button.setOnClickListener(onClickListener);
                        mContainerLayout.addView(button);
                        button.setText(replies.get(i));
                        button.setContentDescription(replies.get(i));
                    }
                }

                // phrase replies below the keyboard input
                if (!mPreferences.getBoolean("pref_voice_input_above", false)) {
                    // show only first 15 replies
                    for (int i = 0; i < 15; i++) {
                        // Reads the first 15 entries of InformerApp.phrases; with "pref_replies"
                        // off the buttons are still created but never added, so no phrase buttons
                        // appear. Exactly one of the two phrase loops runs, placing the phrases
                        // before or after the keyboard row depending on "pref_voice_input_above".
                        final Button button = new Button(this);
                        button.setText(InformerApp.phrases.get(i));
                        button.setLayoutParams(buttonParams);
                        button.setOnClickListener(onClickListener);
                        if (mPreferences.getBoolean("pref_replies", true)) {
                            mContainerLayout.addView(button);
                        }
                        button.setContentDescription(InformerApp.phrases.get(i));
                    }
                }

                // The keyboard row is built only on API 23 and later; on older versions editTV
                // stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final LinearLayout kbLayout = new LinearLayout(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(10, 10, 10, 10);
                    kbLayout.setLayoutParams(layoutParams);
                    kbLayout.setPadding(5, 0, 5, 0);
                    kbLayout.setVerticalGravity(Gravity.CENTER);
                    kbLayout.setBackgroundResource(R.drawable.btn_layout_bg_dark);

                    // The field starts with a prompt text; weight 1 lets it fill the row beside
                    // the send arrow.
                    editTV = new EditText(this);
                    editTV.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    editTV.setText(getString(R.string.type_here));
                    editTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    editTV.setTextColor(getResources().getColor(R.color.light_grey));
                    editTV.setTextSize(18);
                    editTV.setContentDescription("Keyboard input field");
                    // On first focus the prompt text is cleared and the card is kept open; if
                    // dictation already filled the field (mTextInputUpdated), the text stays.
                    editTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            Log.d(LOGTAG, "Keyboard input onFocusChange. hasFocus? " + hasFocus);
                            if (hasFocus) {
                                if (!mTextInputUpdated) {
                                    mDoNotClose = true;
                                    editTV.getText().clear();
                                }
                                Log.d(LOGTAG, "Text cleared.");
                            }
                        }
                    });
                    kbLayout.addView(editTV);

                    // The send arrow takes the confirm button's current size, including any resize
                    // done by resizeButtons above.
                    sendImageView = new ImageView(this);
                    sendImageView.setImageResource(R.drawable.arrow);
                    sendImageView.setLayoutParams(new LinearLayout.LayoutParams(
                            confirmImageBtn.getLayoutParams().width,
                            confirmImageBtn.getLayoutParams().height));
                    sendImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String text = editTV.getText().toString();
                            // An empty field sends nothing and leaves the card open.
                            if (text.isEmpty()) {
                                return;
                            }
                            // Only the first character is upper-cased, e.g. "ok thanks" is sent as
                            // "Ok thanks"; the toast and history entry below use the uncapitalised
                            // text.
                            final String reply = text.substring(0, 1).toUpperCase() + text.substring(1);
                            Log.d(LOGTAG, "Sending keyboard typed reply (" + text + ") to "
                                    + mDataPacket.sender + ", timestamp " + mDataPacket.timestamp);
                            // Same /reply item that sendReply builds: the reply text plus the
                            // original message timestamp, marked urgent on both the builder and
                            // the request.
                            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/reply").setUrgent();
                            DataMap dataMap = putDataMapRequest.getDataMap();
                            dataMap.putString("reply", reply);
                            dataMap.putLong("timestamp", mDataPacket.timestamp);
                            PutDataRequest request = putDataMapRequest.asPutDataRequest();
                            request.setUrgent();
                            Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
                            // The success callback may run after the card has finished, because
                            // this path shows the confirmation and finishes without waiting for
                            // it.
                            dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                                @Override
                                public void onSuccess(DataItem dataItem) {
                                    Log.d(LOGTAG, "onSuccess: " + dataItem);
                                    showToast("Replied to " + mDataPacket.sender + ": " + text,
                                            Gravity.CENTER, Toast.LENGTH_SHORT);
                                    if (mPreferences.getBoolean("pref_replies_in_history", true)) {
                                        // The history entry goes to index 0 of the shared element
                                        // list, which shifts every existing element one position
                                        // later.
                                        String currentTimeString = new SimpleDateFormat("HH:mm").format(new Date());
                                        InformerApp.elements.add(0, new DataPacket(null, "", "Informer",
                                                currentTimeString, mDataPacket.sender, "Informer: " + text));
                                    }
                                }
                            });
                            // Unlike sendReply, the confirmation is shown and the card finished
                            // straight away, before the data item is confirmed as stored.
                            final Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
                            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.replied_to)
                                    + " " + mDataPacket.sender + ": " + text);
                            startActivity(intent);
                            MessageCardActivity.this.finish();
                        }
                    });
                    kbLayout.addView(sendImageView);
                    sendImageView.setContentDescription("Send reply from text input field");
                    mContainerLayout.addView(kbLayout);
                }

                // phrase replies below the keyboard input field when voice input is above
                if (mPreferences.getBoolean("pref_voice_input_above", false)) {
                    // show only first 15 replies
                    for (int i = 0; i < 15; i++) {
                        final Button button = new Button(this);
                        button.setText(InformerApp.phrases.get(i));
                        button.setLayoutParams(buttonParams);
                        button.setOnClickListener(onClickListener);
                        if (mPreferences.getBoolean("pref_replies", true)) {
                            mContainerLayout.addView(button);
                        }
                        button.setContentDescription(InformerApp.phrases.get(i));
                    }
                }
            }
        }

        // Footer showing the app version, added after all reply controls so it sits at the bottom
        // of the card.
        TextView version = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 20);
        version.setLayoutParams(layoutParams);
        version.setGravity(Gravity.CENTER_HORIZONTAL);
        version.setTextColor(getResources().getColor(R.color.grey));
        version.setText("Informer " + InformerApp.versionName);
        version.setContentDescription(version.getText());
        mContainerLayout.addView(version);

        // if video playback did not fail and the message is a GIF with attached video, play it
        if (!mPreferences.getString("whatsapp_video", "UNKNOWN").equals("FAILED")
                && mDataPacket.message.contains("GIF")
                && mDataPacket.audio != null) {
            // For a GIF message the attached bytes are written to informer.mp4 in the app files
            // directory, the same file playVoiceMessage uses for mov attachments.
            final String filePath = getApplicationContext().getFilesDir() + "/" + "informer.mp4";
            FileUtils.saveByteArrayToFile(mDataPacket.audio, filePath);

            // The video view takes the image view's place at the same child index, and the
            // completion listener restarts it so it loops.
            mVideoPlayer = new VideoView(this);
            mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 400);
            params.gravity = Gravity.CENTER;
            mVideoPlayer.setLayoutParams(params);
            mVideoPlayer.setVideoPath(filePath);
            // Tapping the inline video opens the full-screen player for subscribers and finishes
            // this card; others get the premium toast.
            mVideoPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InformerApp.subscribed) {
                        startActivity(new Intent(getApplicationContext(), VideoActivity.class)); // opens fullscreen activity with the video
                        MessageCardActivity.this.finish();
                    } else {
                        offerPremium();
                    }
                }
            });
            mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mVideoPlayer.start();
                }
            });
            int imageIndex = mContainerLayout.indexOfChild(mImageView);
            mContainerLayout.removeViewAt(imageIndex);
            mContainerLayout.addView(mVideoPlayer, imageIndex);
            mVideoPlayer.start();
        }

        // Only cards started with "vibrate" enable ambient mode here and stay open when the watch
        // enters ambient mode; other cards finish in onEnterAmbient.
        if (bundle != null && bundle.containsKey("vibrate")) {
            Log.d(LOGTAG, "Bundle containsKey vibrate");
            // Instant cards enable ambient mode and set mInstantMode, so onEnterAmbient does not
            // close them.
            setAmbient();
            // card is entered by vibration (instant mode), so don't close on entering ambient
            mInstantMode = true;
            // A call card wakes the screen again and vibrates once (repeat index -1): 1 second on,
            // 2 seconds off, four times, about 10 seconds in total, then rings if enabled.
            if (mCall) {
                keepScreenOn();
                long[] callPattern = {0, 1000, 2000, 1000, 2000, 1000, 2000, 1000};
                mVibrator.vibrate(callPattern, -1);

                // play ringtone
                ring();
            }
        }

        // Heart rate display is opt-in; when permission is missing only the request is made, and
        // the listener is registered on a later card creation once the permission is granted.
        if (mPreferences.getBoolean("pref_heart_rate", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(LOGTAG, "Requesting permission for body sensors..");
                    requestPermissions(new String[]{android.Manifest.permission.BODY_SENSORS}, MY_PERMISSIONS_REQUEST_BODY_SENSOR);
                } else {
                    // SENSOR_DELAY_NORMAL updates feed onSensorChanged, which overwrites the time
                    // text with the reading; onPause unregisters the listener.
                    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    Sensor heartSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                    if (heartSensor != null) {
                        mSensorManager.registerListener(this, heartSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        Log.d(LOGTAG, "Registered listener for heart rate sensor.");
                    } else {
                        Log.d(LOGTAG, "Failed to register listener for heart rate sensor.");
                    }
                }
            }
        } else {
            Log.d(LOGTAG, "pref_heart_rate is false");
        }

        // if audio is not null, play it through MediaPlayer
        if (mDataPacket.audio != null) {
            // With audio attached the confirm button becomes a play button and a MediaPlayer is
            // created for playVoiceMessage, onPrepared and onCompletion to share.
            mAudio = true;
            confirmImageBtn.setImageResource(R.drawable.play_icon);
            confirmImageBtn.setContentDescription("Play audio");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(false);
            // Autoplay needs "pref_play_audio"; with "auto_play_headset_only" set it only starts
            // when TTSManager reports a Bluetooth connection.
            if (mPreferences.getBoolean("pref_play_audio", false)) {
                // autoplay only when a headset is connected
                if (mPreferences.getBoolean("auto_play_headset_only", false)) {
                    if (TTSManager.isBluetoothConnected()) {
                        playVoiceMessage();
                    } else {
                        InformerApp.log(LOGTAG, "Headset is not connected. Skipping auto play..");
                        // This return also skips the scroll view focus request at the end of
                        // onCreate.
                        return;
                    }
                } else { // if play audio enabled, always autoplay
                    playVoiceMessage();
                }
            }
        } else {
            Log.d(LOGTAG, "No audio in DataPacket..");
            // Without audio, the same preference reads the message aloud through the shared
            // text-to-speech helper instead.
            if (mPreferences.getBoolean("pref_play_audio", false)) {
                // For the mail app only the first line is spoken; the split accepts both \n and
                // \r\n line endings.
                if (mDataPacket.appName.equals("Gmail")) { // if email, speak only first line
                    String[] lines = mDataPacket.message.split("\\r?\\n");
                    if (lines.length > 0) {
                        InformerApp.tts.speak(mDataPacket.sender, lines[0]);
                    }
                } else { // if not Gmail, speak full text
                    InformerApp.tts.speak(mDataPacket.sender, mDataPacket.message);
                }
            }
        }

        // scrollview focusing for proper scrolling
        mScrollView.setFocusable(true);
        mScrollView.requestFocus();
    }

    /**
     * Recording happens only when RECORD_AUDIO is granted and the user has a subscription with
     * voice replies enabled; otherwise it falls back to dictation. The same two conditions make
     * onResume prepare mRecorder, which startRecording relies on.
     */
    private void recordAudio() {
        Log.d(LOGTAG, "recordAudio()");
        // The version test is strictly greater than API 23, so on API 23 and below this method
        // does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // check whether PackageManager.PERMISSION_GRANTED for RECORD_AUDIO
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                if (InformerApp.subscribed && mPreferences.getBoolean("pref_voice_replies", false)) {
                    if (InformerApp.recording) {
                        Log.d(LOGTAG, "mRecording true, so stopRecording");
                        stopRecording();
                    } else {
                        startRecording();
                    }
                } else { // otherwise fall back to speech transcription
                    transcribeSpeech();
                }
            } else {
                // Without permission only the request is made; the user must tap again once it is
                // granted.
                shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO);
                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
            }
        }
    }

    /**
     * From API 30 on, dictation goes through the system voice input activity; before that the
     * in-process SpeechRecognizer from onResume is used and its results arrive through the
     * RecognitionListener callbacks and updateVoiceBtn.
     */
    private void transcribeSpeech() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            googleVoiceInput();
        } else {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mSpeechRecognizer.startListening(intent);
            voiceImageBtn.setImageResource(R.drawable.mic_rec);
            mVibrator.vibrate(short_vibro, -1);
            // The recording icon stays until onEndOfSpeech restores the microphone icon.
            if (!mVoiceScrolled) {
                mScrollView.smoothScrollBy(0, 100); // if user taps it first time, scroll lower
                mVoiceScrolled = true;
            }
        }
    }

    /**
     * Opens the system speech activity; its result returns to onActivityResult under
     * SPEECH_REQUEST_CODE, where the first candidate fills the dictation buttons and text field.
     */
    private void googleVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    /**
     * Applies the stored button size, default 64 pixels, to the confirm, voice and delete buttons;
     * the casts require all three to sit in a RelativeLayout in the card layout.
     */
    private void resizeButtons() {
        int buttonSize = mPreferences.getInt("button_size", 64);
        RelativeLayout.LayoutParams confirmBtnLayoutParams = (RelativeLayout.LayoutParams) confirmImageBtn.getLayoutParams();
        confirmBtnLayoutParams.width = buttonSize;
        confirmBtnLayoutParams.height = buttonSize;
        confirmImageBtn.setLayoutParams(confirmBtnLayoutParams);
        RelativeLayout.LayoutParams voiceBtnLayoutParams = (RelativeLayout.LayoutParams) voiceImageBtn.getLayoutParams();
        voiceBtnLayoutParams.width = buttonSize;
        voiceBtnLayoutParams.height = buttonSize;
        voiceImageBtn.setLayoutParams(voiceBtnLayoutParams);
        RelativeLayout.LayoutParams delBtnLayoutParams = (RelativeLayout.LayoutParams) deleteImageBtn.getLayoutParams();
        delBtnLayoutParams.width = buttonSize;
        delBtnLayoutParams.height = buttonSize;
        deleteImageBtn.setLayoutParams(delBtnLayoutParams);
    }

    /**
     * Wakes the device and shows the card over the keyguard using window flags, a full wake lock
     * and the API 26+ and API 27+ calls; called at creation, on a call, on playback start and on
     * recording start.
     */
    private void keepScreenOn() {
        Log.d(LOGTAG, "keepScreenOn()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // A lock still held from an earlier call is released first, so this field never leaves a
        // held lock behind when replaced.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // The lock is acquired without a timeout; onResume and onDestroy release it.
        mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "informer:wakelocktag");
        mWakeLock.acquire();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(mActivity, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }
    }

    /**
     * Sends one reply text to the phone as an urgent /reply item keyed by the original message
     * timestamp; only after the item is stored does it show the confirmation, add a history entry
     * and finish the card.
     */
    private void sendReply(final String reply) {
        Log.d(LOGTAG, "Sending reply to " + mDataPacket.sender + ": "
                + reply + ", timestamp " + mDataPacket.timestamp);
        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/reply").setUrgent();
        final DataMap dataMap = putDataMapRequest.getDataMap();
        dataMap.putString("reply", reply);
        dataMap.putLong("timestamp", mDataPacket.timestamp);

        final PutDataRequest request = putDataMapRequest.asPutDataRequest();
        request.setUrgent();
        final Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
        dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOGTAG, "onSuccess: " + dataItem);
                final Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
                intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.replied_to)
                        + " " + mDataPacket.sender + ": " + reply);
                startActivity(intent);
                if (mPreferences.getBoolean("pref_replies_in_history", true)) { // default value true
                    String currentTimeString = new SimpleDateFormat("HH:mm").format(new Date());
                    InformerApp.elements.add(0, new DataPacket(null, "", "Informer",
                            currentTimeString, mDataPacket.sender, "Informer: " + reply));
                }
                // close the card after the reply is sent
                MessageCardActivity.this.finish();
            }
        });

        // The "day" preference is written immediately, whether or not the data item is ever
        // stored; onCreate compares it with today's day of month.
        final Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("day", today); // save replying day
        editor.apply();
    }

    /**
     * Plays the attached media for subscribers: the bytes are written to a file in the app files
     * directory, mp4 and mov attachments hand off to a full-screen activity and finish the card,
     * and anything else is prepared asynchronously in mMediaPlayer so onPrepared starts it.
     * Non-subscribers only get the premium toast.
     */
    public void playVoiceMessage() {
        // Before API 24 the legacy stream type is used instead of AudioAttributes; both route
        // playback to the music stream, which the volume buttons adjust.
        if (InformerApp.subscribed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mMediaPlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build()
                );
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // The file name is "informer" plus the packet extension, e.g. ".m4a" gives
            // informer.m4a; mov attachments are written as informer.mp4 instead.
            String filePath = getApplicationContext().getFilesDir() + "/"
                    + "informer" + mDataPacket.extension;
            if(mDataPacket.extension != null && mDataPacket.extension.toLowerCase().contains("mov")) {
                filePath = getApplicationContext().getFilesDir() + "/" + "informer.mp4";
            }
            FileUtils.saveByteArrayToFile(mDataPacket.audio, filePath);
            Log.d(LOGTAG, "Saved file to " + filePath);
            if (mDataPacket.extension != null
                    && (mDataPacket.extension.toLowerCase().contains("mp4")
                    || mDataPacket.extension.toLowerCase().contains("mov"))) {
                // When video playback was marked "FAILED" the still image is shown instead, and
                // the card finishes either way.
                if (mPreferences.getString("whatsapp_video", "UNKNOWN").equals("FAILED")) {
                    Log.d(LOGTAG, "whatsapp_video FAILED so showing image instead of video..");
                    startActivity(new Intent(getApplicationContext(), ImageCardActivity.class));
                } else {
                    Log.d(LOGTAG, "Extension mp4. Playing video..");
                    startActivity(new Intent(getApplicationContext(), VideoActivity.class)); // opens fullscreen activity with the video
                }
                MessageCardActivity.this.finish();
            } else {
                // setDataSource needs the player in its idle state; onCompletion and confirm reset
                // it after each playback so the next call can set the source again. A failure is
                // only printed, and prepareAsync then does not reach onPrepared.
                try {
                    mMediaPlayer.setDataSource(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mMediaPlayer.setOnPreparedListener(MessageCardActivity.this);
                mMediaPlayer.setOnCompletionListener(MessageCardActivity.this);
                mMediaPlayer.prepareAsync();
            }
        } else {
            offerPremium();
        }
    }

    /**
     * Shown instead of the premium actions (voice playback, inline video) for users without a
     * subscription.
     */
    private void offerPremium() {
        Toast.makeText(this, getString(R.string.voice_messages_go_premium), Toast.LENGTH_LONG).show();
    }

    /**
     * Called by the MediaPlayer once prepareAsync finishes: the confirm button becomes pause, the
     * voice and delete buttons become volume up and down, and the card is kept open and the screen
     * on before playback starts.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(LOGTAG, "MediaPlayer onPrepared.");
        confirmImageBtn.setImageResource(R.drawable.pause_icon);
        isPlayingAudio = true;
        mDoNotClose = true;
        voiceImageBtn.setImageResource(R.drawable.increase_volume);
        deleteImageBtn.setImageResource(R.drawable.decrease_volume);
        keepScreenOn();
        mMediaPlayer.start();
    }

    /**
     * After playback ends the player is stopped and reset to idle so playVoiceMessage can reuse
     * it, and the buttons get their normal icons back.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        confirmImageBtn.setImageResource(R.drawable.play_icon);
        voiceImageBtn.setImageResource(R.drawable.mic_dark);
        deleteImageBtn.setImageResource(R.drawable.cross_dark);
        // disable and hide buttons for 2 seconds
        voiceImageBtn.setEnabled(false);
        deleteImageBtn.setEnabled(false);
        voiceImageBtn.setVisibility(View.GONE);
        deleteImageBtn.setVisibility(View.GONE);
        isPlayingAudio = false;
        InformerApp.log(LOGTAG, "💤 Disabling buttons for 2 seconds.. ");
        // For these 2 seconds the voice and delete buttons are hidden and disabled, so a tap meant
        // for the volume cannot reach the record or delete action they switch back to.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // enabling buttons back
                voiceImageBtn.setVisibility(View.VISIBLE);
                deleteImageBtn.setVisibility(View.VISIBLE);
                voiceImageBtn.setEnabled(true);
                deleteImageBtn.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * For audio cards this toggles playback. For others it sends a /confirm item with the key,
     * timestamp, call flag and mark flag, and finishes once it is stored; an empty key finishes
     * without sending anything.
     */
    private void confirm(boolean mark) {
        if (mAudio) {
            if (isPlayingAudio) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                confirmImageBtn.setImageResource(R.drawable.play_icon);
                voiceImageBtn.setImageResource(R.drawable.mic_dark);
                deleteImageBtn.setImageResource(R.drawable.cross_dark);
                isPlayingAudio = false;
            } else {
                playVoiceMessage();
            }
        } else {
            if (mDataPacket.key.length() > 0) {
                Log.d(LOGTAG, "Sending read confirmation to " + mDataPacket.appName + ", key " + mDataPacket.key);
                final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/confirm").setUrgent();
                final DataMap dataMap = putDataMapRequest.getDataMap();
                dataMap.putString("key", mDataPacket.key);
                dataMap.putLong("timestamp", mDataPacket.timestamp);
                dataMap.putBoolean("call", mCall);
                dataMap.putBoolean("mark", mark);
                // For calls the second putLong replaces the message timestamp with the current
                // time under the same key.
                if (mCall) {
                    dataMap.putLong("timestamp", System.currentTimeMillis());
                }

                final PutDataRequest request = putDataMapRequest.asPutDataRequest();
                request.setUrgent();
                final Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
                dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        Log.d(LOGTAG, "onSuccess: " + dataItem);
                        // Removal from the local list happens only for the mail app name with
                        // "pref_delete_emails" on, after the phone has the request.
                        if (mPreferences.getBoolean("pref_delete_emails", false)
                                && mDataPacket.appName.equals("Gmail")) {
                            InformerApp.elements.remove(mDataPacket);
                        }
                        MessageCardActivity.this.finish();
                    }
                });
            } else {
                Log.d(LOGTAG, "Key is empty. Skipping read confirmation..");
                MessageCardActivity.this.finish();
            }
        }
    }

    /**
     * Subscribers can ask the phone to open the conversation: an urgent /open item carries the
     * key, timestamp and call flag, and once stored the open-on-phone animation is shown and the
     * card finishes. An empty key finishes without a request.
     */
    private void openChat() {
        if (InformerApp.subscribed) {
            if (mDataPacket.key.length() > 0) {
                Log.d(LOGTAG, "Sending request to open chat on phone: " + mDataPacket.appName + ", key " + mDataPacket.key);
                final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/open").setUrgent();
                final DataMap dataMap = putDataMapRequest.getDataMap();
                dataMap.putString("key", mDataPacket.key);
                dataMap.putLong("timestamp", mDataPacket.timestamp);
                dataMap.putBoolean("call", mCall);
                if (mCall) {
                    dataMap.putLong("timestamp", System.currentTimeMillis());
                }

                final PutDataRequest request = putDataMapRequest.asPutDataRequest();
                request.setUrgent();
                final Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
                dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        Log.d(LOGTAG, "onSuccess: " + dataItem);
                        final Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
                        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                        intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, mDataPacket.appName);
                        startActivity(intent);
                        MessageCardActivity.this.finish();
                    }
                });
            } else {
                Log.d(LOGTAG, "Key is empty. Skipping read confirmation..");
                MessageCardActivity.this.finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.open_chat_go_premium), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On a call card this sends a decline through /confirm; otherwise it removes the packet from
     * the local list, sends a read confirmation with mark false and returns to MainActivity. Both
     * paths finish the card at the end without waiting for the data item.
     */
    private void deleteMessage() {
        if (mCall) {
            Log.d(LOGTAG, "Sending decline phone call: " + mDataPacket.appName + ", key " + mDataPacket.key);
            final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/confirm").setUrgent();
            final DataMap dataMap = putDataMapRequest.getDataMap();
            dataMap.putString("key", mDataPacket.key);
            dataMap.putLong("timestamp", mDataPacket.timestamp);
            dataMap.putBoolean("call", mCall);
            // The "decline" flag distinguishes this request from an accept, which confirm sends on
            // the same path for calls.
            dataMap.putBoolean("decline", true);

            final PutDataRequest request = putDataMapRequest.asPutDataRequest();
            request.setUrgent();
            final Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
            dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                @Override
                public void onSuccess(DataItem dataItem) {
                    Log.d(LOGTAG, "onSuccess: " + dataItem);
                    MessageCardActivity.this.finish();
                }
            });
        } else {
            // delete only in local copy
            InformerApp.elements.remove(mDataPacket);
            mAudio = false; // so confirm() sends a read confirmation instead of playing audio
            confirm(false);
            // MainActivity is started before the finish below, so the user lands on the main list
            // after deleting.
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        MessageCardActivity.this.finish();
    }

    /**
     * Entering ambient mode finishes every card that was not opened in instant mode; instant cards
     * stay and only get the elapsed-time check.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        Log.d(LOGTAG, "onEnterAmbient " + ambientDetails.toString() + " Counter = " + mCounter);
        super.onEnterAmbient(ambientDetails);
        if (!mInstantMode) {
            finish();
        }
        checkTimer();
    }

    /**
     * Returning from ambient mode reapplies the elapsed-time close check.
     */
    @Override
    public void onExitAmbient() {
        Log.d(LOGTAG, "onExitAmbient Counter = " + mCounter);
        super.onExitAmbient();
        checkTimer();
    }

    /**
     * Ambient updates arrive about once a minute, so in ambient mode the close check runs at that
     * pace rather than every second.
     */
    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        Log.d(LOGTAG, "onUpdateAmbient Counter = " + mCounter);
        if (mAutoClose > -1) {
            checkTimer();
        }
    }

    /**
     * Closes the card once more than mAutoClose seconds have passed since mCreatedTime, unless the
     * user interacted or mDoNotClose is set. Example: mAutoClose 10 and 12 000 ms elapsed gives
     * 12000 > 10000, so the card finishes; at exactly 10 000 ms it stays.
     */
    private void checkTimer() {
        if (mInteracted) {
            Log.d(LOGTAG, "User interacted with the card so ignore time delta");
        } else {
            if (mDoNotClose) {
                Log.d(LOGTAG, "Checking timer. mDoNotClose true!");
            } else {
                long now = System.currentTimeMillis();
                long delta = now - mCreatedTime;
                Log.d(LOGTAG, "Delta = " + Long.toString(delta / 1000) + " seconds");
                if (delta > (mAutoClose * 1000)) {
                    Log.d(LOGTAG, "Delta > " + mAutoClose + " seconds. Closing..");
                    finish();
                }
            }
        }
    }

    /**
     * Each return to the foreground re-registers the data listener, restarts the countdown if the
     * user has not interacted, creates a fresh speech recognizer, releases the wake lock and
     * screen flags from keepScreenOn, and prepares the recorder for subscribers with voice
     * replies.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOGTAG, "onResume");
        Log.d(LOGTAG, "Adding listener to Wearable DataClient..");
        Wearable.getDataClient(this.getApplicationContext()).addListener(this);
        if (!mInteracted) {
            if (mAutoClose > -1) {
                // The Handler is created on the main thread, so updateCounter runs on the UI
                // thread while the Timer thread only keeps time; the first tick runs immediately,
                // then once a second.
                final Handler counterHandler = new Handler();
                // On the first resume there is no timer yet, so the cancel throws and is ignored;
                // later resumes stop the old timer before replacing it.
                try {
                    mCountDownTimer.cancel();
                } catch (Exception ignore) { }
                mCountDownTimer = new Timer();
                mCountDownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        counterHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateCounter();
                            }
                        });
                    }
                }, 0, 1000);
            }
        }

        // A new recognizer on every resume, matching the destroy in onPause.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(MessageCardActivity.this);
        mSpeechRecognizer.setRecognitionListener(MessageCardActivity.this);

        // Screen-on ends once the card is in the foreground; later playback or recording calls
        // keepScreenOn again to take a new lock.
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                Log.d(LOGTAG, "mWakeLock.isHeld mWakeLock.release()");
                mWakeLock.release();
            } else {
                Log.d(LOGTAG, "mWakeLock is not held. Skipping release()");
            }
        } else {
            Log.d(LOGTAG, "mWakeLock is null. Skipping release()");
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Ambient support is enabled on every resume, not only for instant cards; onEnterAmbient
        // still finishes non-instant cards.
        setAmbient();

        // The recorder is prepared here in advance so a tap can start recording at once; onPause
        // releases it again.
        if (InformerApp.subscribed) {
            if (mPreferences.getBoolean("pref_voice_replies", false)) {
                // audio recording
                prepareRecorder();
            }
        }
        // The inline GIF video stops when the card leaves the foreground, so it is restarted here;
        // start failures are only logged.
        if (mVideoPlayer != null) {
            try { mVideoPlayer.start(); } catch(Exception e) { Log.e(LOGTAG, "📺 Failed to start mVideoPlayer: " + e.toString()); }
        }
    }

    void setAmbient() {
        setAmbientEnabled();
    }

    /**
     * Runs once a second on the main thread and finishes the card on the tick that reads 0.
     * Example: a counter of 10 is read as 10 on the immediate first tick and reaches 0 on the
     * eleventh tick, about 10 seconds after the timer started.
     */
    private void updateCounter() {
        if (mCounter == 20 || mCounter == 10 || mCounter == 5) {
            Log.d(LOGTAG, "Updating.. Counter = " + mCounter);
        }
        if (mCounter == 0) {
            Log.d(LOGTAG, "Counter = 0. Closing the card.");
            MessageCardActivity.this.finish();
        }
        // Decrements even after finishing, so the counter goes negative if the timer keeps firing
        // before onStop cancels it.
        mCounter--;
    }

    /**
     * Releases what onResume created: the speech recognizer, the sensor listener and the prepared
     * recorder; an unfinished recording is abandoned without sending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOGTAG, "onPause");
        // destroy may throw, e.g. when the recognizer is in an unusable state, so failures are
        // logged instead of stopping onPause.
        try {
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "onPause: Failed to destroy mSpeechRecognizer: " + e.toString());
        }

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // A recording cut short here is dropped; onResume prepares the recorder again.
        if (InformerApp.recording) {
            InformerApp.recording = false;
            voiceImageBtn.setImageResource(R.drawable.mic_dark);
            try {
                mRecordTimer.cancel();
            } catch (Exception ignore) { }
        }
    }

    /**
     * Cleans up listeners, the countdown, the ringtone and recorder, and restores the music volume
     * saved at creation; then it finishes the card only if at least 10 seconds have passed since
     * creation and mDoNotClose is not set.
     */
    @Override
    protected void onStop() {
        Log.d(LOGTAG, "onStop removing listeners..");
        // Matches the addListener in onResume, so data events reach the card only while it is
        // between onResume and onStop.
        Wearable.getDataClient(this.getApplicationContext()).removeListener(this);
        try {
            mCountDownTimer.cancel();
        } catch (Exception ignore) { }
        // Restores the creation-time volume even if the user raised it with the voice button
        // during playback.
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
            mAudioManager.abandonAudioFocus(this);
        }
        if (mRingtone != null) {
            mRingtone.release();
        }
        if (mRecorder != null) {
            try {
                mRecorder.release();
            } catch (Exception e) {
                Log.e(LOGTAG, "Failed to release recorder: " + e.toString());
            }
            mRecorder = null;
        }

        // The finish decision runs after the base class onStop has completed.
        super.onStop();

        long now = System.currentTimeMillis();
        long delta = now - mCreatedTime;
        Log.d(LOGTAG, "onStop - onCreate = " + (delta / 1000) + " seconds");
        // Example: stopped 6 seconds after creation, the card is left alive in the background;
        // stopped after 15 seconds without mDoNotClose, the player is stopped and released and the
        // card finishes.
        if (delta < 10 * 1000) {
            Log.d(LOGTAG, "Delta < 10 seconds. Not finishing yet..");
        } else {
            if (mDoNotClose) {
                Log.d(LOGTAG, "mDoNotClose true. Not finishing..");
            } else {
                Log.d(LOGTAG, "mDoNotClose false. Finishing..");
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                    } catch(Exception e) {
                        Log.e(LOGTAG, "Failed to stop and release MediaPlayer: " + e.toString());
                    }
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A wake lock taken for playback or recording after onResume, and the audio player, end
        // with the card.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Handles data events from the phone while the card is in the foreground: a /remove for the
     * same app closes the card, and a font event stores and applies new font and button sizes.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Freezing copies the events so they stay usable after the buffer is released at the end
        // of this callback.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            final PutDataMapRequest dataMapRequest = PutDataMapRequest.createFromDataMapItem
                    (DataMapItem.fromDataItem(event.getDataItem()));
            final String path = event.getDataItem().getUri().getPath();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if ("/remove".equals(path)) {
                    Long timestamp = dataMapRequest.getDataMap().getLong("timestamp");
                    String appname = dataMapRequest.getDataMap().getString("appname");
                    // Only the app name is compared, so a /remove for any notification of the same
                    // app closes this card; the timestamp is only logged.
                    if (mDataPacket.appName.equals(appname)) {
                        MessageCardActivity.this.finish();
                    }
                    Log.d(LOGTAG, "Received remove onDataChanged: " + timestamp + " " + appname);
                } else if (FONT_PATH.equals(path)) {
                    Log.d(LOGTAG, "Received /font event");
                    // Set even when the event carries no size, so onNewIntent stops appending text
                    // and showing toasts from then on.
                    mFontChange = true;
                    // Both sizes are stored and applied only when "font_size" is present; the
                    // title stays 2 sp larger than the message.
                    if (dataMapRequest.getDataMap().containsKey("font_size")) {
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putInt("font_size", dataMapRequest.getDataMap().getInt("font_size"));
                        editor.putInt("button_size", dataMapRequest.getDataMap().getInt("button_size"));
                        editor.apply();
                        Log.d(LOGTAG, "Updated font size preference");
                        mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPreferences.getInt("font_size", 14));
                        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (mPreferences.getInt("font_size", 14) + 2));
                        resizeButtons();
                    }
                }
            }
        }
    }

    /**
     * Required by CapabilityClient.OnCapabilityChangedListener; capability changes have no effect
     * on the card.
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

    }

    /**
     * Rotary navigation keys scroll by 300 pixels and count as interaction; the first stem button
     * confirms for subscribers; every other key counts as interaction and goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS: // scroll up
                onInteraction();
                mScrollView.smoothScrollBy(0, -300);
                return true;
            case KeyEvent.KEYCODE_NAVIGATE_NEXT: // scroll down
                onInteraction();
                mScrollView.smoothScrollBy(0, 300);
                return true;
            // confirm(false) may not finish the card itself, e.g. on an audio card it only toggles
            // playback, so the countdown is restarted at 1: the immediate tick reads 1 and the
            // next, a second later, reads 0 and finishes the card even after interaction.
            case KeyEvent.KEYCODE_STEM_1: // confirm and close the card shortly after
                if (InformerApp.subscribed) {
                    confirm(false);
                    final Handler counterHandler = new Handler();
                    try {
                        mCountDownTimer.cancel();
                    } catch (Exception ignore) { }
                    mCounter = 1;
                    mCountDownTimer = new Timer();
                    mCountDownTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            counterHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateCounter();
                                }
                            });
                        }
                    }, 0, 1000);
                } else {
                    Toast.makeText(this, R.string.hardware_button_popup, Toast.LENGTH_LONG).show();
                }
                return true;
            // Any other key cancels the countdown before the normal key handling runs.
            default:
                onInteraction();
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 0 marks system speech results handled in onActivityResult; 1 is passed when showNextCard
     * opens the next card, and its result is not handled.
     */
    private static final int SPEECH_REQUEST_CODE = 0;
    private static final int REPLY_CONFIRMATION_CODE = 1;

    /**
     * Only a successful speech result is used: the first candidate fills the dictation buttons and
     * the text field. Example: "see you" shows "See you" and "See you?". Cancelled speech and
     * results for other codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOGTAG, "onActivityResult with resultCode " + Integer.toString(resultCode));
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String question;
            String voiceInputString;
            String spokenText = results.get(0);
            // top button - what the user said
            voiceInputString = spokenText.substring(0, 1).toUpperCase() + spokenText.substring(1);
            voiceTextBtn.setText(voiceInputString);
            voiceTextBtn.setVisibility(View.VISIBLE);
            // bottom button - transformed into a question
            question = voiceInputString + "?";
            voiceQuestionBtn.setText(question);
            voiceQuestionBtn.setVisibility(View.VISIBLE);

            // editTV exists only on API 23 and later; the flag keeps this text when the field
            // gains focus.
            editTV.setText(voiceInputString);
            mTextInputUpdated = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the auto-close timer, speech output and local notifications.
     */
    private void onInteraction() {
        // The first interaction cancels the countdown and sets mInteracted, but only when cancel
        // succeeds, so it stays false while no countdown timer exists yet. Every call also stops
        // speech output and cancels all of this app's notifications on the watch.
        if (!mInteracted) {
            if (mAutoClose > -1) {
                Log.d(LOGTAG, "onInteraction");
                try {
                    mCountDownTimer.cancel();
                    mInteracted = true;
                } catch (Exception ignore) { }
            }
        }
        // stop text-to-speech
        if (InformerApp.tts != null && InformerApp.tts.isSpeaking()) {
            InformerApp.log(LOGTAG, "Stop speaking!");
            InformerApp.tts.stop();
        }
        // cancel local notifications on the watch
        mNotificationManager.cancelAll();
    }

    /**
     * Handles a new message arriving while the card is open, unless a recording or playback is in
     * progress. The same app and sender extends the card; another sender either replaces the card
     * or, after interaction or on a call, only triggers a toast and vibration.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOGTAG, "onNewIntent");
        if (!InformerApp.recording) {
            if (!isPlayingAudio) {
                super.onNewIntent(intent);
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("position")) {
                        mPosition = bundle.getInt("position");
                        DataPacket newDataPacket;
                        // The position always indexes the main element list, even when this card
                        // was opened from the grouped list.
                        newDataPacket = InformerApp.elements.get(mPosition);
                        String message = newDataPacket.message;
                        Log.e(LOGTAG, "--- CURRENT ---");
                        Log.d(LOGTAG, "appName: " + mDataPacket.appName);
                        Log.d(LOGTAG, "sender: " + mDataPacket.sender);
                        Log.d(LOGTAG, "message: " + mDataPacket.message);
                        Log.e(LOGTAG, "----- NEW -----");
                        Log.d(LOGTAG, "appName: " + newDataPacket.appName);
                        Log.d(LOGTAG, "sender: " + newDataPacket.sender);
                        Log.d(LOGTAG, "message: " + newDataPacket.message);
                        // Continuous conversation: the message is marked displayed and
                        // mCreatedTime restarts, so the auto-close delay counts again from now.
                        if (newDataPacket.appName.equals(mDataPacket.appName) &&
                                newDataPacket.sender.equals(mDataPacket.sender)) {
                            InformerApp.elements.get(mPosition).displayed = true;
                            // to prevent auto-closure for continuous conversation
                            mCreatedTime = System.currentTimeMillis();
                            Log.d(LOGTAG, "mCreatedTime updated: " + mCreatedTime);

                            // Incoming call texts and font-change cards never extend the message
                            // text.
                            if (!newDataPacket.message.contains(getApplicationContext().getString(R.string.incoming_audio_call))) {
                                if (!mFontChange) {
                                    // check if the text is newly added
                                    if (!mMessageText.getText().toString().contains(newDataPacket.message)) {
                                        // New text is appended after a blank line; text already
                                        // contained in the card is skipped so a repeated intent
                                        // does not duplicate it.
                                        String text = mMessageText.getText() + "\n\n" + newDataPacket.message;
                                        mMessageText.setText(text);
                                        Log.d(LOGTAG, "Setting new message text:\n" + text);
                                        // new text arrived so speak it out
                                        if (mPreferences.getBoolean("pref_play_audio", false)) {
                                            InformerApp.tts.speak("", newDataPacket.message);
                                        }
                                    } else {
                                        Log.d(LOGTAG, "Skipped adding the same text: " + newDataPacket.message);
                                    }
                                }
                            }

                            // Suggestions for the new message are inserted from child index 5
                            // onward, e.g. two suggestions go to indexes 5 and 6, between controls
                            // added in onCreate.
                            ArrayList<String> replies = ReplyAssistant
                                    .getReplies(newDataPacket.message, "GENTLE");
                            final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            for (int i = 0; i < replies.size(); i++) {
                                Button button;
                                button = new Button(this);
                                button.setLayoutParams(buttonParams);
                                button.setOnClickListener(onClickListener);
                                mContainerLayout.addView(button, i + 5);
                                button.setText(replies.get(i));
                            }
                        } else {
                            // For another sender the toast text becomes "sender: message".
                            message = newDataPacket.sender + ": " + newDataPacket.message;
                            if (mInteracted) {
                                Log.d(LOGTAG, "mInteracted true.. Showing floating not replacing.");
                            } else {
                                if (!mCall) {
                                    Log.d(LOGTAG, "Replacing the card with the new message arrived..");
                                    MessageCardActivity.this.finish();
                                    // finish then startActivity opens a fresh card for the new
                                    // intent, and the return skips the toast and vibration below.
                                    startActivity(intent);
                                    return;
                                } else {
                                    Log.d(LOGTAG, "mCall true. Skipping card replacement");
                                }
                            }
                        }

                        // Toast text over 70 characters is cut to its first 70 followed by "..",
                        // e.g. a 100-character text becomes 72 characters.
                        if (message.length() > 70) {
                            message = message.substring(0, 70) + "..";
                        }
                        if (!mCall) {
                            if (mPreferences.getBoolean("pref_floating_notifications", false)) {
                                if (!mFontChange) {
                                    // The toast and the new-message dot appear only when the
                                    // sender differs from the title, i.e. not for text just
                                    // appended to this card.
                                    if (!mTitleTextView.getText().toString().equals(newDataPacket.sender)) {
                                        Log.d(LOGTAG, "Showing toast: " + message);
                                        showToast(message, Gravity.CENTER, Toast.LENGTH_LONG);
                                        if (mNewMessageIndicator != null) {
                                            mNewMessageIndicator.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        Log.d(LOGTAG, "Skipping toast for the same sender: " + message);
                                    }
                                }
                            }
                            // Calls never vibrate here, because the whole block sits inside the
                            // mCall check.
                            if (mVibrator != null) {
                                if (bundle.containsKey("vibration_pattern")) {
                                    long[] vibrationPattern = bundle.getLongArray("vibration_pattern");
                                    InformerApp.log(LOGTAG, "Bundle contains vibration pattern");
                                    final long[] silencePattern = {0, 0};
                                    InformerApp.log(LOGTAG, "Arrays.equals(vibrationPattern, silencePattern) "
                                            + String.valueOf(Arrays.equals(vibrationPattern, silencePattern)));
                                    // A {0, 0} pattern from the phone means silence and is passed
                                    // on unchanged, giving no vibration; any other pattern is
                                    // replaced by the fixed alert.
                                    if (Arrays.equals(vibrationPattern,silencePattern)) {
                                        InformerApp.log(LOGTAG, "vibration pattern equals silence pattern");
                                        mVibrator.vibrate(vibrationPattern, -1);
                                    } else {
                                        InformerApp.log(LOGTAG, "vibration pattern differs from silence pattern. Playing alert short vibration");
                                        // mock vibration pattern always 2 short vibrations when new text arrived
                                        long[] mockPattern = { 0, 100, 0, 100 }; // first start immediately
                                        // Two 100 ms pulses with a zero gap, so they are felt as
                                        // one 200 ms buzz.
                                        mVibrator.vibrate(mockPattern, -1);
                                    }
                                } else { // no vibration pattern, so play alert vibration
                                    long[] mockPattern = { 0, 100, 0, 100 }; // first start immediately
                                    mVibrator.vibrate(mockPattern, -1);
                                }
                            }
                        }
                    }
                }
            } else {
                InformerApp.log(LOGTAG, "Ignoring onNewIntent while playing audio..");
            }
        } else {
            InformerApp.log(LOGTAG, "Ignoring onNewIntent while recording..");
        }
    }

    /**
     * The recognizer is ready to listen, so the user is prompted to speak.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d(LOGTAG, "onReadyForSpeech");
        Toast.makeText(this, getApplicationContext().getString(R.string.speak), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows "..." on the dictation buttons and in the text field until results replace it.
     */
    @Override
    public void onBeginningOfSpeech() {
        Log.d(LOGTAG, "onBeginningOfSpeech");
        updateVoiceBtn("...");
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        Log.d(LOGTAG, "onBufferReceived");
    }

    /**
     * Speech ended: the microphone icon returns and a short vibration signals the end.
     */
    @Override
    public void onEndOfSpeech() {
        Log.d(LOGTAG, "onEndOfSpeech");
        voiceImageBtn.setImageResource(R.drawable.mic_dark);
        mVibrator.vibrate(short_vibro, -1); // alert vibration for user when he stopped speaking
    }

    /**
     * Recognition errors are only logged; the dictation buttons keep their previous text.
     */
    @Override
    public void onError(int error) {
        Log.d(LOGTAG, "onError " + Integer.toString(error));
    }

    /**
     * Only the first and most likely candidate is shown.
     */
    @Override
    public void onResults(Bundle results) {
        ArrayList<String> strlist = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (strlist.size() > 0) {
            updateVoiceBtn(strlist.get(0));
        }
    }

    /**
     * Each partial candidate overwrites the previous one, so the last candidate in the list
     * remains on the buttons.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> str = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        for (int i = 0; i < str.size(); i++) {
            Log.d(LOGTAG, "onPartialResults: " + str.get(i));
            updateVoiceBtn(str.get(i));
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        Log.d(LOGTAG, "onEvent " + Integer.toString(eventType));
    }

    /**
     * Fills both dictation buttons and the text field from one recognised phrase and marks the
     * field as updated so focusing it does not clear it. Example: "on my way" becomes "On my way"
     * and "On my way?".
     */
    private void updateVoiceBtn(String voiceInput) {
        // Needs at least one character; only the first character is upper-cased.
        final String voiceInputString = voiceInput.substring(0, 1).toUpperCase() + voiceInput.substring(1);
        voiceTextBtn.setText(voiceInputString);
        voiceTextBtn.setContentDescription(voiceInputString);
        voiceTextBtn.setVisibility(View.VISIBLE);
        // bottom button - transformed into a question
        final String question = voiceInputString + "?";
        voiceQuestionBtn.setText(question);
        voiceQuestionBtn.setContentDescription(question);
        voiceQuestionBtn.setVisibility(View.VISIBLE);
        editTV.setText(voiceInputString);
        editTV.setContentDescription(voiceInputString);
        mTextInputUpdated = true;
    }

    /**
     * A heart rate reading is truncated to an int, e.g. 72.6 becomes 72, and replaces the time
     * text as "♥ 72"; readings of 0 or below are stored in InformerApp.heartRate but leave the
     * text unchanged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_HEART_RATE) {
            InformerApp.heartRate = (int) event.values[0];
            if (InformerApp.heartRate > 0) {
                mTimeTextView.setText("♥ " + InformerApp.heartRate);
            }
            Log.d(LOGTAG,"Heart rate updated: " + InformerApp.heartRate);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Receives touches on the message text: every event counts as interaction until the first one
     * succeeds, ACTION_DOWN and ACTION_MOVE track the x position, and ACTION_UP decides the swipe.
     */
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(LOGTAG, "onTouchEvent " + event.getAction());
        if (!mInteracted) {
            onInteraction();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                Log.d(LOGTAG, "ACTION_DOWN, X = " + Float.toString(mDownX));
                break;
            case MotionEvent.ACTION_UP:
                swipeLeft(event, "ACTION_UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                mLastX = event.getX();
                deltaX = mLastX - mDownX;
                Log.d(LOGTAG, "ACTION_MOVE, X = " + Float.toString(mLastX) + ", Delta = " + Float.toString(deltaX));
                break;
            default:
                Log.d(LOGTAG, "Default ACTION " + event.getAction());
        }
        // The activity's own onTouchEvent result is returned, which decides whether the text view
        // still handles the touch itself.
        return super.onTouchEvent(event);
    }

    /**
     * Decides what a finished touch means: a horizontal move over MIN_DISTANCE is a swipe,
     * anything shorter acts like a tap on the conversation. Example: down at x = 150 and up at x =
     * 100 gives deltaX = -50, a left swipe.
     */
    private void swipeLeft(MotionEvent event, String action) {
        mLastX = event.getX();
        deltaX = mLastX - mDownX;
        Log.d(LOGTAG, action + ", X = " + Float.toString(mLastX) + ", Delta = " + Float.toString(deltaX));
        // Swipes are a subscriber feature; a rightward swipe over the distance does nothing.
        if (Math.abs(deltaX) > MIN_DISTANCE) {
            if (InformerApp.subscribed) {
                // swipe left detected
                if (deltaX < 0) {
                    // The first left swipe builds the conversation; if this sender has only one
                    // message in the list it goes straight to the next card.
                    Log.d(LOGTAG, "Swiped LEFT at position " + mPosition);
                    // first swipe left shows chat; second swipe left shows next card
                    if (mScrollReady) {
                        showNextCard();
                    } else {
                        if (!showChat(true)) {
                            showNextCard();
                        }
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.swipe_navigation_go_premium), Toast.LENGTH_LONG).show();
            }
        } else { // swipe distance too short for swipe
            // Short moves and plain taps open or toggle the conversation and scroll to its bottom.
            showChat(true);
        }
    }

    /**
     * Minimum horizontal travel, in pixels, for a touch to count as a swipe.
     */
    static final int MIN_DISTANCE = 20;

    /**
     * Measures how tall the text view would be at the given width with unlimited height, and
     * returns that measured height.
     */
    private static int getTextViewHeight(TextView tv, int width) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return tv.getMeasuredHeight();
    }

    /**
     * Show full chat conversations:
     * Show the card with the title and the message text. Search for the same sender
     * and show texts if found.
     * @return true if the same sender found
     */
    private boolean showChat(boolean scrollText) {
        // On the first call the message text is rebuilt from every list element whose sender
        // matches the title, and true is returned when two or more were joined. Later calls only
        // toggle the scroll position between top and bottom and return false.
        Log.d(LOGTAG, "mMessageText: " + mMessageText.getText());
        Log.d(LOGTAG, "showChat");
        // The height is taken before the text is rebuilt, so it reflects the previous layout.
        mMeasuredHeight = mMessageText.getMeasuredHeight();
        Log.d(LOGTAG, "mMeasuredHeight = " + mMeasuredHeight);
        boolean updated = false;

        if (mScrollReady) {
            mReverse = !mReverse;
            if (mReverse) {
                Log.d(LOGTAG, "Reverse! Scroll to 0");
                mScrollView.smoothScrollTo(0, 0);
            } else {
                Log.d(LOGTAG, "Scroll to " + mMessageText.getMeasuredHeight());
                mScrollView.smoothScrollTo(0, mMessageText.getMeasuredHeight());
            }
        } else {
            mMessageText.setText("");
            DataPacket dataPacket;
            // Later indexes are prepended, so the highest index ends up on top. Example: matches
            // "new" at index 0 and "old" at index 2 give "old", a blank line, then "new".
            for (int i = 0; i < InformerApp.elements.size(); i++) {
                dataPacket = InformerApp.elements.get(i);
                if (dataPacket.sender.equals(mTitleTextView.getText())) {
                    Log.d(LOGTAG, "Same sender at position " + i);
                    if (mMessageText.getText().length() > 0) {
                        Log.d(LOGTAG, "updated = true");
                        updated = true;
                        mMessageText.setText(dataPacket.message + "\n\n" + mMessageText.getText());
                    } else {
                        mMessageText.setText(dataPacket.message);
                    }
                }
            }
            // Set even when no other message was found, so from now on this method only toggles
            // scrolling and swipes go straight to the next card.
            mScrollReady = true;
            // The scroll icon toast and scroll to the bottom only happen when more than one
            // message was joined.
            if (updated) {
                showToast("📜", Gravity.TOP, Toast.LENGTH_SHORT);
                if (scrollText) {
                    Log.d(LOGTAG, "Scroll to " + mMessageText.getMeasuredHeight());
                    mScrollView.smoothScrollTo(0, mMessageText.getMeasuredHeight());
                }
            }
        }

        return updated;
    }

    /**
     * Opens a new card for the next list element with a different sender, marked "invoked" so it
     * does not auto-close; when there is none, or the list has at most one element, only the end
     * toast is shown.
     */
    private void showNextCard() {
        Log.d(LOGTAG, "showNextCard()");
        int position = getNextSourcePosition();
        if (mPosition == position) {
            Log.d(LOGTAG, "🔚 END: Next position equals mPosition.");
            showToast("🔚", Gravity.TOP, Toast.LENGTH_SHORT);
        } else {
            mPosition = position;
            if (InformerApp.elements != null) {
                Log.d(LOGTAG, "Size = " + Integer.toString(InformerApp.elements.size()) +
                        ", mPosition = " + Integer.toString(mPosition));
                if (InformerApp.elements.size() > 1) {
                    if (InformerApp.elements.size() > mPosition) {
                        showToast("⏪", Gravity.TOP, Toast.LENGTH_SHORT);
                        Intent intent = new Intent(this, MessageCardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", mPosition);
                        bundle.putBoolean("invoked", true);
                        intent.putExtras(bundle);
                        // The current card stays open underneath; the new one is started for a
                        // result that onActivityResult does not handle.
                        startActivityForResult(intent, REPLY_CONFIRMATION_CODE);
                    } else {
                        Log.d(LOGTAG, "🔚 END");
                        showToast("🔚", Gravity.TOP, Toast.LENGTH_SHORT);
                    }
                } else {
                    Log.d(LOGTAG, "🔚 END");
                    showToast("🔚", Gravity.TOP, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Scans forward from the current position for the first element whose sender differs from the
     * title. Example: senders [A, A, B] with position 0 and title A return 2; with no different
     * sender the current position is returned, which showNextCard reads as the end.
     */
    private int getNextSourcePosition() {
        Log.d(LOGTAG, "getNextSourcePosition");
        DataPacket dataPacket;
        for (int i = mPosition; i < InformerApp.elements.size(); i++) {
            dataPacket = InformerApp.elements.get(i);
            if (!dataPacket.sender.equals(mTitleTextView.getText())) {
                return i;
            }
        }
        return mPosition;
    }

    /**
     * Shows a toast at the given gravity with no offset.
     */
    private void showToast(String text, int gravity, int length) {
        Toast toast = Toast.makeText(this, text, length);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Plays the call ringtone only when "pref_whatsapp_calls" is on; the sound is a raw resource
     * looked up by name, "phone_ring" unless "callSound" names another one. getIdentifier returns
     * 0 for an unknown name, so nothing plays. onStop releases the player.
     */
    private void ring() {
        if (mPreferences.getBoolean("pref_whatsapp_calls", false)) {
            Log.e(LOGTAG, "Ringing..");
            int resourceIdentifier = getResources().getIdentifier("phone_ring", "raw", getPackageName());
            if (mPreferences.contains("callSound")) {
                String ringtone = mPreferences.getString("callSound", "phone_ring");
                resourceIdentifier = getResources().getIdentifier(ringtone, "raw", getPackageName());
            }

            if (resourceIdentifier > 0) {
                Log.e(LOGTAG, "Playing wav with resource id: " + resourceIdentifier);
                mRingtone = MediaPlayer.create(getApplicationContext(), resourceIdentifier);
                mRingtone.start();
            }
        } else {
            Log.e(LOGTAG, "User disabled pref_whatsapp_calls. Not ringing..");
        }
    }

    /**
     * Only logs; focus changes do not pause or duck playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        InformerApp.log(LOGTAG, "onAudioFocusChange " + Integer.toString(focusChange));
    }

    /**
     * Prepares a MediaRecorder for the microphone in MPEG-4 with HE-AAC, writing to "output_audio"
     * in the files directory; called from onResume so startRecording can begin at once. Without
     * RECORD_AUDIO permission it only requests it.
     */
    void prepareRecorder() {
        // check whether PackageManager.PERMISSION_GRANTED for RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            InformerApp.log(LOGTAG, "Prepare recording..");

            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // All three branches choose the same format and encoder and set mExtension to ".m4a".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (mDataPacket.appName.equals("Telegram")) {
                    InformerApp.log(LOGTAG, ".m4a OutputFormat.MPEG_4, AudioEncoder.HE_AAC");
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                    mExtension = ".m4a";
                } else {
                    InformerApp.log(LOGTAG, ".m4a OutputFormat.MPEG_4, AudioEncoder.HE_AAC");
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                    mExtension = ".m4a";
                }
            } else {
                InformerApp.log(LOGTAG, ".m4a OutputFormat.MPEG_4, AudioEncoder.HE_AAC");
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                mExtension = ".m4a";
            }
            // The file has no extension; the extension travels separately in the /audio data map.
            mRecordedFilePath = getFilesDir() + File.separator + "output_audio";
            mRecorder.setOutputFile(mRecordedFilePath);

            // A prepare failure is only printed; mRecorder.start then throws in startRecording,
            // whose catch plays the failure tone.
            try {
                InformerApp.log(LOGTAG, "mRecorder.prepare()");
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The permission dialog is shown on resume when voice replies are on and the
            // permission is missing.
            InformerApp.log(LOGTAG, "Requesting permission RECORD_AUDIO..");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    /**
     * Starts the prepared recorder with a beep, marks the card as interacted with, keeps the
     * screen on and starts the once-a-second record timer; if starting fails, a failure tone plays
     * and the microphone icon is restored.
     */
    void startRecording() {
        // check whether PackageManager.PERMISSION_GRANTED for RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            InformerApp.log(LOGTAG, "Start recording..");
            // Recording must keep running with the screen on, so a new wake lock is taken here
            // after onResume released the earlier one.
            keepScreenOn();
            mInteracted = true;
            onInteraction();
            voiceImageBtn.setImageResource(R.drawable.mic_rec);
            try {
                InformerApp.log(LOGTAG, "mRecorder.start()");
                // Each ToneGenerator is released one second later through the posted method
                // reference, long enough for the short tone to finish.
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                new Handler().postDelayed(toneGenerator::release, 1000);
                mRecorder.start();
                // Set only after start succeeds, so a failed start leaves InformerApp.recording
                // false and the next tap tries again instead of stopping.
                InformerApp.recording = true;
                voiceImageBtn.setImageResource(R.drawable.mic_rec_red);
                // record timer
                final Handler recordHandler = new Handler();
                // Cancels a timer left from an earlier recording; the first time mRecordTimer is
                // null and the exception is ignored.
                try {
                    mRecordTimer.cancel();
                } catch (Exception ignore) { }
                mRecordCounter = SECONDS_TO_STOP_RECORDING;
                mRecordTimer = new Timer();
                mRecordTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        recordHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateRecordCounter();
                            }
                        });
                    }
                }, 0, 1000);
            } catch (Exception e) {
                // Failure feedback uses a negative-acknowledge tone instead of the start beep.
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK);
                new Handler().postDelayed(toneGenerator::release, 1000);
                voiceImageBtn.setImageResource(R.drawable.mic_dark);
                voiceImageBtn.setContentDescription("Record");
                InformerApp.log(LOGTAG, "Failed to record. Exception: " + e.toString());
            }
        } else {
            InformerApp.log(LOGTAG, "Requesting permission RECORD_AUDIO..");
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    /**
     * Runs once a second on the main thread while recording: logs at selected counts, blinks the
     * microphone icon and, at 0, stops and sends the recording and plays a second beep.
     */
    private void updateRecordCounter() {
        if (mRecordCounter == 60 || mRecordCounter == 30 || mRecordCounter == 20
                || mRecordCounter == 10 || mRecordCounter == 5) {
            Log.d(LOGTAG, "Updating.. mRecordCounter = " + mRecordCounter);
        }
        // The sprite flag alternates each tick, so the icon changes once a second.
        if (mRecordSprite == 0) {
            voiceImageBtn.setImageResource(R.drawable.mic_rec_red);
            mRecordSprite = 1;
        } else {
            voiceImageBtn.setImageResource(R.drawable.mic_rec);
            mRecordSprite = 0;
        }
        // A recording that runs out its 30 seconds is stopped and sent as a tap on stop would
        // send it, and the record timer ends.
        if (mRecordCounter == 0) {
            mRecordTimer.cancel();
            if (mRecorder != null) {
                Log.d(LOGTAG, "mRecordCounter = 0. Stop recording..");
                mRecorder.stop();
                sendAudioReply();
                mRecorder.release();
            } else {
                Log.d(LOGTAG, "Failed to stop recording. mRecorder is null");
            }
            // mRecorder stays null until the next onResume prepares a new recorder.
            mRecorder = null;
            InformerApp.recording = false;
            // stop recording after 30 seconds
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
            new Handler().postDelayed(toneGenerator::release, 1000);
            voiceImageBtn.setImageResource(R.drawable.mic_dark);
            voiceImageBtn.setContentDescription("Record");
        }
        mRecordCounter--;
    }

    /**
     * Ends a recording on the user's tap: an acknowledge tone, stop, send as an audio reply,
     * release, and the record timer is cancelled.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
            new Handler().postDelayed(toneGenerator::release, 1000);
            mRecorder.stop();
            Log.d(LOGTAG, "Stopped recording. Sending audio reply..");
            sendAudioReply();
            mRecorder.release();
        } else {
            Log.d(LOGTAG, "Failed to stop recording. mRecorder is null");
        }
        // Cleared in both branches so the recording flag and icon are reset even when there was no
        // recorder.
        mRecorder = null;
        InformerApp.recording = false;
        voiceImageBtn.setImageResource(R.drawable.mic_dark);
        voiceImageBtn.setContentDescription("Record");
        try {
            mRecordTimer.cancel();
        } catch (Exception ignore) { }
    }

    /**
     * Sends the recorded file to the phone as an urgent /audio item with the message timestamp,
     * the audio bytes and the extension; once stored it shows the confirmation on API 24+, adds a
     * history entry and finishes the card. It also counts voice replies per day.
     */
    private void sendAudioReply() {
        Log.d(LOGTAG, "Sending AUDIO reply to " + mDataPacket.sender + ", timestamp " + mDataPacket.timestamp);
        final PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/audio").setUrgent();
        final DataMap dataMap = putDataMapRequest.getDataMap();
        dataMap.putLong("timestamp", mDataPacket.timestamp);
        // Reads the file written by the recorder after stop, so it must run after
        // MediaRecorder.stop and before the file is recorded over.
        dataMap.putByteArray("audio", FileUtils.getByteArrayFromFile(mRecordedFilePath));
        dataMap.putString("extension", mExtension);

        final PutDataRequest request = putDataMapRequest.asPutDataRequest();
        request.setUrgent();
        final Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
        dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOGTAG, "onSuccess: " + dataItem);
                // The confirmation animation is only shown from API 24; on older versions the card
                // finishes without it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final Intent intent = new Intent(getApplicationContext(), ConfirmationActivity.class);
                    intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
                    intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.replied_to)
                            + " " + mDataPacket.sender);
                    startActivity(intent);
                }
                if (mPreferences.getBoolean("pref_replies_in_history", true)) { // default value true
                    // History entries use the current time as HH:mm and go to index 0 of the
                    // shared list.
                    String currentTimeString = new SimpleDateFormat("HH:mm").format(new Date());
                    InformerApp.elements.add(0, new DataPacket(null, "", "Informer",
                            currentTimeString, mDataPacket.sender, "Informer: 🔊 voice message"));
                }
                // close the card after the reply is sent
                MessageCardActivity.this.finish();
            }
        });

        // count today's voice replies
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        SharedPreferences.Editor editor = mPreferences.edit();
        int voiceReplyDay = mPreferences.getInt(VOICE_DAY, 0); // default day 0, not today
        // A stored day that differs from today's day of month resets the counter first. Example:
        // VOICE_DAY 4 on the 5th resets the count to 0, then it becomes 1; a second reply on the
        // 5th makes it 2.
        if (voiceReplyDay != today) { // a different day, reset the counter
            editor.putInt(VOICE_DAY, today);
            editor.putInt(VOICE_DAY_COUNTER, 0); // reset today's counter
            editor.apply();
        }
        // Reads the value applied just above, since apply updates the in-memory preferences
        // immediately.
        int counter = mPreferences.getInt(VOICE_DAY_COUNTER, 0); // get today's voice replies counter
        counter++;
        editor.putInt(VOICE_DAY, today); // replying day
        editor.putInt(VOICE_DAY_COUNTER, counter); // increased today's counter
        editor.apply();
        InformerApp.log(LOGTAG, "Day " + today + ", voice replied " + counter + " times");
    }
}

/*
 * Turns each posted status bar notification into a short event (package, app label, time, sender,
 * message, icon) and passes it to an EventChannel, or drops it. dispatch runs in stages: it
 * resolves the app label and icon, then reads the title, text lines, subtext, info text, summary,
 * text, big text and ticker from the notification, each in its own try block. Rules keyed on the
 * package name decide which field becomes the sender and which becomes the message. Filters then
 * run, including a duplicate check against a static map shared by all instances. After an event
 * passes them, total and per-package counters are saved to the default SharedPreferences.
 */
package com.dranodex.informer.wear;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import informer.support.ImageUtils;

public class Dispatcher {

    static final String LOGTAG = "Informer/Dispatcher";
    /**
     * Prefix put on a message in preview mode in place of discarding it, so the event is still
     * sent and the rule that would have dropped it can be seen.
     */
    static final String WILL_BE_DELETED = "*** WILL BE DELETED! ***\n";
    /**
     * Preference key for a boolean flag; muting of numbers and keeping low battery system
     * notifications both require it to be true.
     */
    private static final String INFORMER_PRO = "informer_pro";
    /**
     * Appended to a package name to form the preference key of that package's event counter.
     */
    private static final String COUNTER_POSTFIX = "_counter";
    /**
     * Receives each event bundle; the constructor builds it as a Watch.
     */
    EventChannel mEventChannel;

    boolean mDebug = false;
    /**
     * When true, most discard rules prefix WILL_BE_DELETED and keep going instead of returning.
     */
    boolean mPreview = false;
    Context mContext;
    SharedPreferences mPreferences;
    private String mScreenName;
    private String[] mPremiumOptions;
    private long mGoogleNowTimestamp;
    /**
     * The package, sender and message of the most recently recorded event, written together at the
     * end of dispatch.
     */
    String mLastPackage;
    String mLastSender;
    String mLastText;
    private PackageManager mPackageManager;
    /**
     * PNG bytes of the icon for the event being built. The app icon fills it and a large icon
     * overwrites it, so it is reassigned on every call that gets past the app lookup.
     */
    private byte icon[];
    /**
     * Field, not local: if reading extras throws, the extras of the previous notification are
     * still in place here.
     */
    private Bundle mExtras;

    /**
     * Static, so every Dispatcher in the process shares it. Keys are the package and sender joined
     * by a space, and values are the last message recorded for that key. Entries are only added or
     * overwritten, never removed here.
     */
    private static Map<String, String> mDedupMap = new HashMap<>();
    private int mTotalEvents;

    /**
     * Loads the saved event total and the debug and preview flags from resources before any
     * dispatch, because the counters and log calls depend on them.
     */
    public Dispatcher(Context context) {

        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTotalEvents = mPreferences.getInt("TotalEvents", 0);
        mEventChannel = new Watch(mContext);

        mDebug = mContext.getResources().getBoolean(R.bool.debug);
        mPreview = mContext.getResources().getBoolean(R.bool.preview);


        mScreenName = mContext.getString(R.string.screen_name_dispatcher);

        if (mDebug) Log.d(LOGTAG, "Dispatcher created.");
        if (mDebug) Log.d(LOGTAG, "TotalEvents = " + mTotalEvents);

        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Each extraction step runs inside its own catch-all, so a missing extra is logged and skipped
     * rather than aborting. A missing extra makes getCharSequence return null, and the following
     * toString throws. Control leaves early with return whenever a filter rejects the event
     * outside preview mode. Later steps may overwrite sender or message set by earlier ones, so
     * the order of the blocks decides the result.
     */
    public void dispatch(final StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        log("************ StatusBarNotification from " + pack + " ************ ");

        // Ongoing notifications return at once unless preview mode is on. In preview mode
        // processing continues despite the log text.
        if (sbn.isOngoing()) {
            if (mPreview) {
                Log.d(LOGTAG, "Discarding Ongoing notification for " + pack);
            } else {
                return;
            }
        }

        String sender = "";
        String message = "";
        String text = "";

        String tag = sbn.getTag();
        // Wall-clock time of dispatch in 24-hour form, e.g. 09:05, not the notification's post
        // time.
        String time = new SimpleDateFormat("HH:mm").format(new Date());

        String appname;
        try {
            // An unknown package throws NameNotFoundException and the whole notification is
            // dropped, since no label or icon can be built.
            ApplicationInfo app = mPackageManager.getApplicationInfo(pack, 0);
            appname = (String) mPackageManager.getApplicationLabel(app);

            Drawable appicon = app.loadIcon(mPackageManager);
            // The app icon is sent as lossless PNG bytes, drawn first when it is not a bitmap
            // (adaptive or vector icons). A large icon found later replaces it.
            icon = ImageUtils.fromAppIcon(mContext, appicon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }


        // Fixed sender names for three packages. For these, the title is later routed into message
        // by the switch below, so the fixed sender survives.
        if (pack.equals("com.google.android.googlequicksearchbox")) {
            sender = "Google Now";
        }

        if (pack.equals("com.google.android.apps.fitness")) {
            sender = "Google Fit";
        }

        if (pack.equals("com.google.android.keep")) {
            sender = "Google Keep";
        }

        // Get a bundle of extras from the notification
        try {
            mExtras = sbn.getNotification().extras;

        } catch (Exception e) {
            log("Failed to get extras");
        }

        // Try to process sender information
        String title = null;
        try {
            title = mExtras.getCharSequence("android.title").toString();
            text += "\ntitle: " + title;
            log("title = " + title);
            // For the listed packages the title goes into message; for every other package it
            // becomes the sender.
            if (title != null && title.length() > 0) {
                log("sender = " + title + ")");

                switch (pack) {
                    case "com.pushbullet.android":
                        message = title + "\n";
                        break;
                    case "com.google.android.googlequicksearchbox":
                        message = title;
                        break;
                    case "com.google.android.calendar":
                        message = title;
                        break;
                    case "com.google.android.apps.fitness":
                        message = title;
                        break;
                    case "com.google.android.keep":
                        message = title + "\n";
                        break;
                    default:
                        sender = title;
                }
            }
        } catch (Exception e) {
            log("title is null");
        }


        // Try to process multi lines which can be both email summary or message
        try {
            // Returns null when the style has no text lines; iterating null throws and lands in
            // the catch below, leaving message unchanged.
            CharSequence[] textLines = mExtras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

            // Extract the lines of text
            for (CharSequence textLine : textLines) {
                String textLineString = textLine.toString();
                text += "\n" + "textline: " + textLineString;
                log("textLine = " + textLineString);

                log("message = " + textLineString + ")");

                // For these email packages the notification is dropped on API 22 and above as soon
                // as the first line is seen. Line collection in the next block therefore only runs
                // below API 22.
                if (
                        pack.equals("com.google.android.apps.inbox") ||
                                pack.equals("com.google.android.gm") ||
                                pack.equals("ru.yandex.mail") ||
                                pack.equals("ru.mail.mailapp") ||
                                pack.equals("com.google.android.email") ||
                                pack.equals("com.android.email") ||
                                pack.equals("com.cloudmagic.mail") ||
                                pack.equals("org.kman.AquaMail") ||
                                pack.equals("com.trtf.blue") ||
                                pack.equals("com.lge.email") ||
                                pack.equals("com.my.mail")
                        ) {
                    // On API 22+ multi-email summaries from email clients are discarded

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Log.d(LOGTAG, "Discarding notification with multiple emails");
                        return;
                    }
                }

                // Email packages append every line with a newline. Any other package overwrites
                // message on each pass, so it ends up with the last line.
                if (
                        pack.equals("com.google.android.apps.inbox") ||
                                pack.equals("com.google.android.gm") ||
                                pack.equals("ru.yandex.mail") ||
                                pack.equals("ru.mail.mailapp") ||
                                pack.equals("com.google.android.email") ||
                                pack.equals("com.android.email") ||
                                pack.equals("com.cloudmagic.mail") ||
                                pack.equals("org.kman.AquaMail") ||
                                pack.equals("com.lge.email") ||
                                pack.equals("com.my.mail")
                        ) {
                    // Email clients: collect all lines
                    message = message + textLineString + "\n";
                } else {
                    message = textLineString;
                }

                // These packages always use the first line, so the per-line overwrite above has no
                // effect for them.
                if (pack.equals("com.viber.voip")
                        || pack.equals("com.pushbullet.android")
                        || pack.equals("org.telegram.messenger")
                        || pack.equals("com.microsoft.office.outlook")) {

                    if (textLines.length > 0) {
                        message = textLines[0].toString();
                    }
                }

                if (pack.equals("com.yahoo.mobile.client.android.mail")) {
                    if (textLines.length > 0) {

                        final String yahooText = textLines[0].toString();
                        if (yahooText != null) {

                            try {
                                // Limit 2 splits only at the first colon, e.g. "A: b: c" gives
                                // sender "A" and message "b: c". With no colon the array has
                                // length 1 and all lines are joined instead.
                                String splitText[] = yahooText.split(":", 2);
                                if (splitText.length == 2) {

                                    Log.d(LOGTAG, "Split complete. Sender: " + splitText[0].trim() + " Text: " + splitText[1].trim());

                                    sender = splitText[0].trim();
                                    message = splitText[1].trim();
                                } else {
                                    Log.d(LOGTAG, "Split failed for textLine: " + yahooText);
                                    Log.d(LOGTAG, "Adding all textLines as text..");
                                    message = "";
                                    for (CharSequence textLine1 : textLines) {
                                        message = message + textLine1.toString() + "\n";
                                    }
                                }
                            } catch (Exception e) {
                                message = yahooText;
                                Log.d(LOGTAG, "Failed to split text: " + message);
                                message = "";
                                for (CharSequence textLine1 : textLines) {
                                    message = message + textLine1.toString() + "\n";
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            log("textLines is null");
        }

        // Try to process subtext
        try {
            // Subtext and summary text are only added to the debug text; they never set sender or
            // message.
            String subText = mExtras.getCharSequence("android.subText").toString();
            text += "\n" + "subText: " + subText;
            log("subText = " + subText);
        } catch (Exception e) {
            log("subText is null");
        }

        try {
            String infoText = mExtras.getCharSequence("android.infoText").toString();
            text += "\n" + "infoText: " + infoText;
            log("infoText = " + infoText);
            // For this package the info text replaces the sender chosen from the title.
            if (pack.equals("com.pushbullet.android")) {
                log("For Pushbullet message = " + infoText + ")");
                sender = infoText;
            }
        } catch (Exception e) {
            log("infoText is null");
        }

        try {
            String summaryText = mExtras.getCharSequence("android.summaryText").toString();
            text += "\n" + "summaryText: " + summaryText;
            log("summaryText = " + summaryText);
        } catch (Exception e) {
            log("summaryText is null");
        }

        // Try to process text
        try {
            // Each package gets one branch. The default branch replaces whatever earlier steps put
            // in message, including the title or the last text line.
            String chunkText = mExtras.getCharSequence("android.text").toString();
            text += "\n" + "text: " + chunkText;
            log("text = " + chunkText);

            if (pack.equals("com.pushbullet.android")) {
                log("For Pushbullet adding text: " + chunkText);
                message += chunkText + "\n";
            } else if (pack.equals("com.google.android.googlequicksearchbox")) {
                message += ": " + chunkText;
            } else if (pack.equals("com.microsoft.office.outlook")) {
                sender = chunkText;
            } else if (pack.equals("com.google.android.calendar")) {
                sender = chunkText;
            } else if (pack.equals("com.cloudmagic.mail")) {
                // Appends the text after the existing message when that message has more than two
                // characters; otherwise the text becomes the message.
                if (message != null && message.length() > 2) {
                    Log.d(LOGTAG, "Adding email account " + chunkText + " to the end of text: " + message);
                    message += "\n" + chunkText;
                } else {
                    log("message = " + chunkText + ")");
                    message = chunkText;
                }
            } else if (pack.equals("com.google.android.apps.fitness")) {
                message = chunkText + " " + message;
            } else if (pack.equals("com.google.android.keep")) {
                message += chunkText;
            } else if (pack.equals("com.android.calendar")) {
                // Uses sender, which for this package was set from the title, as the first line of
                // the message.
                message = sender + "\n" + chunkText;
            } else if (pack.equals("com.mobilefootie.wc2010")) {
                sender = chunkText;
                message = chunkText;
            } else if (pack.equals("com.instagram.android")) {
                sender = chunkText;
                message = chunkText;
            } else if (pack.equals("com.yahoo.mobile.client.android.mail")) {
                // Only falls back to the text when the text-line step left a message of at most
                // one character.
                if (message.length() <= 1) {
                    Log.d(LOGTAG, "Using text for Yahoo: " + chunkText);
                    message = chunkText;
                }
            } else {
                log("message = " + chunkText + ")");
                message = chunkText;
            }

        } catch (Exception e) {
            log("text is null");
        }

        if (mExtras != null) {
            // Checked explicitly rather than caught, because the null test on the sequence is
            // needed to skip packages without big text.
            CharSequence bigTextSequence = mExtras.getCharSequence(Notification.EXTRA_BIG_TEXT);

            if (bigTextSequence != null) {
                String bigText = bigTextSequence.toString();
                Log.d(LOGTAG, "bigText: " + bigText);

                text += "\n" + "bigText: " + bigText;

                if (pack.equals("com.yahoo.mobile.client.android.mail") ||
                        pack.equals("com.google.android.apps.inbox") ||
                        pack.equals("com.google.android.gm") ||
                        pack.equals("ru.yandex.mail") ||
                        pack.equals("ru.mail.mailapp") ||
                        pack.equals("com.google.android.email") ||
                        pack.equals("com.android.email") ||
                        pack.equals("com.cloudmagic.mail") ||
                        pack.equals("org.kman.AquaMail") ||
                        pack.equals("com.trtf.blue") ||
                        pack.equals("com.lge.email") ||
                        pack.equals("com.my.mail")
                        ) {

                    final int BIGTEXT_MAX_LENGTH = 1024;

                    // Keeps 1000 characters and appends the resource string, so e.g. a
                    // 1500-character big text becomes its first 1000 characters plus that suffix.
                    if (bigText.length() > BIGTEXT_MAX_LENGTH) {
                        message = bigText.substring(0, BIGTEXT_MAX_LENGTH - 24) + mContext.getString(R.string.read_more_on_the_phone);
                    } else {
                        message = bigText;
                    }
                }


            } else {
                log("bigText is null");
            }
        }

        // Extract a few things from the ticker
        String ticker = null;
        try {
            // A notification without ticker text throws here, leaving ticker null. The whole block
            // is then skipped, including the two discard rules.
            ticker = sbn.getNotification().tickerText.toString();
            text += "\n" + "ticker: " + ticker;
            log("ticker = " + ticker);

            boolean isTwitter = pack.equals("com.twitter.android");
            if (isTwitter && (ticker.startsWith(mContext.getString(R.string.twitter_sending_tweet)) || ticker.startsWith(mContext.getString(R.string.twitter_tweet_sent)))) {
                log("Discarding sending tweets");
                return;
            }

            if (pack.equals("org.telegram.messenger") && ticker.startsWith(mContext.getString(R.string.telegram_sending_video))) {
                log("Discarding telegram sending video");
                return;
            }

            if (pack.equals("com.google.android.apps.messaging")) {
                // use the ticker as message
                message = ticker;
            }

            if (pack.equals("com.linkedin.android")) {
                // use the ticker as message
                message = ticker;
                sender = "LinkedIn";
            }

        } catch (Exception e) {
            log("ticker is null");
        }

        // These packages need the ticker; with no ticker the notification is dropped. A ticker
        // without a colon leaves sender and message as they were.
        if (pack.equals("com.p1.chompsms") || pack.equals("com.jb.gosms")) {
            if (ticker == null) return;

            try {
                String splitText[] = ticker.split(":", 2);
                if (splitText.length == 2) {
                    sender = splitText[0].trim();
                    message = splitText[1].trim();
                }

            } catch (Exception e) {
                message = ticker;
                Log.d(LOGTAG, "Failed to split text: " + message);
            }
        }

        // Splits "name: text" out of the message at its first colon. Without a colon the sender
        // stays as set earlier.
        if (sender.equals("WhatsApp") || pack.equals("com.google.android.apps.messaging")) {
            Log.d(LOGTAG, "Extracting sender from " + message);

            try {
                String splitText[] = message.split(":", 2);
                if (splitText.length == 2) {
                    sender = splitText[0].trim();
                    message = splitText[1].trim();
                }

            } catch (Exception e) {
                Log.d(LOGTAG, "Failed to split text: " + message);
            }
        }

        if (title != null) {
            // Notifications titled with these exact strings are dropped outside preview mode; the
            // comparison is case-sensitive and needs an exact match.
            if (title.equals("Skype") || title.equals("Viber") || title.equals("BBM") || title.equals("GG")) {
                Log.d(LOGTAG, "Avoiding status notification from " + title + ": " + message);
                if (!mPreview) {
                    return;
                } else {
                    message = WILL_BE_DELETED + message;
                }
            }
        }

        // Use the large icon (e.g. a profile picture) when available
        try {
            Bitmap largeIcon = sbn.getNotification().largeIcon;

            if (largeIcon != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 with PNG yields lossless bytes that replace the app icon. A failure
                // here keeps the app icon already in the field.
                largeIcon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                icon = stream.toByteArray();
            } else {
                log("largeIcon is null.");
            }

        } catch (Exception e) {
            log("Failed to extract user pic. Error: " + e.toString());
        }

        // Matching notifications from this package are only logged. Nothing below runs for them:
        // no event, no duplicate entry, no counters.
        if (pack.equals("com.viber.voip") && message.startsWith(mContext.getString(R.string.viber_call_in_progress))) {
            Log.d(LOGTAG, "Ignoring call handling from Viber: " + message);
        } else {
            // Muting needs both preferences true and a sender longer than two characters whose
            // first or second character is '+'. Such events are only logged, with no dedup entry
            // or counter change.
            if (mPreferences.getBoolean("preference_mute_unknown_contacts", false) &&
                    mPreferences.getBoolean(INFORMER_PRO, false) &&
                    sender.length() > 2 &&
                    (sender.indexOf("+") == 0 || sender.indexOf("+") == 1)) {
                Log.d(LOGTAG, "Muting unknown number " + sender);
            } else if (pack.equals("com.facebook.orca") && sender.startsWith(mContext.getString(R.string.fbmessenger_start_conversation))) {
                Log.d(LOGTAG, "Discarding " + sender + ": " + message);
            } else {
                // String.matches needs the resource pattern to match the whole message, not a part
                // of it.
                if (message.matches(mContext.getString(R.string.regex_new_messages))) {
                    if (!mPreview) {
                        Log.d(LOGTAG, "Discarding new messages by regex: " + message);
                        return;
                    } else {
                        message = WILL_BE_DELETED + message;
                    }
                }

                if (pack.equals("com.whatsapp") && message.matches(mContext.getString(R.string.regex_messages))) {
                    if (!mPreview) {
                        Log.d(LOGTAG, "Discarding WhatsApp messages by regex: " + message);
                        return;
                    } else {
                        message = WILL_BE_DELETED + message;
                    }
                }

                if (pack.equals("com.trello") && message.matches("Card.*created")) {
                    if (!mPreview) {
                        Log.d(LOGTAG, "Discarding Trello by regex: " + message);
                        return;
                    } else {
                        message = WILL_BE_DELETED + message;
                    }
                }

                if (pack.equals("com.google.android.youtube")) {
                    // replaceAll with "$1" reduces the sender to the first capture group of the
                    // resource pattern. When that group is non-empty it becomes the sender and the
                    // old sender is moved to the top of the message.
                    if (sender.matches(mContext.getString(R.string.youtube_regex))) {
                        String channelName = sender.replaceAll(mContext.getString(R.string.youtube_regex), "$1");

                        if (channelName == null) {
                            Log.d(LOGTAG, "YouTube channelName is null: " + sender);
                        } else if (channelName.isEmpty()) {
                            Log.d(LOGTAG, "YouTube channelName is empty: " + sender);
                        } else {

                            message = sender + "\n" + message;
                            sender = channelName;
                            Log.d(LOGTAG, "setSender as YouTube channel name: " + channelName);
                        }
                    } else {
                        Log.d(LOGTAG, "YouTube notification doesn't match regex: " + sender);
                    }
                }

                // Skip a message identical to the last one from the same package and sender
                final String dedupString = pack + " " + sender;
                // An event is new when its package-and-sender key is absent or maps to a different
                // message. The check runs before the debug text and the later preview prefixes are
                // added.
                if (!mDedupMap.containsKey(dedupString) || !mDedupMap.get(dedupString).equals(message)) {

                    // System UI notifications are dropped unless tagged low_battery while the flag
                    // under INFORMER_PRO is set.
                    if (pack.equals("com.android.systemui")) {
                        if (tag != null) {

                            if (tag.equals("low_battery") && mPreferences.getBoolean(INFORMER_PRO, false)) {
                                // Keep low battery notifications for pro users
                                Log.d(LOGTAG, "low_battery tag detected.");
                            } else {
                                Log.d(LOGTAG, "Discarding Android System notification with tag: " + tag);
                                if (!mPreview) {
                                    return;
                                } else {
                                    message = WILL_BE_DELETED + message;
                                }
                            }
                        } else {
                            Log.d(LOGTAG, "Discarding Android System notification without tag: ");
                            if (!mPreview) {
                                return;
                            } else {
                                message = WILL_BE_DELETED + message;
                            }
                        }

                    }

                    // The collected raw fields are appended only in debug builds, so they reach
                    // the channel and are also what gets stored for the duplicate check.
                    if (mDebug) message = message + "\n\n** Debug info **" + "\n" + text;

                    if (sender.equals("")) {
                        if (!mPreview) {
                            Log.d(LOGTAG, "Discarding notification with empty sender: " + message);
                            return;
                        } else {
                            message = WILL_BE_DELETED + message;
                        }
                    }

                    // The empty-message rule is skipped for one package, whose messages arrive
                    // empty.
                    if (message.equals("") && !pack.equals("com.evernote")) {
                        if (!mPreview) {
                            Log.d(LOGTAG, "Ignoring empty messages from " + pack);
                            // Evernote messages are empty
                            return;

                        } else {
                            message = WILL_BE_DELETED + message;
                        }
                    }

                    // The first condition tests for the literal marker string; the others use
                    // resource patterns. A match adds the marker if missing but builds no bundle,
                    // so such events are recorded and counted without being sent.
                    if ((pack.equals("com.whatsapp") && message.contains("\uD83D\uDCF7")) || // camera
                            (pack.equals("com.viber.voip") && message.matches(mContext.getString(R.string.viber_incoming_image))) ||
                            (pack.equals("ch.threema.app") && message.matches(mContext.getString(R.string.threema_incoming_image))) ||
                            (pack.equals("com.facebook.orca") && message.matches(mContext.getString(R.string.fbmessenger_incoming_image)))
                            ) {
                        Log.d(LOGTAG, "Incoming image detected!");
                        if (!message.contains("\uD83D\uDCF7")) { // camera
                            message = "\uD83D\uDCF7 " + message; // camera
                        }
                    } else {

                        log("FIRE!");
                        // Bundle keys are the event format EventChannel.inform receives; icon may
                        // hold app icon or large icon bytes.
                        final Bundle dataPacket = new Bundle();
                        dataPacket.putString("pack", pack);
                        dataPacket.putString("appname", appname);
                        dataPacket.putString("time", time);
                        dataPacket.putString("sender", sender);
                        dataPacket.putString("message", message);
                        dataPacket.putByteArray("icon", icon);
                        mEventChannel.inform(dataPacket);

                    }

                    mLastPackage = pack;
                    mLastSender = sender;
                    mLastText = message;
                    // Stored after any preview prefix or debug text, so the next comparison uses
                    // the text as finally built.
                    mDedupMap.put(mLastPackage + " " + mLastSender, mLastText);

                    // Reached for sent events and for matched image events alike. The new total is
                    // written asynchronously with apply.
                    mTotalEvents++;
                    final SharedPreferences.Editor edit = mPreferences.edit();
                    edit.putInt("TotalEvents", mTotalEvents);
                    edit.apply();

                    // Fires once as the total reaches 1, 10, 100, 1000 or 10000; values in between
                    // are ignored.
                    switch (mTotalEvents) {
                        case 1:
                        case 10:
                        case 100:
                        case 1000:
                        case 10000:
                            trackTotalEvents();
                            break;
                    }

                    // Per-package counter under key package plus COUNTER_POSTFIX. The same editor
                    // is reused and applied again. Thresholds start at 10 here, unlike the total.
                    int counter = mPreferences.getInt(mLastPackage + COUNTER_POSTFIX, 0);
                    counter++;
                    edit.putInt(mLastPackage + COUNTER_POSTFIX, counter);
                    edit.apply();

                    switch (counter) {
                        case 10:
                        case 100:
                        case 1000:
                        case 10000:
                        case 100000:
                        case 1000000:
                            trackPackageEvents(counter, appname);
                            break;
                    }
                } else {
                    Log.d(LOGTAG, "mDedupMap contains key:" + dedupString + ", value:" + mDedupMap.get(dedupString));
                    Log.d(LOGTAG, "Discarding..");
                }
            }
        }
    }

    /**
     * Only logs the total that reached a threshold.
     */
    private void trackTotalEvents() {
        Log.d(LOGTAG, "TotalEvents threshold crossed: " + mTotalEvents);
    }

    /**
     * Only logs the app label and the package count that reached a threshold.
     */
    private void trackPackageEvents(int counter, String appname) {
        Log.d(LOGTAG, "Counted events for " + appname + ": " + counter);
    }


    /**
     * Removal of a notification does nothing here; events already sent are not withdrawn, and the
     * duplicate map keeps its entry.
     */
    public void remove(StatusBarNotification sbn) {

    }


    /**
     * Writes to the log only when the debug resource flag is set. Calls that use Log.d directly
     * log regardless.
     */
    private void log(String txt) {
        if (mDebug) Log.d(LOGTAG, txt);
    }


}

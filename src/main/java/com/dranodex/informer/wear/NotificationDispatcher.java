/*
 * Turns each posted status-bar notification into a Bundle that PhonePresenter.inform sends on, and
 * turns each removal into a PhonePresenter.remove call or the release of a held incoming-call
 * bundle. onNotificationPosted runs one long pipeline: per-package rules fill sender and message
 * from the title, text lines, text, big text and ticker; filters drop summaries and repeats; reply
 * actions are recorded in MobileApp.historyById and MobileApp.replyCache; media files are
 * attached; then it dispatches. The dedup maps and text-line cache are static and shared by every
 * instance, while extras, iconBytes and the media fields are per-call scratch state. The media
 * helpers sleep on the calling thread.
 */
package com.dranodex.informer.wear;

import android.Manifest;
import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Contact;
import model.NotificationHistory;
import informer.support.FileUtils;
import informer.support.ImageUtils;
import informer.support.MatchingCharSequenceArray;

/**
 * One instance keeps scratch fields such as extras, iconBytes, mediaBytes and mediaExtension, and
 * each call to onNotificationPosted overwrites them. Two calls running at the same time on one
 * instance would therefore read and write the same fields.
 */
public class NotificationDispatcher {

    /**
     * Tag used for both MobileApp.log and android.util.Log.d, so every line this class logs can be
     * filtered under one name.
     */
    private static final String DISPATCHER = "Informer/Dispatcher";
    /**
     * Prefix for the many "message = ..." log lines. Where the resource add_message_text_to_debug
     * is false, it is followed by a masked value instead of the real text.
     */
    private static final String MESSAGE = "message = ";

    // Last message and its time for every "package sender" key, used for dedup
    private static Map<String, String> dedupMessages = new HashMap<>();
    /**
     * Millis of the last dispatch for each "package sender" key. It is written in the same step as
     * dedupMessages, after a notification is sent, so both maps always hold the same keys. The
     * dedup step reads it to get deltaT for the 30 second media window.
     */
    private static Map<String, Long> dedupTimes = new HashMap<>();
    /**
     * Maps a caller id to the digits-only number saved for it during step 2 of caller
     * identification. It is static, so entries from every instance build up in one map.
     */
    private static Map<String, String> callerNumbers = new HashMap<>();

    /**
     * Holds the EXTRA_TEXT_LINES array of the last WhatsApp notification. containsContact and
     * valuesEqual are checked against it before setValues replaces it, so it always describes the
     * previous notification when the comparison runs.
     */
    private static MatchingCharSequenceArray whatsAppTextLinesCache = new MatchingCharSequenceArray();

    /**
     * Reloaded from the "debug_mode" preference on every posted and removed notification. When
     * true, the raw packet dump is appended to the message before it is sent.
     */
    boolean debugMode = false;
    /**
     * Reloaded from "preview_mode" on each event. While true, most filters that would return early
     * instead prefix the message (or in two cases the sender) with "*** WILL BE DELETED! ***" and
     * let the notification through.
     */
    boolean previewMode = false;
    /**
     * Refreshed from the add_remoteinputs_to_debug resource at the start of each
     * onNotificationPosted call, and read only by printAllRemoteInputs.
     */
    boolean addRemoteInputsToDebug = false;

    /**
     * Loaded once from the "TotalEvents" preference in the constructor, then incremented and
     * written back after each notification that reaches the end of onNotificationPosted.
     */
    private int totalEvents;
    /**
     * Millis when a Google Now weather notification last got through. It starts at 0, so the first
     * one always passes, and each later one needs 3 600 000 ms to have passed since then.
     */
    private long lastWeatherTimestamp;
    /**
     * Extras Bundle of the notification being processed, set early in onNotificationPosted. It can
     * be null, and most later reads of it sit inside try blocks, so a null here sends control to
     * their catch branches.
     */
    private Bundle extras;
    /**
     * Icon sent under "icon". Each candidate overwrites the previous one in this order: the app
     * icon or the default ilogo resource, the notification's large Icon, the legacy largeIcon
     * bitmap, then (on API 28+) the icon of the matching message Person.
     */
    byte[] iconBytes;
    /**
     * Scratch buffer for the audio, video or thumbnail bytes of the current notification. Each
     * media branch resets it to null before reading, so a failed read cannot leave bytes from an
     * earlier branch or call.
     */
    private byte[] mediaBytes;
    /**
     * Extension sent under "extension". readFreshMedia sets it with the leading dot (".opus" for
     * "a/b/n.opus"), while the ogg and m4a branches set "ogg" or "m4a" without one.
     */
    private String mediaExtension = "";

    /**
     * lastPackage, lastSender and lastMessage are set only after a dispatch, and together they
     * form the key and value written to the dedup maps.
     */
    String lastPackage;
    String lastSender;
    String lastMessage;

    /**
     * Used only by onNotificationRemoved, to look up the label of the app whose notification went
     * away.
     */
    private PackageManager packageManager;
    /**
     * Default shared preferences. They supply the debug and preview flags, the call, delay and SMS
     * options, and the event counters.
     */
    SharedPreferences preferences;

    Context context;

    /**
     * Receives every outgoing bundle: inform for new notifications and pending call bundles,
     * remove for removals.
     */
    PhonePresenter watchClient;

    /**
     * Reads the stored event count and both mode flags once, creates the PhonePresenter, and
     * caches the PackageManager. The mode flags are read again on each event, so preference
     * changes take effect without building a new dispatcher.
     */
    public NotificationDispatcher(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        totalEvents = preferences.getInt("TotalEvents", 0);
        watchClient = new PhonePresenter(this.context);

        debugMode = preferences.getBoolean("debug_mode", false);
        previewMode = preferences.getBoolean("preview_mode", false);

        // Only the constructor's own log lines depend on debugMode. Elsewhere log is called
        // without checking it.
        if (debugMode) {
            log("Dispatcher created.");
            log("TotalEvents = " + totalEvents);
        }

        packageManager = this.context.getPackageManager();
    }

    /**
     * Builds a JPEG thumbnail of an image file, or returns null when the path is null, the file
     * does not exist, or it cannot be decoded. Callers treat null as "no image". The sticker
     * branch passes the possibly null result of findFreshImagePath straight in.
     */
    private byte[] createThumbnailBytes(String filePath) {

        String errorMessage;

        // A null path returns before File is built, so this branch logs nothing.
        if(null == filePath) return null;

        File imgFile = new  File(filePath);

        if(imgFile.exists()){

            // BitmapFactory.decodeFile returns null rather than throwing for files it cannot
            // decode, which is why the null check below picks the error message.
            Bitmap myBitmap = BitmapFactory.decodeFile(filePath);

            if (myBitmap != null) {

                log("Original bitmap.getAllocationByteCount " + Integer.toString(myBitmap.getAllocationByteCount()));
                // extractThumbnail centre-crops and scales to exactly 400x400. A 4000x3000 photo
                // keeps its middle 3000x3000 square, which is then scaled down by 7.5.
                myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 400, 400);
                log("Extracted thumbnail bitmap.getAllocationByteCount " + Integer.toString(myBitmap.getAllocationByteCount()));

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 50 JPEG keeps the payload small. The size logged next is what actually
                // goes into the bundle.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                log("Compressed 50% quality ByteArrayOutputStream size " + Integer.toString(byteArrayOutputStream.size()));

                return byteArrayOutputStream.toByteArray();
            }

            else errorMessage = "Failed to decode file: " + filePath;
        }

        else errorMessage = "Error: imageFile " + filePath + " doesn't exist!";

        // Both failure paths join here to log their own message and return null.
        log(errorMessage);

        return null;
    }


    /**
     * Every line goes through MobileApp.log under the DISPATCHER tag, whatever debugMode says.
     */
    private void log(String logLine) {
        MobileApp.log(DISPATCHER, logLine);
    }


    /**
     * Logs the properties of a remote input when remote input debugging is enabled.
     *
     * @param remoteInput
     */
    private void printRemoteInput(RemoteInput remoteInput) {
        // The gate is read from the resource at each call, not from addRemoteInputsToDebug, so the
        // method also works when called before onNotificationPosted has refreshed that field.
        if (context.getResources().getBoolean(R.bool.add_remoteinputs_to_debug)) {
            log("\uD83D\uDD11 ResultKey: " + remoteInput.getResultKey());
            StringBuilder extras = new StringBuilder();
            extras.append(remoteInput.getExtras().toString());
            log("Extras: " + extras.toString());
            // Three cases are logged apart: a null set, an empty set, and one line per allowed
            // MIME type.
            Set<String> allowedDataTypes = remoteInput.getAllowedDataTypes();
            if (allowedDataTypes != null) {
                if (!allowedDataTypes.isEmpty()) {
                    for (String mimeType : allowedDataTypes) {
                        log("AllowedDataTypes: " + mimeType);
                    }
                } else {
                    log("AllowedDataTypes empty");
                }
            } else {
                log("AllowedDataTypes NULL");
            }
            log("isDataOnly: " + remoteInput.isDataOnly());
        }
    }

    /**
     * Logs each action and remote input of a notification twice, once through the platform
     * Notification.actions array and once through NotificationCompat, so the two views can be
     * compared. It changes no state and does nothing more than log a skip line when
     * addRemoteInputsToDebug is false.
     */
    private void printAllRemoteInputs(StatusBarNotification notification) {
        /** USE NATIVE ACTIONS **/
        if (addRemoteInputsToDebug) {
            log("\uD83D\uDCEE Processing Notification..");

            // Get native actions (from Notification object)
            Notification.Action[] nativeActions = notification.getNotification().actions;
            // The platform actions array is null when the notification declares no actions, so its
            // length is read only inside this check.
            if (nativeActions != null) {
                int count = nativeActions.length;
                log("Action count: " + count);
                for (int i = 0; i < count; i++) {
                    Notification.Action action = nativeActions[i];
                    log("Action title: " + action.title);

                    /** Native actions may support remote input: */
                    android.app.RemoteInput nativeInputs[] = action.getRemoteInputs();
                    // Actions without free-form input return null here. That is logged, and the
                    // loop goes on to the next action.
                    if (nativeInputs != null) {
                        for (int j = 0; j < nativeInputs.length; j++) {
                            android.app.RemoteInput nativeInput = nativeInputs[j];
                            log("Processing remoteInputs[" + j + "] " + nativeInputs[j].getLabel());
                            log("\uD83D\uDD11 ResultKey: " + nativeInput.getResultKey());
                            StringBuilder extras = new StringBuilder();
                            extras.append(nativeInput.getExtras().toString());
                            log("Extras: " + extras.toString());
                            int sdkInt = Build.VERSION.SDK_INT;
                            // getAllowedDataTypes and isDataOnly exist only from API 26, so older
                            // devices just log the SDK level.
                            if (sdkInt >= Build.VERSION_CODES.O) {
                                Set<String> allowedDataTypes = nativeInput.getAllowedDataTypes();
                                if (allowedDataTypes != null) {
                                    if (!allowedDataTypes.isEmpty()) {
                                        for (String mimeType : allowedDataTypes) {
                                            log("AllowedDataTypes: " + mimeType);
                                        }
                                    } else {
                                        log("AllowedDataTypes empty");
                                    }
                                } else {
                                    log("AllowedDataTypes NULL");
                                }
                                log("isDataOnly: " + nativeInput.isDataOnly());
                            } else {
                                log("To get allowedDataTypes SDK should be at least 26. This is " + sdkInt);
                            }
                        }
                    } else {
                        log("RemoteInputs NULL");
                    }
                }
            } else log("ACTIONS NULL");


            /** USE SUPPORT LIB ACTIONS **/
            log("\uD83D\uDCEF Processing NotificationCompat..");
            // NotificationCompat reads the same actions through the support library. Its count can
            // be zero, in which case nothing is logged but the count and "ACTIONS NULL".
            int aActionCount = NotificationCompat.getActionCount(notification.getNotification());
            log("Action count: " + aActionCount);
            if (aActionCount > 0) {
                for (int i = 0; i < aActionCount; i++) {
                    NotificationCompat.Action action = NotificationCompat.getAction(notification.getNotification(), i);
                    log("Action title: " + action.title);

                    /** Compat actions may support remote input: */
                    RemoteInput remoteInputs[] = action.getRemoteInputs();
                    if (remoteInputs != null) {
                        for (int j = 0; j < remoteInputs.length; j++) {
                            RemoteInput remoteInput = remoteInputs[j];
                            log("Processing remoteInputs[" + j + "] " + remoteInputs[j].getLabel());
                            log("\uD83D\uDD11 ResultKey: " + remoteInput.getResultKey());
                            StringBuilder extras = new StringBuilder();
                            extras.append(remoteInput.getExtras().toString());
                            log("Extras: " + extras.toString());
                            int sdkInt = Build.VERSION.SDK_INT;
                            if (sdkInt >= Build.VERSION_CODES.O) {
                                Set<String> allowedDataTypes = remoteInput.getAllowedDataTypes();
                                if (allowedDataTypes != null) {
                                    if (!allowedDataTypes.isEmpty()) {
                                        for (String mimeType : allowedDataTypes) {
                                            log("AllowedDataTypes: " + mimeType);
                                        }
                                    } else {
                                        log("AllowedDataTypes empty");
                                    }
                                } else {
                                    log("AllowedDataTypes NULL");
                                }
                                log("isDataOnly: " + remoteInput.isDataOnly());
                            } else {
                                log("To get allowedDataTypes SDK should be at least 26. This is " + sdkInt);
                            }
                        }
                    } else {
                        log("RemoteInputs NULL");
                    }
                }
            } else {
                log("ACTIONS NULL");
            }

        } else {
            log("mAddExtrasToDebug is false. So skipping printAllRemoteInputs..");
        }
    }

    /**
     * Runs one notification through extraction, filtering, reply-action capture, dedup, call
     * handling, media and dispatch, in that order. Each early return drops the notification:
     * nothing is sent, and neither the dedup maps nor the counters are updated. Several steps rely
     * on values set by earlier ones, such as text and ticker for call detection and timestamp for
     * the cache lookups, so moving blocks changes results.
     */
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Refreshing these flags here lets a preference toggle apply to the very next
        // notification.
        debugMode = preferences.getBoolean("debug_mode", false);
        previewMode = preferences.getBoolean("preview_mode", false);
        addRemoteInputsToDebug = context.getResources().getBoolean(R.bool.add_remoteinputs_to_debug);

        // The original package name. The renames below change only this local copy, so sbn still
        // reports the real package.
        String packageName = sbn.getPackageName();

        // Set before any filter, so the widget shows the listener as working even when this
        // notification is dropped.
        MobileApp.widgetStore.notificationListener = "OK";

        // This check must come before the rename below, because after it "com.gbwhatsapp" is no
        // longer visible in packageName.
        if (packageName.equals("com.gbwhatsapp")) {
            MobileApp.widgetStore.gbWhatsApp = "OK";
        }


        /*** RENAME SOME PACKAGES AS THEY ARE MIMICKING WHATSAPP ***/

        if (packageName.equals("com.gbwhatsapp")) {
            log("\uD83D\uDD75\uFE0F\uFE0F GBWhatsApp mimicing Whatsapp!");
            // From here on, every rule, dedup key, history entry and reply-cache key treats these
            // clones as "com.whatsapp".
            packageName = "com.whatsapp";
        }

        if (packageName.equals("com.yowhatsapp")) {
            log("\uD83D\uDD75\uFE0F\uFE0F YoWhatsApp mimicing Whatsapp!");
            packageName = "com.whatsapp";
        }

        // Ongoing notifications are dropped unless preview mode is on, the package is in
        // MobileApp.dialerPackages, or it is WhatsApp, whose call notifications are ongoing.
        if (sbn.isOngoing() && !previewMode && !MobileApp.dialerPackages.isDialerPackage(packageName) &&
                !packageName.equals("com.whatsapp") && !packageName.equals("com.whatsapp.w4b")) return;

        // Captured once and sent under "key" in both the normal and the call bundle, so the
        // receiver can refer back to this exact notification.
        String originalAndroidKey = sbn.getKey();

        DateFormat df;

        // Follows the device's 24-hour setting: 14:05 shows as "14:05" in one format and "02:05
        // PM" in the other. The time is when the notification is handled, not the notification's
        // own post time.
        if (android.text.format.DateFormat.is24HourFormat(context)) df = new SimpleDateFormat("HH:mm");
        else df = new SimpleDateFormat("hh:mm aa");

        Date date = new Date();

        String time = df.format(date);

        // sender and message start as empty strings so that the equals, matches and length checks
        // further down can run even when no extra fills them.
        String sender = "";
        String message = "";
        String appName;
        String notificationTitle = null;
        String text = null;

        // 0 means no reply action was recorded for this notification. Later steps test for 0 to
        // decide whether to drop WhatsApp and com.snaappy notifications or to borrow a timestamp
        // from MobileApp.replyCache.
        Long timestamp = 0L;

        // Becomes true only in the WhatsApp call-action block. It is sent under "call" and skips
        // the optional send delay.
        Boolean isCall = false; // set for incoming WhatsApp calls


        /*** VERBOSE ***/

        String packetDump = "";

        // packetDump collects every raw field seen. It reaches the watch only in debug mode, when
        // it is appended to the message.
        packetDump = packetDump + "\nkey = " + sbn.getKey();
        log("key = " + sbn.getKey());
        packetDump = packetDump + "\ngroupKey = " + sbn.getGroupKey();
        log("groupKey = " + sbn.getGroupKey());
        packetDump = packetDump + "\nisGroup = " + Boolean.toString(sbn.isGroup()) + ", overrideGroupKey = " + sbn.getOverrideGroupKey();
        log("isGroup = " + Boolean.toString(sbn.isGroup()) + ", overrideGroupKey = " + sbn.getOverrideGroupKey());

        /***** PROCESS APP NAME *****/

        appName = MobileApp.getAppName(packageName);

        // Default icon: the cached app icon when MobileApp.appIcons has the package, otherwise the
        // app's own ilogo drawable.
        if (MobileApp.appIcons.containsKey(packageName)) {
            iconBytes = ImageUtils.fromAppIcon(context, MobileApp.appIcons.get(packageName));
        } else {
            iconBytes = ImageUtils.fromResource(context, R.drawable.ilogo);
        }

        // Override icon if it is defined in the notification:
        Icon largeIcon = sbn.getNotification().getLargeIcon();

        // A large Icon set by the notification, usually a contact photo, replaces the app icon.
        if (largeIcon != null) {
            log("Getting contact image from sbn.getNotification().getLargeIcon()..");
            iconBytes = ImageUtils.fromIcon(context, largeIcon);
        } else {
            log("sbn.getNotification().getLargeIcon() is NULL");
        }


        // Extras carry every text field read below. A null here makes each of the following extras
        // reads throw inside its try block, so the matching "is null" line is logged and the
        // defaults stay.
        extras = sbn.getNotification().extras;

        if (extras == null) {
            log("mExtras is NULL");
        }

        /***** PROCESS TITLE *****/

        switch (packageName) {
            // These three get a fixed sender before the title is read. Their title cases below do
            // not touch sender, so the fixed name survives.
            case "com.google.android.googlequicksearchbox":
                sender = "Google Now";
                break;
            case "com.google.android.apps.fitness":
                sender = "Google Fit";
                break;
            case "com.google.android.keep":
                sender = "Google Keep";
                break;
        }

        // A missing EXTRA_TITLE makes toString throw, and the catch leaves notificationTitle null.
        // Later steps such as the status-title filter and caller identification test for that
        // null.
        try {

            String title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();

            notificationTitle = title;

            packetDump = packetDump + "\ntitle: " + title;

            log("title = " + title);

            // An empty title leaves sender as it was: empty, or one of the fixed names set above.
            if (title.length() > 0) {

                switch (packageName) {

                    // For these two the title goes into the message with a trailing newline, and
                    // the text is appended later in the text stage.
                    case "com.pushbullet.android":
                    case "com.google.android.keep":
                        message = title + "\n";
                        break;

                    // Calendar and the other two keep the title as the message. Calendar's sender
                    // comes from EXTRA_TEXT later.
                    case "com.google.android.googlequicksearchbox":
                    case "com.google.android.calendar":
                    case "com.google.android.apps.fitness":
                        message = title;
                        break;

                    // Candy's title is ignored and a fixed sender is used. The empty-sender check
                    // also gives Candy this name later.
                    case "it.candy.simplyfi":
                        log("Setting sender = Candy");
                        sender = "Candy";
                        break;

                    default:

                        // For every other package the cleaned title becomes the sender.
                        // Notifications with no title keep an empty sender and are later dropped
                        // unless preview mode is on.
                        log("Replacing invisible characters and trimming..");

                        String cleanSender = title
                                .replaceAll("\u200b", "") // U+200B
                                .replaceAll("\u200e", ""); // U+200E

                        // This is a single pass over non-overlapping pairs: "Ann  Lee" becomes
                        // "Ann Lee", but three spaces become two, because "a   b" turns into "a
                        // b".
                        cleanSender = cleanSender.replaceAll(" {2}", " ");
                        cleanSender = cleanSender.trim();

                        // Only one trailing colon is removed: "Ann Lee:" becomes "Ann Lee", and
                        // "Ann::" becomes "Ann:".
                        if (cleanSender.endsWith(":")) {
                            cleanSender = cleanSender.substring(0, cleanSender.length() - 1);
                            log("Cutting semicolon from the end of sender = " + cleanSender);
                        }

                        sender = cleanSender;
                        log("sender = " + sender);
                }
            }
        } catch (Exception e) {
            log("title is null");
        }

        /***** PROCESS TEXT *****/

        try {
            // With no EXTRA_TEXT_LINES the array is null, the for-each throws, and the catch logs
            // "textLines is null", leaving message as the title stage left it.
            CharSequence[] textLinesArray = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (CharSequence textLineSequence : textLinesArray) {

                String textLine = textLineSequence.toString();

                packetDump = packetDump + "\ntextline: " + textLine;

                log("textLine = " + textLine);

                switch (packageName) {

                    case "com.google.android.apps.inbox":
                    case "com.google.android.gm":
                    case "ru.yandex.mail":
                    case "ru.mail.mailapp":
                    case "com.google.android.email":
                    case "com.android.email":
                    case "com.cloudmagic.mail":
                    case "com.lge.email":
                    case "com.my.mail":

                        // Each mail line is followed by a blank line. Lines "A" and "B" give
                        // "A\n\nB\n\n".
                        message = message + textLine + "\n\n";
                        log("message = " + message);
                        break;

                    case "com.viber.voip":
                    case "com.pushbullet.android":
                    case "org.telegram.messenger":
                    case "org.thunderdog.challegram":
                    case "org.kman.AquaMail":
                    case "com.microsoft.office.outlook":
                        if (textLinesArray.length > 0) {
                            message = textLinesArray[0].toString().trim();
                            log("message = " + message);
                        }
                        break;

                    case "com.android.mms":

                        if (textLinesArray.length > 0) {

                            message = textLinesArray[0].toString().trim();
                            log("Extracting sender from textLines for com.android.mms: " + message);
                            // The first colon splits sender from text: "Bob: hi there" gives
                            // sender "Bob" and message "hi there". Only the first colon counts, so
                            // "Bob: at 10:30" keeps "at 10:30".
                            String[] split = message.split(":", 2);
                            if (split.length == 2) {
                                sender = split[0].trim();
                                log("Sender = " + sender);
                                message = split[1].trim();
                                log("Message = " + message);
                            } else {
                                // Without a colon the first space is used instead: "Bob hi" gives
                                // "Bob" and "hi". A single word such as "Bob" cannot be split and
                                // stays as the message.
                                split = message.split(" ", 2);
                                if (split.length == 2) {
                                    sender = split[0].trim();
                                    log("Sender = " + sender);
                                    message = split[1].trim();
                                    log("Message = " + message);
                                } else log("Failed to extract sender!");
                            }

                        }

                        break;


                    default:
                        log("message = " + textLine);
                        message = textLine;
                        break;
                }

                if (packageName.equals("com.yahoo.mobile.client.android.mail") && textLinesArray.length > 0) {
                    String barelyWorkingSenderName = textLinesArray[0].toString();
                    if (barelyWorkingSenderName != null) {
                        try {
                            // "Ann: Lunch?" gives sender "Ann" and message "Lunch?". Without a
                            // colon, every line is joined with newlines and the sender is left as
                            // it was.
                            String[] expeditorTextPairString = barelyWorkingSenderName.split(":", 2);
                            if (expeditorTextPairString.length == 2) {
                                Log.d(DISPATCHER, "Split complete. Sender: " + expeditorTextPairString[0].trim() +
                                        " Text: " + expeditorTextPairString[1].trim());
                                sender = expeditorTextPairString[0].trim();
                                message = expeditorTextPairString[1].trim();
                                log("message = " + message);
                            } else {
                                Log.d(DISPATCHER, "Split failed for textLine: " + barelyWorkingSenderName);
                                Log.d(DISPATCHER, "Adding all textLines as text..");
                                message = "";
                                for (CharSequence line : textLinesArray) {
                                    message = message + line.toString() + "\n";
                                    log("message = " + message);
                                }
                            }
                        } catch (Exception f) {
                            Log.d(DISPATCHER, "Failed to split text: " + barelyWorkingSenderName);
                            message = "";
                            for (CharSequence line : textLinesArray) {
                                message = message + line.toString() + "\n";
                                log("message = " + message);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("textLines is null");
        }

        // Info text is logged for every package, but only Pushbullet uses it, as the sender.
        try {
            String infoText = extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString();
            packetDump = packetDump + "\ninfoText: " + infoText;
            log("infoText = " + infoText);

            if (packageName.equals("com.pushbullet.android")) {
                log("For Pushbullet message = " + infoText);
                sender = infoText;
            }
        } catch (Exception e) {
            log("infoText is null");
        }

        try {
            // Summary text only goes into the log and the packet dump.
            String summaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString();
            packetDump = packetDump + "\nsummaryText: " + summaryText;
            log("summaryText = " + summaryText);
        } catch (Exception e) {
            log("summaryText is null");
        }

        // If EXTRA_TEXT is missing, text stays null. Later the incoming-call steps check for that
        // null, together with a non-null ticker, to spot com.android.incallui call notifications.
        try {
            text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();

            packetDump = packetDump + "\ntext: " + text;

            log("text = " + text);

            // Inside the default branch each package test ends with its own break, so only the
            // first matching rule changes sender or message.
            switch (packageName) {

                case "com.pushbullet.android":
                    log("For Pushbullet adding text: " + text);
                    message = message + text + "\n";
                    break;

                case "com.google.android.googlequicksearchbox":
                    message = message + ": " + text;
                    break;

                default:

                    // When text lines already filled the message, the text is taken to be the
                    // account line and Outlook becomes the sender. Otherwise the text is the
                    // message.
                    if (packageName.equals("com.microsoft.office.outlook")) {
                        if (message.length() > 0) {
                            log("Setting Microsoft Outlook as sender name.");
                            sender = "Microsoft Outlook";
                        } else {
                            log("Microsoft Outlook single message notification from text: " + text);
                            message = text;
                        }
                        break;
                    }

                    // For com.google.android.calendar the text becomes the sender and the title,
                    // set earlier, stays as the message.
                    if (packageName.equals("com.google.android.calendar")) {
                        sender = text;
                        break;
                    }

                    if (packageName.equals("com.bitfire.development.calendarsnooze")) {
                        // The notification id is appended after a blank line, so "Meeting" with id
                        // 42 becomes "Meeting\n\n42".
                        message = text + "\n\n" + Integer.toString(sbn.getId());
                        break;
                    }

                    if (packageName.equals("com.cloudmagic.mail")) {
                        // Above two characters the text (the account name here) is added on its
                        // own line after the text-lines message. Otherwise the text replaces the
                        // message.
                        if (message != null && message.length() > 2) {
                            Log.d(DISPATCHER, "Adding email account " + text + " to the end of text: " + message);
                            message = message + "\n" + text;
                        } else {
                            log("message = " + text);
                            message = text;
                            break;
                        }
                    } else if (packageName.equals("com.google.android.apps.fitness")) {
                        // The text goes before the title: title "Goal" and text "5000 steps" give
                        // "5000 steps Goal".
                        message = text + " " + message;
                    }

                    else if (packageName.equals("com.google.android.keep")) {
                        message = message + text;
                    }

                    // Move title to the message and set a fixed sender
                    else if (packageName.equals("com.android.calendar")) {
                        // The cleaned title becomes the first line of the message, and the fixed
                        // name "Calendar" takes its place as sender.
                        message = sender + "\n" + text;
                        sender = "Calendar";
                        break;
                    }

                    else if (packageName.equals("com.mobilefootie.wc2010")) {
                        // sender and message both become the text.
                        sender = text;
                        message = sender;
                        break;
                    }

                    // Sender is the first word of the text
                    else if (packageName.equals("com.instagram.android")) {
                        try {
                            // The first word of the text is the sender, without a trailing comma:
                            // "anna, liked your photo" gives sender "anna" and keeps the whole
                            // text as the message. A one-word text is used for both.
                            String[] instaSender = text.split(" ", 2);
                            if (instaSender.length == 2) {
                                sender = instaSender[0].trim();
                                if (sender.endsWith(",")) {
                                    sender = sender.substring(0, sender.length() - 1);
                                }
                                log("Extracted Instagram sender: " + sender);
                            } else {
                                log("Failed to extract Instagram sender from text: " + text);
                                sender = text;
                            }
                            message = text;
                        } catch (Exception e) {
                            log("Failed to extract Instagram sender from text: " + text);
                            sender = text;
                            message = sender;
                        }
                        break;
                    }

                    else if (packageName.equals("com.yahoo.mobile.client.android.mail")) {
                        // Keeps the text-lines result when it has at least two characters.
                        // Otherwise the plain text is used.
                        if (message.length() > 1) break;
                        else {
                            Log.d(DISPATCHER, "Using text for Yahoo: " + text);
                            message = text;
                            break;
                        }

                    }

                    // Text becomes the sender, title becomes the message
                    else if (packageName.equals("com.dranodex.checklist")) {
                        // Sender and message trade places: the text names the sender and the title
                        // is the message.
                        sender = text;
                        message = notificationTitle;
                        break;
                    }

                    else if (!packageName.equals("com.whatsapp") &&
                            !packageName.equals("org.telegram.messenger") &&
                            !packageName.equals("org.thunderdog.challegram") &&
                            !packageName.equals("com.android.mms") &&
                            !packageName.equals("com.calea.echo") &&
                            !packageName.equals("ru.ok.android")
                            ) {

                        // Any package not handled above and not in this list gets the trimmed text
                        // as its message, replacing what the text lines gave.
                        message = text.trim();
                        if (!context.getResources().getBoolean(R.bool.add_message_text_to_debug)) {
                            log(MESSAGE + "*****HIDDEN*****");
                        } else log(MESSAGE + message);
                    }

                    else {
                        // The listed messengers keep what the text lines gave and fall back to the
                        // trimmed text only when that is empty.
                        if (message == null || message.length() <= 0) {
                            message = text.trim();
                            log(MESSAGE + message);
                        } else log("Already extracted from textlines: " + message);
                    }
            }
        } catch (Exception e) {
            log("text is null");
        }

        /***** BIG TEXT (mail apps) *****/
        if (extras != null) {

            // Big text is read with a null check instead of a try block, so a missing value only
            // logs "bigText is null".
            String bigText = null;
            // EXTRA_BIG_TEXT holds the expanded body. For the mail packages below it replaces
            // whatever the title, lines and text produced.
            CharSequence bigSequence = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (bigSequence != null) {

                bigText = bigSequence.toString();

                log("bigText: " + bigText);

                packetDump = packetDump + "\nbigText: " + bigText;

                switch (packageName) {

                    case "com.yahoo.mobile.client.android.mail":
                    case "com.google.android.apps.inbox":
                    case "com.google.android.gm":
                    case "ru.yandex.mail":
                    case "ru.mail.mailapp":
                    case "com.google.android.email":
                    case "com.android.email":
                    case "com.cloudmagic.mail":
                    case "org.kman.AquaMail":
                    case "com.trtf.blue": // Blue mail
                    case "com.lge.email":
                    case "com.my.mail":
                    case "com.readdle.spark":
                        // Bodies over 1024 characters keep their first 1000 plus "...": a
                        // 1500-character body becomes 1003 characters, while one of exactly 1024
                        // is kept whole.
                        if (bigText.length() > 1024) { // 1 Kb limit
                            message = bigText.substring(0, 1000) + "...";
                            if (!context.getResources().getBoolean(R.bool.add_message_text_to_debug)) {
                                log(MESSAGE + "*****HIDDEN*****");
                            } else log(MESSAGE + message);
                        } else {
                            if (!context.getResources().getBoolean(R.bool.add_message_text_to_debug)) {
                                log(MESSAGE + "*****HIDDEN*****");
                            } else log(MESSAGE + bigText);
                            message = bigText;
                        }
                        break;
                }
            } else log("bigText is null");
        }

        /***** TICKER *****/
        String ticker = null;
        try {
            // A null tickerText throws here and leaves ticker null. The com.jb.gosms/com.textra
            // rule below then drops the notification, and the incallui rules skip their ticker
            // path.
            ticker = sbn.getNotification().tickerText.toString();
            packetDump = packetDump + "\nticker: " + ticker;
            log("ticker = " + ticker);

            // A return inside this try is not caught, so these prefix matches really drop the
            // notification. The prefixes come from string resources and follow the device's
            // locale.
            if (packageName.equals("com.twitter.android") &&
                    (ticker.startsWith(context.getString(R.string.twitter_sending_tweet)) || ticker.startsWith(context.getString(R.string.twitter_tweet_sent)))) {
                log("\u274C Discarding sending tweets");
                return;
            }

            if (packageName.equals("org.telegram.messenger") && ticker.startsWith(context.getString(R.string.telegram_sending_video))) {
                log("\u274C Discarding telegram sending video");
                return;
            }

            // Messages from com.google.android.apps.messaging take their text from the ticker. The
            // ticker is split into sender and message after the empty-sender check.
            if (packageName.equals("com.google.android.apps.messaging")) {
                log(MESSAGE + ticker);
                message = ticker;
            }

            if (packageName.equals("com.linkedin.android")) {
                sender = "LinkedIn";
                message = ticker;
                log(MESSAGE + ticker);
            }

            // The stock SMS app can post a summary that matches regex_new_messages. Putting the
            // ticker in its place keeps it from being dropped by the same regex further down.
            if (packageName.equals("com.android.mms") && message.matches(context.getString(R.string.regex_new_messages))) {
                log("Using ticker for SMS stock app (Android 8 Oreo, OnePlus)");
                message = ticker;
                log(MESSAGE + ticker);
            }

        } catch (Exception e) {
            log("ticker is null");
        }

        /***** PROCESS MESSAGE *****/

        // Ticker looks like "Sender: Text"
        if (packageName.equals("com.jb.gosms") || packageName.equals("com.textra")) {
            if (ticker != null) {
                try {
                    // The ticker is split at the first colon: "Ann: see you" gives "Ann" and "see
                    // you". With no colon, sender and message keep their earlier values.
                    String[] textTickerPairString = ticker.split(":", 2);
                    if (textTickerPairString.length == 2) {
                        sender = textTickerPairString[0].trim();
                        message = textTickerPairString[1].trim();
                        log("message = " + message);
                    }
                } catch (Exception e) {
                    log("Failed to split text: " + ticker);
                    message = ticker;
                }
            } else {
                log("\u274C Ticker is null. Discarding..");
                return;
            }
        }

        /*** PROCESSING VERBOSE LOG ***/

        try {
            // The next seven blocks read the raw extras again only to fill the packet dump and the
            // log, and they change neither sender nor message.
            CharSequence sequence = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            String s = null;

            if (sequence != null) {
                s = sequence.toString();
                packetDump = packetDump + "\nEXTRA_TEXT: " + s;
                log("EXTRA_TEXT = " + s);
            } else log("EXTRA_TEXT is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_TEXT");
        }

        try {
            CharSequence sequence = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            String s = null;

            if (sequence != null) {
                s = sequence.toString();
                packetDump = packetDump + "\nEXTRA_TITLE: " + s;
                log("EXTRA_TITLE = " + s);
            } else log("EXTRA_TITLE is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_TITLE");
        }

        try {
            CharSequence sequence = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_INFO_TEXT);
            String s = null;

            if (sequence != null) {
                s = sequence.toString();
                packetDump = packetDump + "\nEXTRA_INFO_TEXT: " + s;
                log("EXTRA_INFO_TEXT = " + s);
            } else log("EXTRA_INFO_TEXT is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_INFO_TEXT. Exception: " + e.toString());
        }

        try {
            CharSequence sequence = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
            String s = null;

            if (sequence != null) {
                s = sequence.toString();
                packetDump = packetDump + "\nEXTRA_SUB_TEXT: " + s;
                log("EXTRA_SUB_TEXT = " + s);
            } else log("EXTRA_SUB_TEXT is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_SUB_TEXT. Exception: " + e.toString());
        }

        try {
            CharSequence sequence = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            String s = null;

            if (sequence != null) {
                s = sequence.toString();
                packetDump = packetDump + "\nEXTRA_SUMMARY_TEXT: " + s;
                log("EXTRA_SUMMARY_TEXT = " + s);
            } else log("EXTRA_SUMMARY_TEXT is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_SUMMARY_TEXT. Exception: " + e.toString());
        }

        try {
            CharSequence[] s = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (s != null) {
                for (CharSequence charSequence : s) {
                    String string = charSequence.toString();
                    packetDump = packetDump + "\nEXTRA_TEXT_LINES: " + string;
                    log("EXTRA_TEXT_LINES: " + string);
                }
            } else log("EXTRA_TEXT_LINES is null");
        } catch (Exception e) {
            log("Failed to extract EXTRA_TEXT_LINES. Exception: " + e.toString());
        }

        try {
            // EXTRA_TITLE_BIG is read with getString, and a null result is still written into the
            // dump as "null".
            String string = sbn.getNotification().extras.getString(Notification.EXTRA_TITLE_BIG);
            log("EXTRA_TITLE_BIG is " + string);
            packetDump = packetDump + "\nEXTRA_TITLE_BIG: " + string;
        } catch (Exception e) {
            log("Failed to extract EXTRA_TITLE_BIG. Exception: " + e.toString());
        }

        try {
            // Sub text is used only by com.kakao.talk. A missing value throws and is logged as
            // "subText is null".
            String subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString();
            packetDump = packetDump + "\nsubText: " + subText;
            log("subText = " + subText);
            switch (packageName) {

                case "com.kakao.talk":
                    // In a group chat the room name is in subText: sender "Kim", subText "Family"
                    // and message "hi" become sender "Family" and message "Kim: hi".
                    if (message.length() > 1) {
                        log("KakaoTalk group chat detected!");
                        // Add previous sender information to the message
                        message = sender + ": " + message;
                        log("Sender = " + subText);
                        log("Message = " + message);
                        sender = subText;
                    }
                    break;
            }
        } catch (Exception e) {
            log("subText is null");
        }

        // Titles equal to one of these app names mark an app status notification rather than a
        // chat message, and outside preview mode such notifications are dropped.
        if (notificationTitle != null && (notificationTitle.equals("Telegram") || notificationTitle.equals("Skype") ||
                notificationTitle.equals("Viber") || notificationTitle.equals("BBM") || notificationTitle.equals("GG"))) {
            log("\u274C Avoiding status notification from " + notificationTitle + ": " + message);
            if(previewMode) {
                message = "*** WILL BE DELETED! ***\n" + message;
                log(MESSAGE + message);
            } else if (message.contains("essage")) {
                log("Making exception for hidden message from " + notificationTitle + ": " + message);
            } else return;
        }

        // Dropped even in preview mode, unlike most filters.
        if (packageName.equals("com.android.vending")) {
            log("\u274C Discarding app update notification from Google Play (" +
                    packageName + "): " + sender);
            return;
        }

        try {

            // The legacy largeIcon bitmap, when present, replaces the icon chosen earlier. PNG
            // ignores the quality value, so the 100 here has no effect on the size.
            Bitmap bitmap = sbn.getNotification().largeIcon;

            if (bitmap != null) {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                iconBytes = stream.toByteArray();
            } else {
                log("largeIcon is null.");
            }

        } catch (Exception e) {
            log("Failed to extract user pic. Error: " + e.toString());
        }

        // Discard Viber call handling notifications
        if (packageName.equals("com.viber.voip") && message.startsWith(context.getString(R.string.viber_call_in_progress))) {
            // Uses android.util.Log directly, so this drop does not appear in the log kept by
            // MobileApp.log.
            Log.d(DISPATCHER, "Ignoring call handling from Viber: " + message);
            return;
        }

        // Discard conversation start notifications from Facebook Messenger
        if (packageName.equals("com.facebook.orca") && sender.startsWith(context.getString(R.string.fbmessenger_start_conversation))) {
            // The prefix comes from fbmessenger_start_conversation and is compared with the
            // sender, not the message.
            log("\u274C Discarding " + sender + ": " + message);
            return;
        }

        // Discard summary messages like "354 new messages"
        if (message.matches(context.getString(R.string.regex_new_messages))) {
            // String.matches needs the whole message to match regex_new_messages, so a chat line
            // that only contains such a phrase is kept.
            if (!previewMode) {
                log("\u274C Discarding new messages by regex: " + message);
                return;
            } else {
                message = "*** WILL BE DELETED! ***\n" + message;
                log(MESSAGE + message);
            }
        }

        // In preview mode the marker is added to the message while the sender is kept, so the
        // summary still shows under its own title.
        if (sender.matches(context.getString(R.string.regex_new_messages))) {
            if (!previewMode) {
                log("\u274C Discarding new messages by regex in sender: " + sender);
                return;
            } else {
                message = "*** WILL BE DELETED! ***\n" + message;
                log("sender = " + sender);
            }
        }

        // The literal pattern needs a leading digit: "3 new messages" matches, "New message" does
        // not. Because "." does not cross line breaks, a message with a newline never matches.
        if (message.matches("[0-9].*new.*message.*")) {
            if (!previewMode) {
                log("\u274C Discarding new messages by regex: " + message);
                return;
            } else {
                message = "*** WILL BE DELETED! ***\n" + message;
                log(MESSAGE + message);
            }
        }

        // In preview mode this rule and the next put the marker plus the message into the sender,
        // not the message.
        if (packageName.equals("com.trello") && message.matches("Card.*created")) {
            if (!previewMode) {
                Log.d(DISPATCHER, "\u274C Discarding Trello by regex: " + message);
                return;
            } else sender = "*** WILL BE DELETED! ***\n" + message;
        }

        if (packageName.equals("com.snapchat.android") && message.contains(context.getString(R.string.snapchat_typing))) {
            if (!previewMode) {
                return;
            } else sender = "*** WILL BE DELETED! ***\n" + message;
        }

        // Google Now weather notifications are passed no more than once an hour
        if (packageName.equals("com.google.android.googlequicksearchbox") && message.contains("\u00B0")) {
            // lastWeatherTimestamp starts at 0 and is reset only when one passes, so at most one
            // per 3 600 000 ms (one hour) gets through.
            if (System.currentTimeMillis() - lastWeatherTimestamp < 3600_000) {
                // Within the hour, preview mode lets the notification through with the marker, but
                // lastWeatherTimestamp keeps its old value, so the hour is still counted from the
                // last one that passed.
                if (!previewMode) {
                    Log.d(DISPATCHER, "Ignoring.. Last Google Now notification shown at " + new Date(lastWeatherTimestamp).toString());
                    return;
                }
                else {
                    message = "*** WILL BE DELETED! ***\n" + message;
                    log(MESSAGE + message);
                }
            } else {
                // Reached only when at least an hour has passed. This is the one place the
                // timestamp moves forward.
                lastWeatherTimestamp = System.currentTimeMillis();
            }

            // Every weather notification that gets this far, passed or marked, shows "Weather" as
            // its sender.
            sender = "Weather";
        }

        if (packageName.equals("com.google.android.youtube")) {

            // The whole sender has to match youtube_regex. replaceAll with "$1" then keeps only
            // its first group as the channel name, and the original sender is moved to the front
            // of the message.
            if (sender.matches(context.getString(R.string.youtube_regex))) {

                String channelName = sender.replaceAll(context.getString(R.string.youtube_regex), "$1");

                if (channelName != null) {

                    if (!channelName.isEmpty()) {
                        // Add previous sender information to the message
                        message = sender + "\n" + message;
                        log(MESSAGE + message);
                        Log.d(DISPATCHER, "setSender as YouTube channel name: " + channelName);
                        sender = channelName;
                    } else Log.d(DISPATCHER, "YouTube channelName is empty: " + sender);
                } else Log.d(DISPATCHER, "YouTube channelName is null: " + sender);
            } else Log.d(DISPATCHER, "YouTube notification doesn't match regex: " + sender);
        }

        if (debugMode) {
            // Added after all content filters have run. Since this makes the message non-empty,
            // the empty-message drop below never fires in debug mode.
            message = message + "\n\n** Debug info **\n" + packetDump;
        }

        // An empty sender is dropped outside preview mode, with two exceptions: incallui call
        // notifications that have only a ticker, and Candy, which gets its name here.
        if (sender.equals("")) {
            // This pairing of text == null with ticker != null is the same test the incoming-call
            // step uses later, so this exception keeps such notifications alive until then.
            if (packageName.equals("com.android.incallui")
                    && text == null && ticker != null) {
                log("Do not discard with phone call ticker but empty sender");
            }

            // Case Candy
            else if (packageName.equals("it.candy.simplyfi")) {
                log("Skipping discard for Candy's message with empty sender..");
                sender = "Candy";
            } else if (!previewMode) {
                log("\u274C Discarding notification with empty sender: " + message);
                return;
            } else {
                message = "*** WILL BE DELETED! ***\n" + message;

                log(MESSAGE + message);
            }
        }

        // Google Messages text looks like "Sender: Message"
        if (packageName.equals("com.google.android.apps.messaging")) {
            log("Extracting sender from " + message);
            try {
                // The message is split at the first colon: "Ann: hi" gives sender "Ann" and
                // message "hi". A message without a colon leaves both as they were.
                String[] senderMessagePair = message.split(":", 2);
                if (senderMessagePair.length == 2) {
                    sender = senderMessagePair[0].trim();
                    message = senderMessagePair[1].trim();
                    log("Extracted sender = " + sender + ", message = " + message);
                }
            } catch (Exception e) {
                log("Failed to split text: " + message);
            }
        }

        // Uses a fixed app name and sender, and the title as the message. This package is also
        // exempt from the empty-message drop below.
        if (packageName.equals("ru.mcsar.schedule")) {
            appName = "PlanMe";
            sender = "Reminder";
            message = notificationTitle;
        }

        // The pattern has to match the whole sender, and only com.skype.raider is checked.
        if (sender.matches(context.getString(R.string.regex_skype_new_messages)) && packageName.equals("com.skype.raider")) {
            Log.d(DISPATCHER, "\u274C Discarding Skype sender matching regex_skype_new_messages: " + sender);
            return;
        }

        if (packageName.equals("com.discord")) {
            // A Discord title "server: #general" with message "hi" becomes sender "server" and
            // message "#general: hi".
            String[] titleMessagePair = sender.split(":", 2);
            if (titleMessagePair.length == 2) {
                log("Splitting Discord title..");
                sender = titleMessagePair[0].trim();
                log("Sender = " + sender);
                message = titleMessagePair[1].trim() + ": " + message;
                log("Message = " + message);
            }
        }

        /*** WhatsApp specific cases **/

        String contactName;
        // Set only for repeated WhatsApp images and stickers. It bypasses the cache rejection, the
        // dedup comparison and the timestamp-0 WhatsApp drop.
        boolean skipDedup = false;

        // Each path through this branch assigns contactName, which the API 28 Person lookup later
        // compares with the message sender's name.
        if (packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b")) {

            // An ongoing call notification is dropped unless the "pref_whatsapp_calls" preference
            // is on.
            if (sbn.isOngoing() && (message.contains(context.getString(R.string.incoming_audio_call)) || message.contains(context.getString(R.string.incoming_video_call)))) {
                if(!preferences.getBoolean("pref_whatsapp_calls", false)) return;
                preferences.getBoolean("subscribed", false);
            }

            // regex_messages never drops a WhatsApp notification. It only adds the marker in
            // preview mode, or logs that the discard was skipped.
            if (message.matches(context.getString(R.string.regex_messages))) {
                if (previewMode) {
                    message = "*** WILL BE DELETED! ***\n" + message;
                    log(MESSAGE + message);
                } else log("Skipping regex_messages discard for WhatsApp: " + message);
            } else log("It does not match regex_messages: " + message);


            // <Group> (N messages): <Contact>
            if (sender.matches("(.+) \\([0-9]+ (.*)\\): (.+)")) {
                log("<Group> (N messages): <Contact> matches sender: " + sender);
                String groupName;
                // "Family (3 messages): Ann" with message "hi": the text before "(" gives group
                // "Family", the text after ": " gives contact "Ann", and the result is sender
                // "Family", message "Ann: hi", contactName "Ann".
                String[] groupContactString = sender.split("\\(", 2);
                if (groupContactString.length == 2) {
                    groupName = groupContactString[0].trim();
                } else groupName = "";

                groupContactString = sender.split(": ", 2);
                if (groupContactString.length == 2) {
                    sender = groupContactString[1].trim();
                }

                // Add Sender before the message to show Contact Information
                message = sender + ": " + message;
                log("Extraction complete. Sender = " + groupName + ", Message = " + message);
                contactName = sender;
                sender = groupName;
            }

            // <Contact> (N messages):
            else if (sender.contains("(")) {
                // Handles a "(" that does not fit the pattern above, such as "Team (work): Bob",
                // where no digit follows "(". That gives group "Team", contact "Bob", and message
                // "Bob: hi". "Ann (2 messages)" has no ": ", so contactName keeps the full sender
                // and sender becomes "Ann".
                String[] groupContactString = sender.split("\\(", 2);
                if (groupContactString.length == 2) {
                    log("<Contact> (N messages): matches sender: " + sender);
                    String groupName = groupContactString[0].trim();
                    log("Extracted sender = " + groupName);

                    String contactWithPreviousMessageNumber = groupContactString[1].trim();
                    try {
                        groupContactString = contactWithPreviousMessageNumber.split(": ", 2);

                        if (groupContactString.length == 2) {
                            sender = groupContactString[1].trim();

                            // When the message is just the contact name, it is not repeated as
                            // "Bob: Bob".
                            if (message.equals(sender)) {
                                log("Message equals contact: " + message);
                            }

                            else {

                                if (sender.length() > 1) {
                                    // Add Sender before the message to show Contact Information
                                    message = sender + ": " + message;
                                } else log("length < 2. Ignoring contact = " + sender);

                                log("Extraction complete. Sender = " + groupName + ", Message = " + message);
                            }
                        }
                    } catch (Exception f) {
                        log("Failed to extract contact from " + contactWithPreviousMessageNumber + ". Exception: " + f.toString());
                    }

                    contactName = sender;
                    sender = groupName;
                } else contactName = sender;
            }

            // <Group>: <Contact>
            else if (sender.contains(": ")) {
                // "Family: Ann" with message "hi" becomes sender "Family", contactName "Ann" and
                // message "Ann: hi". A contact shorter than two characters, such as "Family: A",
                // leaves the message without a prefix.
                String[] groupContactString = sender.split(": ", 2);
                if (groupContactString.length == 2) {

                    String groupName = groupContactString[0].trim();
                    contactName = groupContactString[1].trim();

                    if (contactName.length() < 2) {
                        log("Erasing semicolon from sender: " + sender);
                    } else {
                        log("<Group>: <Contact> matches sender: " + sender);
                        // Add Sender before the message to show Contact Information
                        message = contactName + ": " + message;
                    }

                    log("Extraction complete. Sender = " + groupName + ", Message = " + message);
                    sender = groupName;
                } else contactName = sender;
            } else contactName = sender;


            // Messages already seen in the text lines cache are discarded,
            // except images and stickers which also skip dedup
            boolean reject;

            // This comparison uses the sender after the group rewrites above, so cache entries are
            // checked against the group name, not the raw title.
            log("Comparing WhatsApp message to mWhatsAppTextLines..");
            log(whatsAppTextLinesCache.toString());
            if (whatsAppTextLinesCache.containsContact(sender, message)) {
                MobileApp.log(DISPATCHER, "mWhatsAppTextLinesCache contains message: " + message);

                // Messages with these fixed escaped markers are kept even when cached, and
                // skipDedup also lets them past the later dedup.
                if (packageName.equals("com.whatsapp") && message.contains("\uD83D\uDCF7")) {
                    log("Skipping discard for images received in WhatsApp..");
                    skipDedup = true;
                    reject = false;
                } else if (packageName.equals("com.whatsapp") && message.startsWith("\uD83D\uDC9F")) {
                    log("Skipping discard for stickers received in WhatsApp..");
                    skipDedup = true;
                    reject = false;
                } else {
                    reject = true;
                }

            } else {
                reject = false;
                log("mWhatsAppTextLinesCache doesn't contain message: " + message);
            }

            try {
                // Read again from extras because the text-lines stage earlier only kept derived
                // strings. A null extras throws here, and the catch logs it and leaves reject as
                // it was.
                CharSequence[] textLinesArray = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

                if (textLinesArray != null) {
                    if (textLinesArray.length > 0) {

                        // Text lines identical to the previous WhatsApp notification mean nothing
                        // new arrived, so the notification is rejected unless it is an image or
                        // sticker.
                        if (whatsAppTextLinesCache.valuesEqual(textLinesArray)) {
                            log(textLinesArray.toString());
                            log("mWhatsAppTextLinesCache equals textLines.");
                            if (!skipDedup) reject = true;
                        }

                        log("Putting textLinesArray to WhatsAppTextLinesCache");
                        // Stored even when this notification will be rejected, so the next
                        // comparison is always against the latest lines.
                        whatsAppTextLinesCache.setValues(textLinesArray);

                        // A sender of "WhatsApp" means several chats were stacked into one
                        // notification. The real sender is then taken from the part of the message
                        // before the first colon.
                        if (sender.equals("WhatsApp")) {

                            log("Processing stack from multiple groups");

                            log("Extracting sender from " + message);
                            try {
                                String[] senderMessagePair = message.split(":", 2);
                                if (senderMessagePair.length == 2) {
                                    sender = senderMessagePair[0].trim();
                                    message = senderMessagePair[1].trim();
                                    log("Extracted sender = " + sender + ", message = " + message);
                                }
                            } catch (Exception f) {
                                log("Failed to split text: " + message);
                            }
                        } else {
                            log("Processing stack from a single group. Sender = " + sender + ", Message = " + message);
                        }
                    } else {
                        log("textLinesArray.length = 0");
                    }
                } else {
                    log("textLinesArray is null.");
                }
            } catch (Exception f) {
                log("Failed to getCharSequenceArray(\"android.textLines\"): " + f.toString());
            }

            // "Ann @ Family" with message "hi" gives sender "Family" and message "Ann: hi". The
            // test is for "@", but the split is on " @ ", so "ann@example" without spaces is left
            // alone.
            if(sender.contains("@")) {
                String[] messageIndexFromChat = sender.split(" @ ", 2);
                if (messageIndexFromChat.length == 2) {
                    sender = messageIndexFromChat[1].trim();
                    message = messageIndexFromChat[0].trim() + ": " + message;
                    log("Extracted sender = " + sender + ", message = " + message);
                }
            }

            // Incoming calls: remember decline and accept actions
            if (message.contains(context.getString(R.string.incoming_audio_call)) || message.contains(context.getString(R.string.incoming_video_call))) {
                String process = "";
                if (sbn.getNotification().actions != null) {
                    if (sbn.getNotification().actions.length > 0) {
                        log("Processing sbn.getNotification().actions..");
                        // Only a notification with exactly two actions is treated as a call: index
                        // 0 goes to declineCallAction, index 1 to acceptCallAction. With any other
                        // count, isCall stays false.
                        if (sbn.getNotification().actions.length == 2) {
                            // MobileApp keeps these two actions so that a later accept or decline
                            // can trigger the notification's own buttons.
                            MobileApp.declineCallAction = sbn.getNotification().actions[0];
                            process = "MobileApp.declineCallAction.title: " + MobileApp.declineCallAction.title;
                            log(process);
                            MobileApp.acceptCallAction = sbn.getNotification().actions[1];
                            process = "MobileApp.acceptCallAction.title: " + MobileApp.acceptCallAction.title;
                            log(process);
                            isCall = true;
                            process = " call = " + Boolean.toString(isCall);
                            log(process);
                            // Logged only for a call notification that has exactly two actions.
                            MobileApp.analytics.logEvent("RECEIVED_WHATSAPP_CALL", null);
                        } else {
                            process = "sbn.getNotification().actions.length = " + Integer.toString(sbn.getNotification().actions.length);
                            log(process);
                        }
                    } else {
                        process = "sbn.getNotification().actions.length = 0";
                        log(process);
                    }
                } else {
                    process = "........ sbn.getNotification().actions is null.";
                    log(process);
                }
            }

            // Rejection comes last so that call actions and sender rewrites have already run; a
            // rejected call notification still updates MobileApp.declineCallAction and
            // acceptCallAction.
            if (reject) {
                log("\u274C Discarding..");
                return;
            } else log("Finished comparing WhatsApp message to mWhatsAppTextLines.");

        } // END OF WhatsApp specific cases
        else contactName = sender;

        // Every branch below assigns finalSender, and from here on it, not sender, is used for
        // history, the reply cache, dedup and the outgoing bundle.
        String finalSender;

        // For Telegram the same three title patterns as WhatsApp are parsed, but the group goes
        // into finalSender and the contact into contactName.
        if (packageName.equals("org.telegram.messenger") || packageName.equals("org.thunderdog.challegram")) {

            // <Group> (N messages): <Contact>
            if (sender.matches("(.+) \\([0-9]+ (.*)\\): (.+)")) {
                log("<Group> (N messages): <Contact> matches sender: " + sender);
                // "Chat (4 messages): Bob" with message "hi" gives finalSender "Chat", contactName
                // "Bob" and message "Bob: hi".
                String[] groupContactString = sender.split("\\(", 2);
                if (groupContactString.length == 2) {
                    finalSender = groupContactString[0].trim();
                } else finalSender = "";

                groupContactString = sender.split(": ", 2);
                if (groupContactString.length == 2) {
                    contactName = groupContactString[1].trim();
                } else contactName = "";

                // Add Sender before the message to show Contact Information
                message = contactName + ": " + message;
                log("Extraction complete. Sender = " + finalSender + ", Message = " + message);
            }

            // <Contact> (N messages):
            else if (sender.contains("(")) {
                // sender itself is cut down to the part before "(", so "Chat (work): Bob" leaves
                // sender and finalSender "Chat".
                String[] groupContactString = sender.split("\\(", 2);
                if (groupContactString.length == 2) {
                    log("<Contact> (N messages): matches sender: " + sender);
                    sender = groupContactString[0].trim();
                    log("Extracted sender = " + sender);

                    String contactWithPreviousMessageNumber = groupContactString[1].trim();
                    try {
                        groupContactString = contactWithPreviousMessageNumber.split(": ", 2);

                        if (groupContactString.length == 2) {
                            contactName = groupContactString[1].trim();

                            if (message.equals(contactName)) {
                                log("Message equals contact: " + message);
                            }

                            else {

                                if (contactName.length() > 1) {
                                    // Add Sender before the message to show Contact Information
                                    message = contactName + ": " + message;
                                } else log("length < 2. Ignoring contact = " + contactName);

                                log("Extraction complete. Sender = " + sender + ", Message = " + message);
                            }
                        }
                    } catch (Exception f) {
                        log("Failed to extract contact from " + contactWithPreviousMessageNumber + ". Exception: " + f.toString());
                    }

                }
                finalSender = sender;
            }

            // <Group>: <Contact>
            else if (sender.contains(": ")) {
                // "Chat: Bob" gives finalSender "Chat" and contactName "Bob". A one-character
                // contact leaves the message without a prefix.
                String[] groupContactString = sender.split(": ", 2);
                if (groupContactString.length == 2) {

                    finalSender = groupContactString[0].trim();
                    contactName = groupContactString[1].trim();

                    if (contactName.length() < 2) {
                        log("Erasing semicolon from sender: " + sender);
                    } else {
                        log("<Group>: <Contact> matches sender: " + sender);
                        // Add Sender before the message to show Contact Information
                        message = contactName + ": " + message;
                    }

                    log("Extraction complete. Sender = " + finalSender + ", Message = " + message);
                } else finalSender = sender;
            } else finalSender = sender;
        }

        else finalSender = sender;

        /***** PROCESS PIC with API >= 28 (P) */

        try {

            // Process senders contact image
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                // From API 28, each EXTRA_MESSAGES entry is a Bundle. A "sender_person" Person
                // whose name equals contactName supplies the icon and replaces iconBytes.
                Parcelable[] messages;

                // A null extras or a cast failure throws inside this try, and the catch keeps the
                // icon chosen earlier.
                messages = (Parcelable[]) extras.get(Notification.EXTRA_MESSAGES);

                if (messages != null) {

                    Bundle messageBundle;
                    for (Parcelable p : messages) {
                        messageBundle = (Bundle) p;
                        log("Message bundle contains keys:");
                        for (String key : messageBundle.keySet()) {
                            log(key);
                            if (key.equals("sender_person")) {

                                Person senderPerson = (Person) messageBundle.get("sender_person");

                                if (senderPerson != null) {

                                    Icon personIcon = senderPerson.getIcon();

                                    log("Person name: " + senderPerson.getName());

                                    // A Person whose name does not match does not change the icon.
                                    // The check runs for each message, so with several matches the
                                    // last one wins.
                                    if (contactName.equals(senderPerson.getName())) {
                                        if (personIcon != null) {
                                            log("ICON EXTRACTED!");
                                            iconBytes = ImageUtils.fromIcon(context, personIcon);
                                        } else log("person.getIcon() is NULL.");
                                    } else log(contactName + " != " + senderPerson.getName());

                                } else log("sender_person is NULL.");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log("Failed to get contact image from extras! Exception: " + e.toString());
        }

        // An empty message is dropped outside preview mode, except for these three packages.
        if (message.equals("")) {

            switch (packageName) {
                case "com.evernote":
                case "com.verizon.messaging.vzmsgs":
                case "ru.mcsar.schedule":
                    break;
                default:
                    if (!previewMode) {
                        log("Ignoring empty message from " + packageName);
                        return;
                    } else {
                        message = "*** WILL BE DELETED! ***\n" + message;
                        log(MESSAGE + message);
                    }
            }


        }

        /*** ATTEMPT TO FIRE ***/

        if (context.getResources().getBoolean(R.bool.add_remoteinputs_to_debug)) printAllRemoteInputs(sbn);

        /*** REMOTE INPUTS ***/

        log("\u231A Processing WearableExtender..");
        // Wearable actions are tried first, and the plain NotificationCompat actions only when
        // there are none, or when the package is com.facebook.orca.
        NotificationCompat.WearableExtender wExtender = new NotificationCompat.WearableExtender(sbn.getNotification());
        int count = wExtender.getActions().size();
        MobileApp.log(DISPATCHER, "Action count: " + count);

        if(count > 0 && !packageName.equals("com.facebook.orca")) {

            List<NotificationCompat.Action> wActions = wExtender.getActions();

            for (int i = 0; i < count; i++) {
                NotificationCompat.Action actionWear = wActions.get(i);
                String titleWear = actionWear.title.toString();
                MobileApp.log(DISPATCHER, ".......wearableExtender action title: " + titleWear);


                // An action counts as a reply when its lowercased title contains the localized
                // reply_word, "reply", or one of two more fixed escaped strings.
                if (titleWear.toLowerCase().contains(context.getString(R.string.reply_word)) ||
                        titleWear.toLowerCase().contains("reply") ||
                        titleWear.toLowerCase().contains("\u56DE\u8986") ||
                        titleWear.toLowerCase().contains("\u05D4\u05E9\u05D1/\u05D9")
                        ) {
                    MobileApp.log(DISPATCHER, "Valid to reply: " + titleWear);

                    RemoteInput remoteInput[] = actionWear.getRemoteInputs();

                    if (remoteInput != null) {
                        MobileApp.log(DISPATCHER, "remoteInput length is " + remoteInput.length);
                        for (int j = 0; j < remoteInput.length; j++) {
                            MobileApp.log(DISPATCHER, "Processing remoteInputs[" + j + "] " + remoteInput[j].getLabel());

                            if (context.getResources().getBoolean(R.bool.add_remoteinputs_to_debug)) printRemoteInput(remoteInput[j]);

                            // A fresh timestamp is taken for each remote input, and the last one
                            // is kept. It keys the MobileApp.historyById entry and is later sent
                            // as "timestamp", letting the receiver refer back to that entry.
                            timestamp = new Date().getTime();

                            NotificationCompat.Action markAction = null;

                            // The action at this fixed index is stored with the history entry next
                            // to the reply action. If the notification has fewer actions, the
                            // catch leaves markAction null.
                            if (packageName.equals("org.telegram.messenger") ||
                                    packageName.equals("com.whatsapp")) {
                                try {
                                    markAction = NotificationCompat.getAction(sbn.getNotification(), 1);
                                    MobileApp.log(DISPATCHER, "Added markAction index 1 for " + packageName);
                                } catch (Exception y) {
                                    MobileApp.log(DISPATCHER, "Failed to get action index 1 for Telegram..");
                                }
                            }

                            // For com.google.android.gm, action 0 is kept as markAction and the
                            // reply action is stored as null.
                            if (packageName.equals("com.google.android.gm")) {
                                try {
                                    markAction = NotificationCompat.getAction(sbn.getNotification(), 0);
                                    MobileApp.log(DISPATCHER, "Added markAction index 0 for " + packageName);
                                } catch (Exception y) {
                                    MobileApp.log(DISPATCHER, "Failed to get action index 0 for Gmail..");
                                }
                                actionWear = null;
                            }

                            if (packageName.equals("com.microsoft.office.outlook")) {
                                try {
                                    markAction = NotificationCompat.getAction(sbn.getNotification(), 1);
                                    MobileApp.log(DISPATCHER, "Added markAction index 1 for " + packageName);
                                } catch (Exception y) {
                                    MobileApp.log(DISPATCHER, "Failed to get action index 1 for Outlook..");
                                }
                            }

                            MobileApp.log(DISPATCHER, "Storing reply action: " + timestamp + " " + packageName + " " + finalSender);
                            // The history entry keeps the final sender, the message, the reply
                            // action, the content intent and markAction, keyed by the timestamp
                            // above.
                            MobileApp.historyById.put(timestamp, new NotificationHistory(timestamp, packageName, appName, finalSender, message, actionWear, sbn.getNotification().contentIntent, markAction));

                            // Also store the reply timestamp by package and sender
                            if (!packageName.equals("com.snaappy")) {
                                MobileApp.log(DISPATCHER, "Storing reply action in ReplyCache for: " + packageName + " " + finalSender);
                                // The key has the form "package sender", for example "com.whatsapp
                                // Family". Later notifications from the same sender that have no
                                // reply action of their own look up their timestamp here.
                                MobileApp.replyCache.putTimestamp(packageName + " " + finalSender, timestamp);
                            }


                        }
                    }

                } else MobileApp.log(DISPATCHER, "ACTION TITLE NOT APPLICABLE");

            }

        } else {

            /** USE SUPPORT LIB ACTIONS **/

            log("Processing NotificationCompat..");

            // For Telegram take the timestamp from the reply cache
            if (packageName.equals("org.telegram.messenger") || packageName.equals("org.thunderdog.challegram"))  {
                // Telegram notifications on this path start from the last cached reply timestamp.
                // It is replaced if a reply action with remote inputs is found below.
                log("Telegram. Trying to find timestamp in cache..");
                if (MobileApp.replyCache.hasEntry(packageName + " " + finalSender)) {
                    long timestampFromMap = MobileApp.replyCache.getTimestamp(packageName + " " + finalSender);
                    MobileApp.log(DISPATCHER, "Zero timestamp. Found reply in cache " + packageName + " " + finalSender + ": " + Long.toString(timestampFromMap));
                    timestamp = timestampFromMap;
                } else MobileApp.log(DISPATCHER, "Cache doesn't contain reply from: " + packageName + " " + finalSender);

            }



            // Index-based reading through NotificationCompat covers the actions when no wearable
            // actions exist.
            int compactCount = NotificationCompat.getActionCount(sbn.getNotification());
            MobileApp.log(DISPATCHER, "Action count: " + compactCount);

            if (compactCount > 0) {

                boolean isReplyActionFound = false;

                for (int i = 0; i < compactCount; i++) {

                    /** Compat (support lib) actions may support remote input: **/

                    NotificationCompat.Action compatAction = NotificationCompat.getAction(sbn.getNotification(), i);
                    String titleCompat = compatAction.title.toString();
                    MobileApp.log(DISPATCHER, ".......action title: " + titleCompat);

                    if (titleCompat.toLowerCase().contains(context.getString(R.string.reply_word)) ||
                            titleCompat.toLowerCase().contains("reply") ||
                            titleCompat.toLowerCase().contains("\u56DE\u8986") ||
                            titleCompat.toLowerCase().contains("\u05D4\u05E9\u05D1/\u05D9")) {
                        MobileApp.log(DISPATCHER, "Valid to reply: " + titleCompat);

                        // Set as soon as a title matches, even if its remote inputs are null, so
                        // "No reply option found" means no matching title at all.
                        isReplyActionFound = true;
                        RemoteInput remoteInputs[] = compatAction.getRemoteInputs();

                        if (remoteInputs != null) {
                            MobileApp.log(DISPATCHER, "remoteInputs length is " + remoteInputs.length);
                            for (int j = 0; j < remoteInputs.length; j++) {
                                MobileApp.log(DISPATCHER, "Processing remoteInputs[" + Integer.toString(j) + "] " + remoteInputs[j].getLabel());

                                if (context.getResources().getBoolean(R.bool.add_remoteinputs_to_debug)) printRemoteInput(remoteInputs[j]);


                                timestamp = new Date().getTime();

                                MobileApp.log(DISPATCHER, "Storing reply action: " + timestamp + " " + packageName + " " + compatAction.toString());

                                /**************** NOTIFICATION ACTION CLEANING ********************* __START__ ***********************/

                                NotificationCompat.Action markAction = null;

                                if (packageName.equals("org.telegram.messenger") || packageName.equals("com.whatsapp")) {
                                    try {
                                        markAction = NotificationCompat.getAction(sbn.getNotification(), 1);
                                    } catch (Exception y) {
                                        MobileApp.log(DISPATCHER, "Failed to get action index 1 for Telegram..");
                                    }
                                }

                                if (packageName.equals("com.google.android.gm")) {
                                    try {
                                        markAction = NotificationCompat.getAction(sbn.getNotification(), 0);
                                    } catch (Exception y) {
                                        MobileApp.log(DISPATCHER, "Failed to get action index 0 for Gmail..");
                                    }
                                    compatAction = null;
                                }

                                // com.readdle.spark uses action 0 as markAction and action 2 as
                                // the reply action, replacing the matched action. If either read
                                // throws, the values already set are kept.
                                if (packageName.equals("com.readdle.spark")) {
                                    try {
                                        markAction = NotificationCompat.getAction(sbn.getNotification(), 0);
                                        MobileApp.log(DISPATCHER, "Added markAction index 0 for " + packageName);
                                        compatAction = NotificationCompat.getAction(sbn.getNotification(), 2);
                                        MobileApp.log(DISPATCHER, "Added reply action index 2 for " + packageName);
                                    } catch (Exception y) {
                                        MobileApp.log(DISPATCHER, "Failed to get actions for Spark.. " + y.toString());
                                    }
                                }

                                /**************** NOTIFICATION ACTION CLEANING ********************* __END__ ***********************/

                                MobileApp.historyById.put(timestamp, new NotificationHistory(timestamp, packageName, appName, finalSender, message, compatAction, sbn.getNotification().contentIntent, markAction));

                                // Also store the reply timestamp by package and sender
                                if (!packageName.equals("com.snaappy")) {
                                    MobileApp.log(DISPATCHER, "Storing reply action in ReplyCache for: " + packageName + " " + finalSender);
                                    MobileApp.replyCache.putTimestamp(packageName + " " + finalSender, timestamp);
                                }

                            }
                        } else log("action.getRemoteInputs() is null!");
                    }
                }

                if (!isReplyActionFound) {
                    MobileApp.log(DISPATCHER, "........No reply option found.");
                }
            } else {
                MobileApp.log(DISPATCHER, "........ sbn.getNotification().actions is null.");
            }
        }

        /**** DEDUP ****/

        String cachedMessage;
        Bundle dataPacket;

        // The same "package sender" form used for the reply cache. The dedup maps are read here
        // and written at the end of dispatch.
        final String newKey = packageName + ' ' + finalSender;

        // These packages and incoming call messages skip both the repeat check and the WhatsApp
        // timestamp-0 drop below.
        if (packageName.equals("io.tymm.simplepush")) log("Skipping dedup for Simplepush..");

        else if (packageName.equals("it.candy.simplyfi")) {
            log("Skipping dedup for Candy..");
        }

        else if (packageName.equals("com.tuya.smartlife")) {
            log("Skipping dedup for SmartLife..");
        }

        else if (packageName.equals("com.life360.android.safetymapd")) {
            log("Skipping dedup for Life360..");
        }

        else if (packageName.equals("com.digma.smart")) {
            log("Skipping dedup for Digma Smart..");
        }

        else if (packageName.equals("com.xiaomi.smarthome")) {
            log("Skipping dedup for Xiaomi SmartHome..");
        }

        else if (message.contains(context.getString(R.string.incoming_audio_call))) log("Skipping dedup for WhatsApp voice call..");
        else if (message.contains(context.getString(R.string.incoming_video_call))) log("Skipping dedup for WhatsApp video call..");

        // Repeated messages are discarded, incoming media only when repeated within 30 seconds
        else {

            if (!skipDedup) {

                if (dedupMessages.containsKey(newKey)) {
                    cachedMessage = dedupMessages.get(newKey);

                    // A repeat is only a message equal to the last one sent for the same key. Any
                    // change in text lets it through.
                    if (cachedMessage.equals(message)) {
                        MobileApp.log(DISPATCHER, "mDedupMap contains key:" + newKey);

                        long deltaT; //Time difference in milliseconds

                        Long oldTimeStampMillis = dedupTimes.get(newKey);
                        deltaT = System.currentTimeMillis() - oldTimeStampMillis;

                        // Plain repeats are dropped whatever their age. GIFs, stickers,
                        // jp.naver.line.android and Telegram media or hidden messages are dropped
                        // only within 30 seconds of the last send.
                        if (!message.contains("GIF") && !message.contains("\uD83D\uDC9F") &&
                                !packageName.equals("jp.naver.line.android") &&
                                !(packageName.equals("org.telegram.messenger")
                                        && (message.contains(context.getString(R.string.telegram_incoming_image))
                                        || message.contains("Photo")
                                        || message.contains("essage")
                                        || message.contains(context.getString(R.string.telegram_video))
                                        || message.contains("Video")))
                                ) {
                            MobileApp.log(DISPATCHER, "\u274C Discarding..");
                            return;
                        } else {
                            // For example, a Telegram "Photo" repeated after 10 000 ms is dropped,
                            // and the same one after 45 000 ms is sent.
                            if (deltaT < 30_000) {
                                MobileApp.log(DISPATCHER, "\u274C Discarding due to delta = " + deltaT + " millis.");
                                return;
                            } else {
                                MobileApp.log(DISPATCHER, "Looks like it is new. Delta = " + deltaT + " millis." );
                            }
                        }
                    }
                }

                else MobileApp.log(DISPATCHER, "mDedupMap doesn't contain key: " + newKey);

                // WhatsApp notifications without a reply timestamp are discarded unless they are missed calls
                if (timestamp == 0L && (packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b"))) {
                    // This runs whether or not the key was found. A WhatsApp notification with no
                    // reply action goes on only if its message matches
                    // regex_missed_whatsapp_calls.
                    if (!message.matches(context.getString(R.string.regex_missed_whatsapp_calls))) {
                        MobileApp.log(DISPATCHER, "\u274C Discarding Whatsapp notification with timestamp 0..");
                        return;
                    } else MobileApp.log(DISPATCHER, "WhatsApp missed call should be notified..");
                }

            }
        }


        /**** PROCESSING INCOMING CALLS ****/

        if (packageName.equals("com.android.incallui") && text == null && ticker != null) {
            // Call notifications from com.android.incallui carry only a ticker, so the ticker
            // becomes the message used for caller identification.
            message = ticker;
            log("Setting message from ticker = " + message);
        }

        // Dialer notifications are handled in two steps across successive notifications. The first
        // step only records the caller, and the second builds the call bundle and holds it until
        // onNotificationRemoved releases it.
        if (MobileApp.dialerPackages.isDialerPackage(packageName)) {

            // Handled when the message contains incoming_call, and for every com.android.incallui
            // notification.
            if (message.contains(context.getString(R.string.incoming_call)) || packageName.equals("com.android.incallui")) {

                // The title (or the message when there is no title) is used as caller id
                if ( MobileApp.incomingCall.getNumber().equals("") ) { // STEP 1

                    // Step 1 runs while no number has been saved yet. It fills caller id and
                    // number, then returns without sending anything.
                    log("Caller identification. Step 1..");

                    // Without a title, the message becomes the caller id.
                    if (notificationTitle == null) notificationTitle = message;

                    try {

                        // A "+" at position 0 or 1 turns the caller id into "+" and the digits:
                        // "+12 34-5" becomes "+12345".
                        if  (message.indexOf("+") == 0 || message.indexOf("+") == 1) notificationTitle = "+" + message.replaceAll("\\D+","");

                        if (notificationTitle.length() > 0) {
                            log("Saving last caller id: " + notificationTitle);
                            MobileApp.incomingCall.setCallerId(notificationTitle);

                            // Any digit marks the caller id as a number, so a name that contains
                            // digits is saved as the number too.
                            if (notificationTitle.matches(".*[0-9].*")) {
                                MobileApp.incomingCall.setNumber(notificationTitle);
                                log("Saving last caller number: " + notificationTitle);
                            }
                        }

                    } catch (Exception f) { MobileApp.log(DISPATCHER, "Failed to save last calling number!"); }

                    // Nothing is sent from step 1, and the dedup maps and counters stay as they
                    // are.
                    return;

                } else { // STEP 2

                    // Step 2 runs once a number has been saved. It replaces the caller id and the
                    // number with values from this notification.
                    log("Caller identification. Step 2..");

                    if (notificationTitle != null) {
                        log("Setting callingID from title = " + notificationTitle);
                    }

                    else {
                        log("Setting callingID from message = " + message);
                        notificationTitle = message;
                    }

                    try {

                        if (notificationTitle.length() > 0) {
                            log("Saving last caller id: " + notificationTitle);
                            MobileApp.incomingCall.setCallerId(notificationTitle);

                            if (notificationTitle.matches(".*[0-9].*")) {
                                log("Replacing recently saved number " + MobileApp.incomingCall.getNumber() + " with fresh " + notificationTitle);
                                // Step 2 stores the digits only: "+12 34-5" becomes "12345".
                                MobileApp.incomingCall.setNumber(notificationTitle.replaceAll("\\D+", ""));
                            }

                            // Written only when the caller id is non-empty, which this block
                            // checks before saving.
                            callerNumbers.put(notificationTitle, MobileApp.incomingCall.getNumber());
                        }

                    } catch (Exception f) { MobileApp.log(DISPATCHER, "Failed to save last calling number! incomingCall.clear()"); MobileApp.incomingCall.clear(); return; }

                    // The saved number is appended to the message shown on the watch.
                    message = message + " " + MobileApp.incomingCall.getNumber();

                    dataPacket = new Bundle();

                    // With "decline_sms_key" on, the bundle gets an "instant" flag and a
                    // timestamp, and the history entry stores the number so a reply can go to it.
                    if (preferences.getBoolean("decline_sms_key", false)) {
                        Long callTimestamp = new Date().getTime();
                        dataPacket.putLong("timestamp", callTimestamp);
                        dataPacket.putBoolean("instant", true);

                        log("Saving replyInput for incoming call " + message + ": " + callTimestamp.toString());
                        MobileApp.incomingCall.setTimestamp(callTimestamp);
                        MobileApp.incomingCall.setHistory(new NotificationHistory(callTimestamp, packageName, appName, finalSender, message, null, MobileApp.incomingCall.getNumber()));

                    } else log("No reply for incoming call is saved because SMS is disabled.");


                    // The call bundle has a "packagename" key besides "pack" and leaves out
                    // "call", unlike the normal bundle built later.
                    dataPacket.putString("key", originalAndroidKey);

                    dataPacket.putString("pack", packageName);
                    dataPacket.putString("appname", appName);
                    dataPacket.putString("packagename", packageName);

                    dataPacket.putString("time", time);
                    dataPacket.putString("sender", finalSender);
                    dataPacket.putString("message", message);
                    dataPacket.putByteArray("icon", iconBytes);

                    // The bundle is not sent here; onNotificationRemoved sends it when the call
                    // notification goes away and incomingCall reports it pending.
                    MobileApp.incomingCall.setBundle(dataPacket);

                    return;
                }

            } else if (!packageName.equals("com.samsung.android.dialer")){
                // Other dialer notifications that are not an incoming call are dropped, except
                // those from com.samsung.android.dialer, which go on to the general steps below.
                MobileApp.log(DISPATCHER, "\u274C Message doesn't match regex_incoming_call. Discarding..");
                return;
            } else MobileApp.log(DISPATCHER, "Processing notification from com.samsung.android.dialer..");


        }

        /*** PROCESSING MISSED CALLS from Android com.android.server.telecom ***/

        if (preferences.getBoolean("decline_sms_key", false)) {

            // Missed calls from com.android.server.telecom show the last saved caller instead of
            // the system text.
            if (packageName.equals("com.android.server.telecom")) {

                // Matches the summary for several missed calls.
                if (message.matches(context.getString(R.string.regex_missed_calls))) {

                    if (MobileApp.incomingCall.hasLastCall()) {

                        // When the caller id is the number itself, it is shown once. Otherwise the
                        // message is "id number".
                        if (MobileApp.incomingCall.getLastNumber().equals(MobileApp.incomingCall.getLastCallerId())) {
                            message = MobileApp.incomingCall.getLastCallerId();
                        } else message = MobileApp.incomingCall.getLastCallerId() + " " + MobileApp.incomingCall.getLastNumber();

                        log("Multiple missed calls. Last from: " + message);

                        // The history entry is written only when MobileApp.replyCache has a value
                        // under finalSender alone.
                        if (MobileApp.replyCache.findPackageFor(finalSender) != null) {

                            timestamp = new Date().getTime();
                            MobileApp.log(DISPATCHER, "Storing replyInput for: " + timestamp + " " + packageName);
                            MobileApp.historyById.put(timestamp, new NotificationHistory(timestamp, packageName, appName, finalSender, message, null, MobileApp.incomingCall.getLastNumber()));
                        }


                    } else MobileApp.log(DISPATCHER, "Failed to get saved last number");
                }

                // A single missed call is recognized from the sender rather than the message.
                if (finalSender.matches(context.getString(R.string.regex_single_missed_call))) {

                    if (MobileApp.incomingCall.hasLastCall()) {

                        // Get last caller id
                        if (MobileApp.incomingCall.getLastNumber().equals(MobileApp.incomingCall.getLastCallerId())) {
                            message = MobileApp.incomingCall.getLastCallerId();
                        } else message = MobileApp.incomingCall.getLastCallerId() + " " + MobileApp.incomingCall.getLastNumber();

                        log("Preparing a Missed Call message = " + message);

                        if (MobileApp.replyCache.findPackageFor(finalSender) != null) {

                            timestamp = new Date().getTime();
                            MobileApp.log(DISPATCHER, "Storing replyInput for: " + timestamp + " " + packageName);

                            MobileApp.historyById.put(timestamp, new NotificationHistory(timestamp, packageName, appName, finalSender, message, null, MobileApp.incomingCall.getLastNumber()));
                        }
                    } else MobileApp.log(DISPATCHER, "Failed to get saved last number");

                }

            }
        } else {

            // Without SMS replies, a several-missed-calls summary shows only the last saved
            // number.
            if (packageName.equals("com.android.server.telecom")
                    && message.matches(context.getString(R.string.regex_missed_calls)) && MobileApp.incomingCall.hasLastCall()) {
                message = MobileApp.incomingCall.getLastNumber();
            }

            // A single missed call shows "id number" and gets a fresh timestamp. No history entry
            // is written in this branch.
            if (finalSender.matches(context.getString(R.string.regex_single_missed_call))) {

                if (!MobileApp.incomingCall.hasLastCall()) {
                    MobileApp.log(DISPATCHER, "Failed to get saved last number");
                } else {

                    // Unlike the SMS branch, id and number are both shown even when they are the
                    // same string.
                    message = MobileApp.incomingCall.getLastCallerId() + " " + MobileApp.incomingCall.getLastNumber();

                    log("Preparing a Missed Call message = " + message);

                    timestamp = new Date().getTime();

                    try {
                        Bitmap bitmap = sbn.getNotification().largeIcon;
                    } catch (Exception e) {
                        log("Failed to get contact image. Error: " + e.toString());
                    }
                }
            }
        }

        // com.snaappy never enters the reply cache, so it needs a reply action found in this
        // very notification to get past this check.
        if(timestamp == 0L && packageName.equals("com.snaappy") ) {
            // Only a reply action found in this notification can keep com.snaappy out of this
            // drop.
            MobileApp.log(DISPATCHER, "Discarding Snaappy notification with timestamp 0..");
            return;
        }

        // The sender is added to the contact cache before the history check, so senders whose
        // notifications are then dropped are still listed.
        MobileApp.addContact(finalSender, packageName);

        // A contact with history disabled stops here. Unknown senders go on.
        Contact existingContact = MobileApp.findContact(finalSender);

        if (existingContact != null) {
            if (!existingContact.isHistoryEnabled()) {
                MobileApp.log(DISPATCHER, "\u274C History is disabled for: " + finalSender + ". Discarding..");
                return;
            }
        } else MobileApp.log(DISPATCHER, "Failed to find contact " + finalSender + " in cache..");

        // Group name extraction: "<Contact> @ <Group>"

        if (finalSender.contains(" @ ")) {
            // A "<Contact> @ <Group>" sender also registers the group and checks whether history
            // is enabled for it.
            MobileApp.log(DISPATCHER, "Group chat detected: " + finalSender);

            try {
                // "Ann @ Family" gives the group "Family". The contact part is not used here.
                String[] contactGroupString = finalSender.split(" @ ", 2);

                if (contactGroupString.length == 2) {

                    String groupName = contactGroupString[1];
                    MobileApp.log(DISPATCHER, "Group name extracted: " + groupName);

                    // The lookup runs before addContact, so a group seen for the first time logs
                    // "Adding new groupName".
                    Contact contactByGroupName = MobileApp.findContact(groupName);

                    // Save group name to cache
                    MobileApp.addContact(groupName, packageName);

                    if (contactByGroupName != null) {
                        if (!contactByGroupName.isHistoryEnabled()) {
                            MobileApp.log(DISPATCHER, "\u274C History is disabled for group: " + finalSender + ". Discarding..");
                            return;
                        }
                    } else MobileApp.log(DISPATCHER, "Adding new groupName " + groupName + " to cache.");

                } else MobileApp.log(DISPATCHER, "Failed to extract group name " + finalSender);
            } catch (Exception e) {
                MobileApp.log(DISPATCHER, "Failed to split group name sender: " + finalSender + " " + e.toString());
            }
        }

        // The outgoing bundle. The media and cache steps below may add or replace "audio",
        // "image", "extension", "message" and "timestamp".
        dataPacket = new Bundle();

        MobileApp.log(DISPATCHER, "Putting to dataPacket bundle timestamp " + Long.toString(timestamp));

        // Can be 0 here. The cache step further down puts a cached reply timestamp under this key
        // when one exists.
        dataPacket.putLong("timestamp", timestamp);
        dataPacket.putString("key", originalAndroidKey);

        dataPacket.putString("pack", packageName);
        dataPacket.putString("appname", appName);

        dataPacket.putString("time", time);
        dataPacket.putString("sender", finalSender);
        dataPacket.putString("message", message);
        dataPacket.putByteArray("icon", iconBytes);
        // True only for a WhatsApp call notification with exactly two actions.
        dataPacket.putBoolean("call", isCall);

        /****** PROCESS INCOMING VOICE MESSAGES ****/

        if (message.endsWith("ogg")) {

            // The part after the last "/" names a file that downloadFile is asked to fetch as
            // "cloudvoice.ogg": "a/b/c.ogg" gives "c.ogg". Without a "/", lastIndexOf returns -1
            // and the whole message is taken.
            log("ogg DETECTED: " + message);

            int position = message.lastIndexOf('/');

            String filename = message.substring(position + 1);

            if (filename != null) {

                log("Extracted filename: " + filename);
                // The file is fetched under a fixed local name. readFreshMedia then polls the app
                // files directory for the newest file modified in the last 60 seconds.
                MobileApp.analyticsHelper.downloadFile(filename, "cloudvoice.ogg");

                // readFreshMedia also sets mediaExtension, but the branch below overwrites it with
                // "ogg".
                dataPacket.putByteArray("audio", readFreshMedia(context.getFilesDir().getPath()));
                message = "\uD83C\uDF99\uFE0F Voice message " + filename;

                dataPacket.putString("message", message);

                mediaExtension = "ogg";
                dataPacket.putString("extension", "ogg");

            } else log("Failed to extract filename!");
        }

        // Voice message file name follows the last '='
        if (message.endsWith("m4a")) {

            log("m4a DETECTED: " + message);

            // The file name follows the last "=": "x?f=rec.m4a" gives "rec.m4a". Without "=", the
            // whole message is used.
            int position = message.lastIndexOf('=');

            String filename = message.substring(position + 1);

            if (filename != null) {

                log("Extracted filename: " + filename);
                // Same download-then-poll pattern as the ogg branch, with the fixed local name
                // "cloudvoice.m4a".
                MobileApp.analyticsHelper.downloadFile(filename, "cloudvoice.m4a");

                dataPacket.putByteArray("audio", readFreshMedia(context.getFilesDir().getPath()));
                message = "\uD83C\uDF99\uFE0F " + filename;

                dataPacket.putString("message", message);

                mediaExtension = "m4a";
                dataPacket.putString("extension", "m4a");

            } else log("Failed to extract filename!");
        }

        /**** PROCESS AUDIO, VOICE, VIDEOS, GIFS and STICKERS ****/

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // Recorded for the widget shown at the end of this method.
            MobileApp.widgetStore.storagePermission = "OK";

            /** AUDIO **/

            if ((packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b")) && message.contains("\uD83C\uDFA4")) {

                // The markers checked in the media branches are fixed escaped characters in the
                // message. The branches are independent, so one message can trigger more than one.
                log("\uD83C\uDFA4 Voice note detected!");


                String filePath;

                // Each branch picks a different folder under shared storage for com.whatsapp.w4b.
                if (packageName.equals("com.whatsapp.w4b")) {
                    filePath = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Voice Notes";
                } else filePath = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Voice Notes";

                // Voice notes use the newest entry inside the folder as the path to poll, while
                // the audio branch below polls the folder itself.
                String latestFilePath = FileUtils.getLatestFileFromDir(filePath);
                mediaBytes = null;
                // Blocks for up to 15 seconds until a file modified in the last minute appears.
                mediaBytes = readFreshMedia(latestFilePath);

                if (mediaBytes != null) {
                    MobileApp.widgetStore.audio = "OK";
                    dataPacket.putByteArray("audio", mediaBytes);
                    dataPacket.putString("extension", mediaExtension);
                } else {
                    log("\u26A0\uFE0F  Failed to get mByteArray!");
                    MobileApp.widgetStore.audio = "FAILED";
                    preferences.getBoolean("subscribed", false);
                    // The warning goes only into the bundle's "message". The local message and the
                    // "audio" key are left as they were.
                    dataPacket.putString("message", message + "\n\u26A0\uFE0F Failed to get voice note! Please contact developer");
                }
            }

            if ((packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b")) && message.contains("\uD83C\uDFB5")) {

                log("\uD83C\uDFB5 Audio detected!");


                String filePath;

                if (packageName.equals("com.whatsapp.w4b")) {
                    filePath = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Audio";
                } else filePath = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio";

                mediaBytes = null;
                // Polls the audio folder itself for a fresh file.
                mediaBytes = readFreshMedia(filePath);

                if (mediaBytes != null) {
                    MobileApp.widgetStore.audio = "OK";
                    dataPacket.putByteArray("audio", mediaBytes);
                    dataPacket.putString("extension", mediaExtension);
                } else {
                    MobileApp.widgetStore.audio = "FAILED";
                    log("\u26A0\uFE0F  Failed to get audio! mByteArray is NULL");
                }
            }

            /** VIDEOS **/

            /** WHATSAPP VIDEOS **/

            if (message.contains("\uD83C\uDFA5") &&
                    (packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b"))) {
                // The video bytes are sent under "audio" and a thumbnail under "image". Having
                // "image" sends the bundle through the image dispatch path.
                log("\uD83C\uDFA5 WhatsApp video detected: " + message);

                String path;

                if(packageName.equals("com.whatsapp.w4b")) {
                    log("Trying to read /storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Video");
                    path = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Video";
                } else {
                    log("Trying to read /storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video");
                    path = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video";
                }

                String latestFilePath = FileUtils.getLatestFileFromDir(path);

                log("latestFilePath: " + latestFilePath);

                mediaBytes = null;
                // Polls the video folder itself. latestFilePath above is only logged.
                mediaBytes = readFreshMedia(path);

                if (mediaBytes == null) {
                    log("\u26A0\uFE0F Failed to get a video. byteArray is NULL!");
                    dataPacket.putString("message", message);
                    MobileApp.widgetStore.whatsAppVideo = "FAILED";
                } else {
                    log("Latest folder in WhatsApp Video folder: " + path);
                    dataPacket.putByteArray("audio", mediaBytes);
                    mediaBytes = null;
                    // getVideoThumbnail reads the newest file in the same folder again, so the
                    // thumbnail matches the video only if no newer file arrived in between.
                    mediaBytes = getVideoThumbnail(path);

                    if (mediaBytes != null) {
                        log("\u2705 Putting video thumbnail into packet..");
                        dataPacket.putByteArray("image", mediaBytes);
                        dataPacket.putString("extension", mediaExtension);
                        MobileApp.widgetStore.whatsAppVideo = "OK";
                    } else {
                        log("\u26A0\uFE0F Failed to get a video thumbnail. byteArray is NULL!");
                        dataPacket.putString("message", message);
                        MobileApp.widgetStore.whatsAppVideo = "FAILED";
                    }
                }

            }

            /** TELEGRAM VIDEOS **/

            if (packageName.equals("org.telegram.messenger") &&
                    (message.contains(context.getString(R.string.telegram_video)) ||
                            message.contains("Video") ||
                            message.contains("GIF")
                    )
            ) {


                // Telegram video reading is skipped once telegramMedia is "FAILED". This method
                // only ever sets it to "OK".
                if (!MobileApp.widgetStore.telegramMedia.equals("FAILED")) {

                    String path = "/storage/emulated/0/Android/media/org.telegram.messenger/Telegram/Telegram Video";

                    // GIFs are read from a different folder than videos.
                    if (message.contains("GIF")) {
                        path = "/storage/emulated/0/Telegram/Telegram Documents";
                        log("\uD83D\uDCFA Telegram GIF detected. Reading " + path);
                    }

                    else log("\uD83D\uDCFA Telegram Video detected. Reading " + path);

                    mediaBytes = null;
                    mediaBytes = readFreshMedia(path);

                    if (mediaBytes == null) {
                        log("\u26A0\uFE0F Failed to read video. byteArray is null!");
                        MobileApp.widgetStore.telegramVideo = "FAILED";
                    } else {

                        dataPacket.putByteArray("audio", mediaBytes);
                        // The thumbnail can be null. putByteArray still adds an "image" key
                        // holding null, so the image dispatch path is taken all the same.
                        mediaBytes = getVideoThumbnail(path);

                        log("\u2705 Putting video into packet..");
                        // The bytes from readFreshMedia are already under "audio". Its extension
                        // comes from mediaExtension, which readFreshMedia set.
                        dataPacket.putByteArray("image", mediaBytes);
                        dataPacket.putString("extension", mediaExtension);

                        //Update Health Check status
                        MobileApp.widgetStore.telegramMedia = "OK";
                        MobileApp.widgetStore.telegramVideo = "OK";
                    }
                } else {
                    log("\uD83D\uDEAB Skipping media because healthCheck.telegramMedia=FAILED");
                }
            }

            /** WHATSAPP GIFS **/

            if (message.contains("\uD83D\uDC7E GIF") &&
                    (packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b"))) {

                // Same pattern as videos: the file bytes go under "audio", and a frame thumbnail
                // goes under "image".
                log("GIF detected: " + message);

                String path;

                if(packageName.equals("com.whatsapp.w4b")) {
                    log("Trying to read /storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Animated Gifs");
                    path = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Animated Gifs";
                } else {
                    log("Trying to read /storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Animated Gifs");
                    path = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Animated Gifs";
                }

                String latestFilePath = FileUtils.getLatestFileFromDir(path);
                log("latestFilePath: " + latestFilePath);
                mediaBytes = null;
                // Polls the GIF folder itself. latestFilePath above is only logged.
                mediaBytes = readFreshMedia(path);

                if (mediaBytes == null) {
                    log("\u26A0\uFE0F  Failed to get GIF! mByteArray is NULL");
                } else {
                    log("Latest folder in WhatsApp GIF folder: " + path);
                    dataPacket.putByteArray("audio", mediaBytes);
                    mediaBytes = null;
                    mediaBytes = getVideoThumbnail(path);
                    // Put even when getVideoThumbnail returned null, which still creates the
                    // "image" key.
                    dataPacket.putByteArray("image", mediaBytes);
                    dataPacket.putString("extension", mediaExtension);
                }
            }

            /** STICKERS **/

            if ((packageName.equals("com.whatsapp") || packageName.equals("com.whatsapp.w4b")) && message.contains("\uD83D\uDC9F")) {

                // Stickers are sent as a JPEG thumbnail only, with no "audio" bytes.
                log("\uD83D\uDC9F Sticker detected!");

                String filePath;

                if (packageName.equals("com.whatsapp.w4b")) {
                    filePath = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Stickers";
                } else filePath = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Stickers";

                // Blocks for up to 10 seconds and returns null when no fresh file is found, in
                // which case createThumbnailBytes also returns null.
                String imageFile = findFreshImagePath(filePath);

                mediaBytes = null;
                mediaBytes = createThumbnailBytes(imageFile);

                if (mediaBytes != null) {
                    dataPacket.putByteArray("image", mediaBytes);
                } else log("\u26A0\uFE0F  Failed to get sticker! mByteArray is NULL");

                // The sticker path is compared with the last sent media file, shared with the
                // image branch below. A match drops the whole notification. lastMediaFilename
                // is updated only when it is already non-null.
                if (imageFile != null) {

                    if (MobileApp.lastMediaFilename != null) {
                        if (imageFile.equals(MobileApp.lastMediaFilename)) {
                            MobileApp.log(DISPATCHER, "\uD83D\uDEAE This file has been already used. Discarding..");
                            return;
                        }

                        MobileApp.log(DISPATCHER, "\uD83D\uDCBE Updating lastMediaFilename: " + imageFile);

                        MobileApp.lastMediaFilename = imageFile;
                    }
                }


            }

        } else {
            // The warning is added to the message instead of dropping the notification, so text
            // still reaches the watch.
            MobileApp.widgetStore.storagePermission = "FAILED";
            message = message + "\n\n\u26A0\uFE0F WARNING! NO PERMISSION TO READ FILES ON PHONE!";
            dataPacket.putString("message", message);
        }

        /*** GET FRESH TIMESTAMP FROM STRICT CACHE ***/
        if (timestamp == 0L) {

            // A notification with no reply action of its own borrows the last reply timestamp
            // cached for the same package and sender, so a reply from the watch can still go to
            // that entry. The local timestamp stays 0.
            if(MobileApp.replyCache.hasEntry(packageName + ' ' + finalSender)) {
                long timestampFromMap = MobileApp.replyCache.getTimestamp(packageName + ' ' + finalSender);
                MobileApp.log(DISPATCHER, "Zero timestamp. Found reply in cache " + packageName + ' ' + finalSender + ": " + Long.toString(timestampFromMap));
                MobileApp.log(DISPATCHER, "Putting to dataPacket cached timestamp: " + Long.toString(timestampFromMap));
                dataPacket.putLong("timestamp", timestampFromMap);
            } else MobileApp.log(DISPATCHER, "Cache doesn't contain reply from: " + packageName + ' ' + finalSender);
        }

        /*** GET PICTURES WITH EXTRAS AS TYPE BITMAP ***/

        try {

            Bitmap bitmap;

            // A big-picture style image in the extras is reduced to a 400x400 JPEG at quality 50,
            // like file thumbnails. A null extras throws and is caught below.
            if (extras.containsKey(Notification.EXTRA_PICTURE)) {

                log("mExtras.containsKey(Notification.EXTRA_PICTURE)");

                // The value is cast to Bitmap. Any other type throws, and the catch leaves the
                // bundle without an image.
                bitmap = (Bitmap) extras.get(Notification.EXTRA_PICTURE);

                MobileApp.log(DISPATCHER, "Original bitmap.getAllocationByteCount " + Integer.toString(bitmap.getAllocationByteCount()));
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, 400, 400);
                MobileApp.log(DISPATCHER, "Extracted thumbnail bitmap.getAllocationByteCount " + Integer.toString(bitmap.getAllocationByteCount()));

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

                byte[] arrayBytes = byteArrayOutputStream.toByteArray();
                MobileApp.log(DISPATCHER, "Compressed 50% quality ByteArrayOutputStream size " + Integer.toString(byteArrayOutputStream.size()));
                dataPacket.putByteArray("image", arrayBytes);
            } else {
                log("mExtras doesn't contain key Notification.EXTRA_PICTURE");
            }

        } catch (Exception e) {
            log("Failed to get image from notification: " + e.toString());
        }

        /*** IMAGE DETECTION AND DISPATCH ***/

        String watcherPath = null;

        // A bundle that already has "image" is sent at once, without the media-folder lookup or
        // the optional delay.
        if (dataPacket.containsKey("image")) {
            log("Dispatching an image from sender=" + finalSender + ", message=" + message);
            watchClient.inform(dataPacket);
        }

        else {

            // Without an image, messages with these markers point at the folder where the app
            // saves received pictures, and that folder is then polled.
            if (packageName.equals("com.whatsapp") && message.contains("\uD83D\uDCF7")) { //This is camera emoji;
                watcherPath = "/storage/emulated/0/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images";
            }

            else if (packageName.equals("com.whatsapp.w4b") && message.contains("\uD83D\uDCF7")) {
                watcherPath = "/storage/emulated/0/WhatsApp Business/Media/WhatsApp Business Images";

                // The older WhatsApp Business folder is tried first, and the folder under
                // Android/media is used only if no file is found there.
                String checkPath = FileUtils.getLatestFileFromDir(watcherPath);

                if(checkPath == null) watcherPath = "/storage/emulated/0/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Images";
            }

            else if(packageName.equals("org.telegram.messenger") && message.equals(context.getString(R.string.telegram_incoming_image))) watcherPath = "/storage/emulated/0/Android/media/org.telegram.messenger/Telegram/Telegram Images";
            else if(packageName.equals("org.telegram.messenger") && message.equals("Photo")) watcherPath = "/storage/emulated/0/Android/media/org.telegram.messenger/Telegram/Telegram Images";
            else if(packageName.equals("org.telegram.messenger") && message.startsWith("\uD83D\uDDBC")) watcherPath = "/storage/emulated/0/Android/media/org.telegram.messenger/Telegram/Telegram Images";

            // Image inside a group message: "<Contact>: <image tag>"
            String telegramImageTag = ": " + context.getString(R.string.telegram_incoming_image);

            // Group messages carry the image tag after "<Contact>: ", so a substring test is used
            // instead of equality.
            if (packageName.equals("org.telegram.messenger") && message.contains( telegramImageTag )) {
                watcherPath = "/storage/emulated/0/Android/media/org.telegram.messenger/Telegram/Telegram Images";
            }

            if(watcherPath != null) {

                log("Incoming image detected!");

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    dataPacket.putString("message", message);

                    // Blocks for up to 10 seconds waiting for a file modified in the last minute.
                    String imageFile = findFreshImagePath(watcherPath);

                    if (imageFile != null) {

                        // A file that was already sent as media drops the whole notification, so
                        // the same picture is not sent twice.
                        if (MobileApp.lastMediaFilename.equals(imageFile)) {
                            MobileApp.log(DISPATCHER, "\uD83D\uDEAE Discarding.. This image has already been sent before: " + imageFile);
                            return;
                        }

                        byte[] byteArrayBitmap = createThumbnailBytes(imageFile);

                        if (byteArrayBitmap != null) {

                            MobileApp.log(DISPATCHER, "\uD83D\uDCBE Updating lastMediaFilename: " + imageFile);

                            // Updated only when a thumbnail was built, so a file that fails to
                            // decode can be tried again later.
                            MobileApp.lastMediaFilename = imageFile;

                            dataPacket.putByteArray("image", byteArrayBitmap);
                            MobileApp.widgetStore.images = "OK";

                        }


                    }

                    // Repeats the cache lookup for the image path, which sends a separate bundle,
                    // so the cached reply timestamp is included here too.
                    if (timestamp == 0L) {

                        if(MobileApp.replyCache.hasEntry(packageName + ' ' + finalSender)) {
                            long timestampFromMap = MobileApp.replyCache.getTimestamp(packageName + ' ' + finalSender);
                            MobileApp.log(DISPATCHER, "Zero timestamp. Found reply in cache " + packageName + ' ' + finalSender + ": " + Long.toString(timestampFromMap));
                            MobileApp.log(DISPATCHER, "Putting to dataPacket cached timestamp: " + Long.toString(timestampFromMap));
                            dataPacket.putLong("timestamp", timestampFromMap);
                        } else MobileApp.log(DISPATCHER, "Cache doesn't contain reply from: " + packageName + ' ' + finalSender);
                    }

                } else {
                    // Without storage permission, a warning string is appended and the text is
                    // sent without an image.
                    log("Permission to read storage hasn't been granted yet.");
                    message = message + "\n\n" + context.getString(R.string.permission_to_read_storage_not_granted);
                    dataPacket.putString("message", message);
                    log("Firing message with WARNING..");

                }

                // Sent even when no fresh image was found, so the text still arrives.
                watchClient.inform(dataPacket);

            }
            else {

                try {
                    // When "pref_delay" is on, the thread sleeps for "delay" seconds, one second
                    // per loop, before a plain text notification is sent. Calls skip this, and an
                    // interrupt ends the wait early.
                    if (!isCall && preferences.getBoolean("pref_delay", false)) {
                        int delay = preferences.getInt("delay", 0);
                        log("Sleeping for " + Integer.toString(delay) + " seconds..");

                        for (int i = 0; i < delay; i++) {
                            try {
                                log("Iteration " + i);
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }

                    // Messages over 100 characters are masked in the log.
                    if (message.length() > 100) log("Dispatching to the watch: sender=" + finalSender + ", message=***HIDDEN***");
                    else log("Dispatching to the watch: sender=" + finalSender + ", message=" + message);

                    // A failure in the delay or in inform is caught here, so the dedup record,
                    // counters and widget update below still run.
                    watchClient.inform(dataPacket);
                } catch (Exception e) { log("Failed to dispatch. Exception: " + e.toString()); }
            }
        }

        /***** SAVE THE LAST SENT MESSAGE TO INSTANCE VARIABLES *****/

        lastPackage = packageName;
        // Every notification that gets here is recorded, including those from packages that skip
        // the dedup check.
        lastSender = finalSender;
        lastMessage = message;

        long currentTimeMillis = System.currentTimeMillis();
        MobileApp.log(DISPATCHER, Long.toString(currentTimeMillis) + " Saving to DedupMap " + lastPackage + ' ' + lastSender);
        // Records the message and time under "package sender", the same key used by the dedup
        // check, so an identical later message from this sender is compared against it.
        dedupMessages.put(lastPackage + ' ' + lastSender, lastMessage);
        dedupTimes.put(lastPackage + ' ' + lastSender, currentTimeMillis);

        /**** Dispatcher Analytics ****/

        totalEvents++;

        SharedPreferences.Editor mEditor;
        // apply writes in the background. The second apply on the same editor commits both
        // counters.
        mEditor = preferences.edit();
        mEditor.putInt("TotalEvents", totalEvents);
        mEditor.apply();

        // Per-package counter under "<package>_counter", for example "com.whatsapp_counter", using
        // the package name after the clone rename.
        int totalByKey = preferences.getInt(lastPackage + "_counter", 0);
        totalByKey++;
        mEditor.putInt(lastPackage + "_counter", totalByKey);
        mEditor.apply();

        // shows the statuses set above on the home screen widget
        MobileApp.updateWidget();

    } // onNotificationPosted

    /**
     * Returns the newest file in a folder once it has been modified within the last 60 seconds, or
     * null. It checks once a second, ten times, and blocks the caller for up to 10 seconds.
     */
    String findFreshImagePath(String imagePath) {

        log("Trying to get image location in " + imagePath);

        try {

            // The folder's modification time before waiting. After the first pass, the newest file
            // is checked again only when the folder's time has gone past this value.
            long refModified = FileUtils.getLastModified(imagePath);

            // Each pass sleeps first, so even a file that is already fresh is returned after about
            // one second.
            for (int i = 0; i < 10; i++) {
                log("Iteration " + i);
                Thread.sleep(1000);

                // Pass 0 always checks. For example, a file written 20 s ago is returned on that
                // pass, while a 5-minute-old file in an unchanged folder makes the loop run all
                // ten passes and return null.
                if (i == 0 || refModified < FileUtils.getLastModified(imagePath)) {

                    String latestFilePath = FileUtils.getLatestFileFromDir(imagePath);

                    MobileApp.log(DISPATCHER, "Image file path: " + latestFilePath);

                    if (latestFilePath == null) {
                        log("\u26A0\uFE0F latestFilePath is null!");
                        return null;
                    }

                    File file = new File(latestFilePath);
                    long lastModMillis = file.lastModified();
                    long currentTimestampMillis = System.currentTimeMillis();
                    long dataPacketDeltaT = currentTimestampMillis - lastModMillis;


                    // Age in ms relative to now: 59 000 counts as fresh and 61 000 as old.
                    if (dataPacketDeltaT > 60000) { // Check if it is fresh < 1 mins
                        MobileApp.log(DISPATCHER, "\u231B Ignoring old file. Delta = " + dataPacketDeltaT);
                    } else {
                        MobileApp.log(DISPATCHER, "\u2705 File is fresh. Delta = " + dataPacketDeltaT);
                        return latestFilePath;
                    }

                } else MobileApp.log(DISPATCHER, "Dir was not modified..");
            }
            // Reached after ten passes without a fresh file.
            log("\u26A0\uFE0F Failed to get fresh media in 10 seconds!");


        } catch (Exception e) {
            log("\u26A0\uFE0F Caught exception while getting media: " + e.toString());
        }

        return null;
    }



    /**
     * Polls a folder for a file modified within the last 60 seconds and returns its bytes, or null
     * on a null path, a null newest file, 15 seconds without success, or any exception.
     */
    byte[] readFreshMedia(String dirPath) {

        if (dirPath == null ) return null;

        try {

            // Unlike findFreshImagePath, the newest file is checked on every pass, without
            // comparing folder times.
            for (int i = 0; i < 15; i++) {

                log("Iteration " + i);

                Thread.sleep(1000);

                String latestFilePath = FileUtils.getLatestFileFromDir(dirPath);

                MobileApp.log(DISPATCHER, "Media file path: " + latestFilePath);

                // A folder with no files, or one that cannot be read, ends the wait at once
                // instead of polling for 15 seconds.
                if (latestFilePath == null) {
                    log("latestFilePath is null!");
                    return null;
                }

                File file = new File(latestFilePath);
                long lastModMillis = file.lastModified();
                long currentTimestampMillis = System.currentTimeMillis();
                long dataPacketDeltaT = currentTimestampMillis - lastModMillis;


                // Age in ms relative to now, with the same 60 000 ms limit as findFreshImagePath.
                if (dataPacketDeltaT > 60000) { // Check if it is fresh < 1 mins
                    MobileApp.log(DISPATCHER, "\u231B Ignoring old file. Delta = " + dataPacketDeltaT);
                } else {
                    MobileApp.log(DISPATCHER, "\u2705 File is fresh. Delta = " + dataPacketDeltaT);
                    // Sets the shared extension with its leading dot: "a/b/n.opus" gives ".opus".
                    // A path with no dot makes substring throw, and the catch returns null.
                    mediaExtension = latestFilePath.substring(latestFilePath.lastIndexOf("."));
                    return FileUtils.readFileBytes(latestFilePath);
                }
            }

            log("\u26A0\uFE0F Failed to get fresh media in " + 15 + " seconds!");


        } catch (Exception e) {
            log("\u26A0\uFE0F Caught exception while getting media: " + e.toString());
        }

        return null;
    }

    /**
     * Builds a 400x400 JPEG at quality 50 from the newest file in the folder, or returns null when
     * any step throws.
     */
    byte[] getVideoThumbnail(String path) {

        try {

            // MINI_KIND asks for a small frame from the video. A null result makes the calls below
            // throw, and the catch turns that into a null return.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(FileUtils.getLatestFileFromDir(path), MediaStore.Video.Thumbnails.MINI_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 400, 400);
            MobileApp.log(DISPATCHER, "Extracted thumbnail getAllocationByteCount " + Integer.toString(bitmap.getAllocationByteCount()));

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            MobileApp.log(DISPATCHER, "Compressed 50% quality ByteArrayOutputStream size " + Integer.toString(byteArrayOutputStream.size()));

            return byteArrayOutputStream.toByteArray();

        } catch (Exception e) {e.printStackTrace(); }

        // Reached only after an exception, since the success path returns inside the try.
        return null;
    }

    /**
     * Dialer packages only release a pending incoming-call bundle here. For other packages, a
     * removal with the app label is sent unless pref_autoclose is on.
     */
    public void onNotificationRemoved(StatusBarNotification sbn) {

        // Refreshed here too, so the flags match current preferences even when no notification has
        // been posted since a change.
        debugMode = preferences.getBoolean("debug_mode", false);
        previewMode = preferences.getBoolean("preview_mode", false);

        String packName = sbn.getPackageName();

        // Dialer removals never produce a remove call. They only send a call bundle held back by
        // step 2 of caller identification in onNotificationPosted.
        if(MobileApp.dialerPackages.isDialerPackage(packName)) {

            // Fire the pending incoming call notification
            if (MobileApp.incomingCall.isPending()) {
                MobileApp.log(DISPATCHER, "Firing incoming call notification: " + MobileApp.incomingCall.getCallerId() + " " + MobileApp.incomingCall.getNumber());
                // The history entry is stored under the call's timestamp before the bundle is
                // sent, so a reply from the watch can find it.
                MobileApp.historyById.put(MobileApp.incomingCall.getTimestamp(), MobileApp.incomingCall.getHistory());
                watchClient.inform(MobileApp.incomingCall.getBundle());
                MobileApp.log(DISPATCHER, "incomingCall.clear()");
                MobileApp.incomingCall.clear();
            }
            // Returns even when nothing was pending.
            return;
        }

        // When "pref_autoclose" is set and true, removals are not sent on.
        if (preferences.contains("pref_autoclose") && preferences.getBoolean("pref_autoclose", false)) return;

        ApplicationInfo applicationInfo;

        try {

            // Uses the real package from sbn, not the WhatsApp rename applied in
            // onNotificationPosted. An app not found throws NameNotFoundException, and nothing is
            // sent.
            applicationInfo = packageManager.getApplicationInfo(sbn.getPackageName(), 0);

            String appAsTitle = (String) packageManager.getApplicationLabel(applicationInfo);
            final long removalTimestamp = new Date().getTime();
            Bundle dataPacket = new Bundle();
            dataPacket.putString("appname", appAsTitle);
            dataPacket.putLong("timestamp", removalTimestamp);
            // The removal names only the app label and a new timestamp. It does not carry the
            // notification key.
            watchClient.remove(dataPacket);
            MobileApp.log(DISPATCHER, "Removing " + appAsTitle);

        } catch (PackageManager.NameNotFoundException e) {
            MobileApp.log(DISPATCHER, "Failed to get appname: " + e.toString());
        }

    }

}

/*
 * Sets up process-wide static state when the app process starts, and offers static helpers that
 * the rest of the app calls to read and change it. onCreate first assigns the context, preferences
 * and notification manager. It then restores the contact and app lists, stored as Gson JSON in
 * SharedPreferences, and fills the sound and vibration option lists, cached icons, notification
 * channels and analytics. The helpers keep those lists timestamped and saved, switch the
 * interruption filter to alarms-only during the configured night hours and back, append to rolling
 * text logs kept in preferences, and push a config data item to the wearable data layer. Most
 * helpers dereference preferences, so they must not run before onCreate has assigned it.
 */
package com.dranodex.informer.wear;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dranodex.informer.wear.widget.InformerWidget;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.OnSuccessListener;

import analytics.AnalyticsHelper;
import analytics.AnalyticsInitializer;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import com.google.gson.reflect.TypeToken;

import model.Contact;
import model.NotificationHistory;
import model.SettingsStore;
import model.WidgetStore;

import informer.support.ConversationTimestamps;
import informer.support.DialerPackages;
import informer.support.ClassNames;

import app.wear.dialog.VibrationPatternDialog;

public class MobileApp extends Application  {

    private static PackageManager packageManager;

    public static WidgetStore widgetStore;
    /**
     * Stays null until onCreate assigns it; enterNightSilenceMode and leaveNightSilenceMode call
     * it directly.
     */
    static NotificationManager notificationManager;
    /**
     * Stays null until onCreate assigns it, so log, logVital, the save methods, applyNightMode and
     * sendConfig2 all need onCreate to have run first.
     */
    static SharedPreferences preferences;
    public static Notification.Action declineCallAction;
    public static Notification.Action acceptCallAction;
    public static List<String> notificationSounds;
    public static List<String> phoneRingtones;
    public static List<String> chimeSounds;
    public static List<VibrationPatternDialog.PatternOption> vibrationPatterns;
    public static int defaultNotificationId = 999;
    public static com.android.billingclient.api.BillingClient billingClient;

    /**
     * Set at the start of onCreate; sendConfig2, updateWidget and getFileName all resolve their
     * services through it.
     */
    public static Context appContext;

    /**
     * Guards enterNightSilenceMode and leaveNightSilenceMode so that each does its work only once
     * per transition, however often applyNightMode calls them.
     */
    public static boolean nightSilenceActive = false;
    /**
     * True only while the obey_dnd_key value in preferences was switched on by
     * enterNightSilenceMode itself. leaveNightSilenceMode then turns that value off again, and a
     * value the user had already set to true is left alone.
     */
    private static boolean changedDndSetting = false;

    public static String lastMediaFilename = "";
    public static boolean callAnswered;
    public static List<String> packageNames = new ArrayList<>();

    public static FirebaseAnalytics analytics;
    static AnalyticsHelper analyticsHelper;

    public static Map<Long, NotificationHistory> historyById = new HashMap<>();
    /**
     * In-memory copy of the "recentLog" preference; log reloads it from preferences before every
     * append, so it carries on across process restarts.
     */
    public static String recentLog = "";
    /**
     * In-memory copy of the "vitals" preference, reloaded by logVital before every append.
     */
    public static String vitalsLog = "";
    public static ArrayList<String> recentNames = new ArrayList<>();

    public static ConversationTimestamps replyCache = new ConversationTimestamps();

    /**
     * Kept newest-first by addContact and saved under CONTACTS_PREF by saveContacts, which caps it
     * at 500 entries.
     */
    public static ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Saved under APPS_PREF. It keeps insertion order: addApp appends, and nothing shown here
     * sorts it.
     */
    public static ArrayList<Contact> apps = new ArrayList<>();
    /**
     * Maps a package name to a bundled drawable; initApps fills it through cacheAppIcon.
     */
    public static Map<String, Drawable> appIcons = new HashMap<>();
    public static FirebaseRemoteConfig remoteConfig;

    /**
     * Updated by enterNightSilenceMode and leaveNightSilenceMode, and by NotificationService from
     * the system's filter. It starts at INTERRUPTION_FILTER_ALL.
     */
    public static int interruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
    /**
     * Holds the filter that was in effect just before enterNightSilenceMode switched to
     * alarms-only; leaveNightSilenceMode restores it.
     */
    public static int previousInterruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;

    public static SettingsStore incomingCall = new SettingsStore();
    public static DialerPackages dialerPackages = new DialerPackages();

    /**
     * addContact records a sender only when the notification's package exactly matches one of
     * these entries; the match is case-sensitive, so "com.Slack" does not match "com.slack".
     */
    public static String[] messengerPackages = new String[]{
            "com.whatsapp",
            "com.viber.voip",
            "kik.android",
            "com.facebook.orca",
            "com.skype.raider",
            "com.google.android.talk",
            "org.telegram.messenger",
            "com.vkontakte.android",
            "com.snapchat.android",
            "com.kakao.talk",
            "com.google.android.apps.messaging",
            "ch.threema.app",
            "com.Slack",
            "ru.ok.android",
            "com.facebook.lite",
            "pl.gadugadu",
            "com.sonyericsson.conversations",
            "com.android.mms",
            "com.htc.sense.mms",
            "com.asus.message",
            "com.lenovo.ideafriend",
            "com.bsb.hike",
            "com.trello",
            "com.textra",
            "com.p1.chompsms",
            "com.jb.gosms",
            "org.thoughtcrime.securesms",
            "com.calea.echo",
            "com.miui.smsextra",
            "com.instagram.android",
            "com.samsung.android.messaging",
            "com.handcent.app.nextsms",
            "com.microsoft.teams",
            "com.facebook.pages.app",
            "com.discord"
    };

    /**
     * Looks the package up in apps through findApp and returns the stored display name, or the
     * literal "UNKNOWN" when the package is not registered.
     */
    static String getAppName(String packageName) {
        Contact application = findApp(packageName);
        if (application != null) return application.getName();
        return "UNKNOWN";
    }

    /**
     * Pairs a resource name with a short key; getAppNames creates one of these per package.
     */
    public static class AppNameEntry {
        public String resourceName;
        public String shortName;
        public AppNameEntry(String name, String short_name) {
            resourceName = name;
            shortName = short_name;
        }
    }

    /**
     * Builds a new map on every call, so a caller may change its copy without affecting others.
     * Several packages share equal entries; for example, every SMS package maps to "appname_sms"
     * and "sms". The map is local, and the lock on the class object only orders this fill against
     * other code that synchronizes on MobileApp.class.
     */
    public static Map<String, AppNameEntry> getAppNames() {
        Map<String, AppNameEntry> map = new HashMap<>();
        synchronized(MobileApp.class) {
            map.put("com.whatsapp", new AppNameEntry("appname_whatsapp", "whatsapp"));
            map.put("com.viber.voip", new AppNameEntry("appname_viber", "viber"));
            map.put("kik.android", new AppNameEntry("appname_kik", "kik"));
            map.put("com.yahoo.mobile.client.android.mail", new AppNameEntry("appname_yahoo", "yahoo"));
            map.put("com.facebook.orca", new AppNameEntry("appname_fbmessenger", "fbmessenger"));
            map.put("com.facebook.katana", new AppNameEntry("appname_facebook", "facebook"));
            map.put("com.skype.raider", new AppNameEntry("appname_skype", "skype"));
            map.put("com.google.android.talk", new AppNameEntry("appname_hangouts", "hangouts"));
            map.put("com.linkedin.android", new AppNameEntry("appname_linkedin", "linkedin"));
            map.put("com.google.android.apps.plus", new AppNameEntry("appname_googleplus", "googleplus"));
            map.put("org.telegram.messenger", new AppNameEntry("appname_telegram", "telegram"));
            map.put("com.vkontakte.android", new AppNameEntry("appname_vkontakte", "vkontakte"));
            map.put("com.tencent.mm", new AppNameEntry("appname_wechat", "wechat"));
            map.put("jp.naver.line.android", new AppNameEntry("appname_line", "line"));
            map.put("com.perm.kate", new AppNameEntry("appname_kate", "kate"));
            map.put("com.perm.kate_new_2", new AppNameEntry("appname_kate", "kate"));
            map.put("com.perm.kate_new_3", new AppNameEntry("appname_kate", "kate"));
            map.put("com.perm.kate.pro", new AppNameEntry("appname_kate", "kate"));
            map.put("com.twitter.android", new AppNameEntry("appname_twitter", "twitter"));
            map.put("com.bbm", new AppNameEntry("appname_bbm", "bbm"));
            map.put("com.snapchat.android", new AppNameEntry("appname_snapchat", "snapchat"));
            map.put("com.google.android.gm", new AppNameEntry("appname_gmail", "gmail"));
            map.put("com.google.android.apps.inbox", new AppNameEntry("appname_googleinbox", "googleinbox"));
            map.put("com.supercell.clashofclans", new AppNameEntry("appname_clashofclans", "clashofclans"));
            map.put("com.supercell.boombeach", new AppNameEntry("appname_boombeach", "boombeach"));
            map.put("com.kakao.talk", new AppNameEntry("appname_kakaotalk", "kakaotalk"));
            map.put("ru.yandex.mail", new AppNameEntry("appname_yandexmail", "yandexmail"));
            map.put("com.google.android.apps.messaging", new AppNameEntry("appname_googlemessenger", "googlemessenger"));
            map.put("ch.threema.app", new AppNameEntry("appname_threema", "threema"));
            map.put("com.tourbar", new AppNameEntry("appname_tourbar", "tourbar"));
            map.put("com.Slack", new AppNameEntry("appname_slack", "slack"));
            map.put("ru.mail.mailapp", new AppNameEntry("appname_mailru", "mailru"));
            map.put("com.instagram.android", new AppNameEntry("appname_instagram", "instagram"));
            map.put("com.pushbullet.android", new AppNameEntry("appname_pushbullet", "pushbullet"));
            map.put("ru.ok.android", new AppNameEntry("appname_odnoklassniki", "odnoklassniki"));
            map.put("com.google.android.googlequicksearchbox", new AppNameEntry("appname_googlenow", "googlenow"));
            map.put("com.path", new AppNameEntry("appname_path", "path"));
            map.put("com.android.email", new AppNameEntry("appname_email", "email"));
            map.put("com.google.android.email", new AppNameEntry("appname_email", "email"));
            map.put("com.lge.email", new AppNameEntry("appname_email", "email"));
            map.put("com.htc.android.mail", new AppNameEntry("appname_email", "email"));
            map.put("com.samsung.android.email.ui", new AppNameEntry("appname_email", "email"));
            map.put("com.facebook.lite", new AppNameEntry("appname_facebooklite", "facebooklite"));
            map.put("com.microsoft.office.outlook", new AppNameEntry("appname_outlook", "outlook"));
            map.put("com.google.android.calendar", new AppNameEntry("appname_googlecalendar", "googlecalendar"));
            map.put("com.android.calendar", new AppNameEntry("appname_androidcalendar", "androidcalendar"));
            map.put("pl.gadugadu", new AppNameEntry("appname_gadu", "gadu"));
            map.put("com.redrobot.tanks", new AppNameEntry("appname_friendlyfire", "friendlyfire"));
            map.put("com.sonyericsson.conversations", new AppNameEntry("appname_sms", "sms"));
            map.put("com.android.mms", new AppNameEntry("appname_sms", "sms"));
            map.put("com.htc.sense.mms", new AppNameEntry("appname_sms", "sms"));
            map.put("com.asus.message", new AppNameEntry("appname_sms", "sms"));
            map.put("com.lenovo.ideafriend", new AppNameEntry("appname_sms", "sms"));
            map.put("com.miui.smsextra", new AppNameEntry("appname_sms", "sms"));
            map.put("com.samsung.android.messaging", new AppNameEntry("appname_sms", "sms"));
            map.put("com.cloudmagic.mail", new AppNameEntry("appname_cloudmagic", "cloudmagic"));
            map.put("com.icq.mobile.client", new AppNameEntry("appname_icq", "icq"));
            map.put("com.google.android.apps.fitness", new AppNameEntry("appname_googlefit", "googlefit"));
            map.put("de.marvinach.rssreader", new AppNameEntry("appname_rssreader", "rssreader"));
            map.put("com.google.android.keep", new AppNameEntry("appname_googlekeep", "googlekeep"));
            map.put("com.google.android.apps.photos", new AppNameEntry("appname_googlephotos", "googlephotos"));
            map.put("com.bsb.hike", new AppNameEntry("appname_hike", "hike"));
            map.put("com.trello", new AppNameEntry("appname_trello", "trello"));
            map.put("com.textra", new AppNameEntry("appname_textra", "textra"));
            map.put("com.evernote", new AppNameEntry("appname_evernote", "evernote"));
            map.put("com.p1.chompsms", new AppNameEntry("appname_chompsms", "chompsms"));
            map.put("com.jb.gosms", new AppNameEntry("appname_gosms", "gosms"));
            map.put("org.kman.AquaMail", new AppNameEntry("appname_aquamail", "aquamail"));
            map.put("com.google.android.youtube", new AppNameEntry("appname_youtube", "youtube"));
            map.put("com.fsck.k9", new AppNameEntry("appname_k9", "k9"));
            map.put("com.trtf.blue", new AppNameEntry("appname_typemail", "typemail"));
            map.put("com.android.chrome", new AppNameEntry("appname_chrome", "chrome"));
            map.put("com.foursquare.robin", new AppNameEntry("appname_swarm", "swarm"));
            map.put("com.creativetrends.folio.app", new AppNameEntry("appname_folio", "folio"));
            map.put("com.dranodex.checklist", new AppNameEntry("appname_checklist", "checklist"));
            map.put("com.dranodex.workout", new AppNameEntry("appname_workout", "workout"));
            map.put("com.mobilefootie.wc2010", new AppNameEntry("appname_fotmob", "fotmob"));
            map.put("com.livescore", new AppNameEntry("appname_livescore", "livescore"));
            map.put("com.eurosport", new AppNameEntry("appname_eurosport", "eurosport"));
            map.put("de.motain.iliga", new AppNameEntry("appname_onefootball", "onefootball"));
            map.put("com.my.mail", new AppNameEntry("appname_mymail", "mymail"));
            map.put("com.ebay.mobile", new AppNameEntry("appname_ebay", "ebay"));
            map.put("com.valvesoftware.android.steam.community", new AppNameEntry("appname_steam", "steam"));
            map.put("com.scee.psxandroid", new AppNameEntry("appname_playstation", "playstation"));
            map.put("org.thoughtcrime.securesms", new AppNameEntry("appname_signal", "signal"));
            map.put("com.android.server.telecom", new AppNameEntry("appname_telecom", "telecom"));
            map.put("com.supercell.clashroyale", new AppNameEntry("appname_clash_royale", "clash_royale"));
            map.put("com.calea.echo", new AppNameEntry("appname_mood", "mood"));
            map.put("com.google.android.apps.maps", new AppNameEntry("appname_maps", "maps"));
            map.put("com.handcent.app.nextsms", new AppNameEntry("appname_next", "next"));
            map.put("com.microsoft.teams", new AppNameEntry("appname_teams", "teams"));
            map.put("com.facebook.pages.app", new AppNameEntry("appname_pages", "pages"));
            map.put("com.discord", new AppNameEntry("appname_discord", "discord"));
        }
        return map;
    }

    /**
     * Caches the bundled icons first, then restores apps from APPS_PREF. On a first run, with the
     * key absent, it seeds fourteen default entries through addApp. Each of those calls saves the
     * list, so the key exists from then on. If the stored JSON fails to parse, apps keeps its
     * initial empty list and the stored value is not overwritten. Needs preferences to be
     * assigned, which onCreate does before calling this.
     */
    private void initApps() {
        log("Informer/MobileApp", "initApps");
        cacheAppIcon("com.facebook.orca", R.drawable.fbmessenger);
        cacheAppIcon("com.instagram.android", R.drawable.instagram);
        cacheAppIcon("com.facebook.katana", R.drawable.facebook);
        cacheAppIcon("com.microsoft.office.outlook", R.drawable.outlook);
        cacheAppIcon("com.twitter.android", R.drawable.twitter);
        cacheAppIcon("com.google.android.youtube", R.drawable.youtube);
        cacheAppIcon("com.google.android.gm", R.drawable.gmail);
        cacheAppIcon("org.telegram.messenger", R.drawable.telegram);
        cacheAppIcon("com.whatsapp", R.drawable.whatsapp);
        cacheAppIcon("com.google.android.googlequicksearchbox", R.drawable.googlenow);
        cacheAppIcon("com.google.android.apps.messaging", R.drawable.sms);
        cacheAppIcon("com.google.android.calendar", R.drawable.googlecalendar);
        cacheAppIcon("com.kakao.talk", R.drawable.kakaotalk);
        if (preferences.contains(APPS_PREF)) {
            try {
                Gson gson = new Gson();
                String json = preferences.getString(APPS_PREF, "");
                java.lang.reflect.Type type = new TypeToken<List<Contact>>() {}.getType();
                // Replaces the static list object as a whole with the one Gson builds.
                apps = gson.fromJson(json, type);
            } catch (Exception e) {
                log("Informer/MobileApp", "Failed to get apps from Json: " + e.toString());
            }
        } else {
            log("Informer/MobileApp", "mPreferences doesn't contain APPS_PREF. Putting some apps..");
            addApp("KakaoTalk", "com.kakao.talk");
            addApp("Reddit", "com.reddit.frontpage");
            addApp("Calendar", "com.google.android.calendar");
            addApp("Messages", "com.google.android.apps.messaging");
            addApp("FB Messenger", "com.facebook.orca");
            addApp("Google", "com.google.android.googlequicksearchbox");
            addApp("Instagram", "com.instagram.android");
            addApp("Facebook", "com.facebook.katana");
            addApp("Outlook", "com.microsoft.office.outlook");
            addApp("YouTube", "com.google.android.youtube");
            addApp("Twitter", "com.twitter.android");
            addApp("Gmail", "com.google.android.gm");
            addApp("Telegram", "org.telegram.messenger");
            addApp("WhatsApp", "com.whatsapp");
        }
    }

    /**
     * Resolves the drawable from resources on every call. Either branch leaves the package mapped
     * to the new drawable, replacing any earlier one.
     */
    public void cacheAppIcon(String packageName, int iconId) {
        Drawable d = getResources().getDrawable(iconId);
        if (appIcons.containsKey(packageName)) {
            appIcons.replace(packageName, d);
        } else {
            appIcons.put(packageName, d);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        packageManager = getPackageManager();
        // Assigned before the first log call below, because log reads and writes preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        log("Informer/MobileApp", "\ud83c\udfc1 onCreate()");
        notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // These three steps read preferences or resources and fill the static lists that later
        // helpers search, so they run right after the fields above are assigned.
        loadContacts();
        initSounds();
        initApps();

        widgetStore = new WidgetStore();

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Default values for preferences that have not been set yet:
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("pref_dark_theme_key")) {
            editor.putBoolean("pref_dark_theme_key", true);
        }
        if (!preferences.contains("pref_grouping")) {
            editor.putBoolean("pref_grouping", true);
        }
        if (!preferences.contains("pref_phone_screen")) {
            editor.putBoolean("pref_phone_screen", true);
        }
        editor.apply();

        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8 and up
            // This local variable shadows the static field of the same name, for this block only.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Each channel step has its own try block, so a failure in one step is logged and the
            // later steps still run.
            try {
                // Create the NotificationChannel
                String name = "Announcements";
                String description = "Informer's notifications";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("Informer", name, importance);
                mChannel.setDescription(description);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                log("Informer/MobileApp", "Failed to createNotificationChannel. Exception: " + e.toString());
            }
            // Deletes the "Informer background" channel, and the next block creates it again with
            // IMPORTANCE_MIN.
            try {
                notificationManager.deleteNotificationChannel("Informer background");
            } catch (Exception e) {
                log("Informer/MobileApp", "Failed to deleteNotificationChannel. Exception: " + e.toString());
            }
            try {
                // Create the NotificationChannel
                String name = "Background";
                String description = "Informer background status notification";
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel mChannel = new NotificationChannel("Informer background", name, importance);
                mChannel.setDescription(description);
                notificationManager.createNotificationChannel(mChannel);
            } catch (Exception e) {
                log("Informer/MobileApp", "Failed to createNotificationChannel. Exception: " + e.toString());
            }
        }

        // Analytics is set up last; analytics and analyticsHelper stay null until this point.
        analytics = FirebaseAnalytics.getInstance(appContext);
        analyticsHelper = new AnalyticsInitializer();
        analyticsHelper.init(appContext);
    }

    /**
     * Both keys hold a Gson JSON array of Contact objects.
     */
    private static final String CONTACTS_PREF = "CONTACTS_PREF";
    private static final String APPS_PREF = "APPS_PREF";

    /**
     * Replaces contacts with the stored list when CONTACTS_PREF exists. When the key is absent or
     * the JSON fails to parse, contacts keeps its initial empty list.
     */
    private void loadContacts() {
        if (preferences.contains(CONTACTS_PREF)) {
            try {
                Gson gson = new Gson();
                String json = preferences.getString(CONTACTS_PREF, "");
                java.lang.reflect.Type type = new TypeToken<List<Contact>>() {}.getType();
                contacts = gson.fromJson(json, type);
            } catch (Exception e) {
                log("Informer/MobileApp", "Failed to get contacts from Json: " + e.toString());
            }
        } else {
            log("Informer/MobileApp", "mPreferences doesn't contain CONTACTS_PREF.");
        }
    }

    /**
     * Does nothing and returns false while "preference_night_mode" is off. Otherwise it compares
     * only the current hour with sleepHour and wakeupHour, which default to 23 and 7. It enters
     * silence inside the window and leaves it outside, and returns true only when it entered.
     * Example with 23 and 7: at hours 23 and 0 to 6 it enters; at hours 7 to 22 it leaves.
     */
    public static boolean applyNightMode() {
        boolean muteDevices = false;
        boolean nightMode = preferences.getBoolean("preference_night_mode", false);
        if (nightMode) {
            Calendar calendar = Calendar.getInstance();
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            int sleepHour = preferences.getInt("sleepHour", 23);
            int wakeupHour = preferences.getInt("wakeupHour", 7);
            // When sleepHour is greater than wakeupHour, the window wraps past midnight, so either
            // condition is enough.
            if (sleepHour > wakeupHour) { // Sleep time spans over midnight
                if (h >= sleepHour || h < wakeupHour) {
                    enterNightSilenceMode();
                    muteDevices = true;
                } else {
                    leaveNightSilenceMode();
                }
            } else {
                // Here the window lies within one day; sleep 1 and wake 6 silence hours 1 to 5.
                // When the two hours are equal, this test is never true, so it always leaves
                // silence.
                if (h >= sleepHour && h < wakeupHour) {
                    enterNightSilenceMode();
                    muteDevices = true;
                } else {
                    leaveNightSilenceMode();
                }
            }
        }
        return muteDevices;
    }

    /**
     * Linear scan that returns the first app whose package equals the argument, or null. The
     * argument must not be null, because equals is called on it.
     */
    static Contact findApp(String packageName) {
        Contact application = null;
        if (apps.size() > 0) {
            for (Contact contact : apps) {
                if (packageName.equals(contact.getPackageName())) {
                    application = contact;
                    break;
                }
            }
        }
        return application;
    }

    /**
     * Returns the first contact whose name matches exactly, case included, or null.
     */
    static Contact findContact(String name) {
        Contact contact = null;
        if (contacts.size() > 0) {
            for (Contact curContact : contacts) {
                if (name.equals(curContact.getName())) {
                    contact = curContact;
                    break;
                }
            }
        }
        return contact;
    }

    /**
     * The system does not call onTerminate on production devices, so nothing that must persist
     * should depend on it.
     */
    @Override
    public void onTerminate() {
        log("Informer/MobileApp", "onTerminate");
        super.onTerminate();
    }

    /**
     * Ignores a null package. Otherwise it appends a new entry stamped with the current time and
     * saves the whole list. It does not check for an existing entry; updateAppTimestamp searches
     * before calling it. The name must not be null.
     */
    static void addApp(String name, String packageName) {
        if (packageName == null) {
            return;
        }
        log("Informer/MobileApp", "Adding app name: " + name + ", package: " + packageName);
        // When the caller passes the package as the name, as updateAppTimestamp does, the display
        // name comes from ClassNames.getSimpleClassName instead.
        if (name.equals(packageName)) {
            name = ClassNames.getSimpleClassName(packageName);
        }
        Contact app = new Contact(name, true, true);
        app.setTimestamp(System.currentTimeMillis());
        app.setPackageName(packageName);
        apps.add(app);
        saveApps();
    }

    /**
     * Acts only for packages listed in messengerPackages. Contacts are matched by name alone, so
     * the same name from two messengers is one contact. A known name gets a fresh timestamp, and
     * an unknown one is inserted at the front. The list is then sorted newest-first and saved.
     * Example: [A at 100, B at 50] plus B at 200 gives [B, A].
     */
    static void addContact(String name, String packageName) {
        log("Informer/MobileApp", "Adding contact: " + name + " from " + packageName);
        if (Arrays.asList(messengerPackages).contains(packageName)) {
            boolean isFound = false;
            if (contacts.size() > 0) {
                for (Contact contact : contacts) {
                    if (name.equals(contact.getName())) {
                        isFound = true;
                        log("Informer/MobileApp", "Updating timestamp for existing contact..");
                        contact.setTimestamp(System.currentTimeMillis());
                        break;
                    }
                }
            }
            if (!isFound) {
                log("Informer/MobileApp", "Contact not found. Creating a new one..");
                Contact contact = new Contact(name, true, true);
                contact.setTimestamp(System.currentTimeMillis());
                contacts.add(0, contact);
            }
            log("Informer/MobileApp", "Sorting contacts descending..");
            // Comparing the second timestamp with the first gives descending order.
            // Collections.sort is stable, so contacts with equal timestamps keep their relative
            // order.
            Collections.sort(contacts, new Comparator<Contact>() {
                public int compare(Contact c1, Contact c2) {
                    Long firstTs = new Long(c1.getTimestamp());
                    Long secondTs = new Long(c2.getTimestamp());
                    return secondTs.compareTo(firstTs);   // secondValue compareTo firstValue
                }
            });
            saveContacts();
        } else {
            log("Informer/MobileApp", "\u26a0\ufe0f Not a messenger: " + packageName);
        }
    }

    /**
     * Runs only when silence is not already active. The current filter is saved into
     * previousInterruptionFilter only when it is not already alarms-only. If setInterruptionFilter
     * throws, interruptionFilter is still set to alarms-only, so the field holds the requested
     * filter. obey_dnd_key is forced on for the duration.
     */
    private static void enterNightSilenceMode() {
        if (!nightSilenceActive) {
            if (interruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                log("Informer/MobileApp", "enterNightSilenceMode");
                previousInterruptionFilter = interruptionFilter;
                try {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                } catch (Exception e) {
                    log("Informer/MobileApp", "Failed to setInterruptionFilter. Exception: " + e.toString());
                }
                interruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALARMS;
                log("Informer/MobileApp", "Changed interruptioFilter to INTERRUPTION_FILTER_ALARMS");
            } else {
                log("Informer/MobileApp", "interruptionFilter is already INTERRUPTION_FILTER_ALARMS");
            }
            nightSilenceActive = true;
            // changedDndSetting is set only when this method turns the key on, which lets
            // leaveNightSilenceMode undo just that change.
            if (!preferences.getBoolean("obey_dnd_key", false)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("obey_dnd_key", true);
                editor.apply();
                changedDndSetting = true;
            }
        }
    }

    /**
     * The lint suppression covers passing previousInterruptionFilter, a plain int, where a filter
     * constant is expected.
     */
    @SuppressLint("WrongConstant")
    public static void leaveNightSilenceMode() {
        if (nightSilenceActive) {
            if (previousInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                log("Informer/MobileApp", "leaveNightSilenceMode");
                try {
                    notificationManager.setInterruptionFilter(previousInterruptionFilter);
                } catch (Exception e) {
                    log("Informer/MobileApp", "Failed to setInterruptionFilter. Exception: " + e.toString());
                }
                interruptionFilter = previousInterruptionFilter;
                log("Informer/MobileApp", "Returned interruptionFilter to " + Integer.toString(previousInterruptionFilter));
            } else {
                log("Informer/MobileApp", "previousInterruptionFilter is already INTERRUPTION_FILTER_ALARMS");
            }
            nightSilenceActive = false;
            if (changedDndSetting) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("obey_dnd_key", false);
                editor.apply();
                changedDndSetting = false;
            }
        }
    }

    /**
     * Replaces all four static option lists with new ones on every onCreate, so nothing is
     * appended twice across starts. Each vibration option pairs a label with a long array that
     * starts with 0.
     */
    private void initSounds() {
        vibrationPatterns = new ArrayList<>();
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("No vibration", new long[] {0,1}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Default", new long[]{0, 100, 120, 500}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Single short", new long[]{0, 200}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Single long", new long[]{0, 500}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Double short", new long[]{0, 100, 120, 100}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Double long", new long[]{0, 500, 120, 500}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Short + short + long", new long[]{0, 100, 120, 100, 120, 500}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Long + short + short", new long[]{0, 500, 120, 100, 120, 100}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Star Wars Imperial March", new long[]{0, 400,200, 400,200, 400,200, 300,50, 150,50, 400,200, 400,50, 150,50, 400}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Smooth criminal", new long[]{0, 300,100, 50,100, 50,100, 50,100, 50,100, 50,100, 50,150, 150,150, 450,100, 50,100, 50,150, 150,150, 450,100, 50,100, 50,150, 150,150, 450,150, 150}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Eye of a Tiger", new long[]{0, 200, 1000, 100, 300, 100, 300, 100, 1000, 100, 300, 100, 300, 100, 1000, 100, 300, 100, 300, 300}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Terminator", new long[]{0, 60, 180, 60,300,60, 360,60,180,60, 1000,60,180,60, 300,60, 360,60,180,60}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Ghost Busters", new long[]{0, 48, 78, 59, 105, 33, 216, 34, 208, 52, 206, 34, 1242, 41, 95, 42, 88, 61, 92, 53, 96, 41, 192, 42, 208, 33}));
        vibrationPatterns.add(new VibrationPatternDialog.PatternOption("Walk this way", new long[]{0, 58, 173, 51,95,50, 183,60,306,32, 105,51, 207,32,113,42, 305,33}));

        notificationSounds = new ArrayList<>();
        notificationSounds.add("knock");
        notificationSounds.add("bongo");
        notificationSounds.add("bell");
        notificationSounds.add("drop");
        notificationSounds.add("kiss");
        notificationSounds.add("boom");
        notificationSounds.add("snap");
        notificationSounds.add("doom");
        notificationSounds.add("r2d2");
        notificationSounds.add("siren");
        notificationSounds.add("guitar");
        notificationSounds.add("ringer");
        notificationSounds.add("hammer");
        notificationSounds.add("doorbell");
        // "silence" is the last entry both here and in phoneRingtones.
        notificationSounds.add("silence");

        phoneRingtones = new ArrayList<>();
        phoneRingtones.add("phone_ring");
        phoneRingtones.add("amelie");
        phoneRingtones.add("nina");
        phoneRingtones.add("peggy");
        phoneRingtones.add("charlotte");
        phoneRingtones.add("deborah");
        phoneRingtones.add("nicole");
        phoneRingtones.add("marisol");
        phoneRingtones.add("silence");

        chimeSounds = new ArrayList<>();
        chimeSounds.add("casio_chime");
        chimeSounds.add("the_bell_tolls");
        chimeSounds.add("chime_of_doom");
        chimeSounds.add("garwood_clock");
        chimeSounds.add("azumarill");
        chimeSounds.add("cuckoo_cuckoo");
        chimeSounds.add("bell_cuckoo");
        chimeSounds.add("timer_with_chime");
        chimeSounds.add("tone_chime_down");
    }

    /**
     * Drops any message that ends in "is null". Otherwise it prefixes an HH:mm:ss time and the
     * tag, appends the line to the log reloaded from preferences, and writes the log back with
     * apply. When the text grows past 25,000 characters, the first 5,000 are cut, so a line may be
     * cut in the middle. Example: 25,010 characters become 20,010.
     */
    public static void log(String tag, String msg) {
        if (msg.endsWith("is null")) {
            return;
        }
        // Creates a new formatter on each call, using the default locale and time zone.
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        String ts = f.format(Calendar.getInstance().getTime());
        String curLog = ts + " " + tag + " " + msg;
        recentLog = preferences.getString("recentLog", recentLog);
        recentLog += "\n" + curLog;
        Log.d(tag, msg);
        if (recentLog.length() > 25000) {
            recentLog = recentLog.substring(5000);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("recentLog", recentLog);
        editor.apply();
        Log.d(tag, msg);
    }

    /**
     * Sends an urgent data item on the "/config" path holding the subscribed, dark theme and
     * disconnected flags, the current interruptionFilter and the send time. Only success is
     * logged; no failure listener is attached.
     */
    public static void sendConfig2() {
        log("Informer/MobileApp", "sendConfig()");
        PutDataMapRequest putConfigRequest = PutDataMapRequest.create("/config").setUrgent();
        boolean subscribed = preferences.getBoolean("subscribed", false);
        putConfigRequest.getDataMap().putBoolean("subscribed", subscribed);
        subscribed = preferences.getBoolean("subscribed", false);
        log("Informer/MobileApp", "subscribed " + Boolean.toString(subscribed));
        putConfigRequest.getDataMap().putBoolean("pref_dark_theme_key", preferences.getBoolean("pref_dark_theme_key", true));
        log("Informer/MobileApp", "dark " + Boolean.toString(preferences.getBoolean("pref_dark_theme_key", true)));
        putConfigRequest.getDataMap().putBoolean("disconnected_pref_key", preferences.getBoolean("disconnected_pref_key", false));
        log("Informer/MobileApp", "disconnects " + Boolean.toString(preferences.getBoolean("disconnected_pref_key", false)));
        putConfigRequest.getDataMap().putInt("interruptionFilter", interruptionFilter);
        log("Informer/MobileApp", "interruptionFilter " + Integer.toString(interruptionFilter));
        // The timestamp makes every payload different, so data layer listeners see a change even
        // when no setting changed.
        putConfigRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());
        PutDataRequest putDataRequest = putConfigRequest.asPutDataRequest();
        putDataRequest.setUrgent();
        Wearable.getDataClient(MobileApp.appContext).putDataItem(putDataRequest)
                .addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d("Informer/MobileApp", "onSuccess: " + dataItem);
            }
        });
    }

    /**
     * Writes the list only when it is not empty. An empty list is not written, so the previous
     * stored list comes back on the next start.
     */
    static void saveApps() {
        if (apps.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(apps);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(APPS_PREF, json);
            editor.apply();
        } else {
            log("Informer/MobileApp", "Failed to store empty apps list!");
        }
    }

    /**
     * When the list holds more than 500 entries, it removes only the last one, which is the oldest
     * after addContact's sort. addContact adds at most one contact per call, so 501 entries drop
     * to 500. An empty list removes CONTACTS_PREF, so loadContacts finds nothing on the next
     * start.
     */
    static void saveContacts() {
        log("Informer/MobileApp", "Storing contacts..");
        if (contacts.size() > 0) {
            if (contacts.size() > 500) {
                log("Informer/MobileApp", "Removing old contact: " + contacts.get(contacts.size() - 1).getName());
                contacts.remove(contacts.size() - 1);
            }
            Gson gson = new Gson();
            String json = gson.toJson(contacts);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CONTACTS_PREF, json);
            editor.apply();
        } else {
            log("Informer/MobileApp", "\u26a0\ufe0f  CONTACTS_PREF..");
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(CONTACTS_PREF);
            editor.apply();
        }
    }

    /**
     * Stamps the first app with this package with the current time and saves, without re-sorting.
     * When the package is not registered, it registers it and passes the package as the name,
     * which makes addApp derive the display name through ClassNames.
     */
    public static void updateAppTimestamp(String packageName) {
        if (apps.size() > 0) {
            for (Contact app : apps) {
                if (packageName.equals(app.getPackageName())) {
                    app.setTimestamp(System.currentTimeMillis());
                    saveApps();
                    log("Informer/MobileApp", "Timestamp updated: " + app.getTimestamp());
                    return;
                }
            }
        }
        addApp(packageName, packageName);
    }

    /**
     * Broadcasts an update to InformerWidget with every widget id currently placed; the id array
     * may be empty. Any exception is swallowed, so a failed refresh never reaches the caller.
     */
    public static void updateWidget() {
        log("Informer/MobileApp", "updateWidget");
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(appContext);
            int[] ids = mgr.getAppWidgetIds(new ComponentName(appContext, InformerWidget.class));
            Intent intent = new Intent(appContext, InformerWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            // We don't care
        }
    }

    /**
     * Works like log, with three differences: it writes to the "vitals" preference, it has no "is
     * null" filter, and it caps the text at 1,000 characters by cutting the first 100. Example:
     * 1,050 characters become 950.
     */
    public static void logVital(String tag, String msg) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        String ts = f.format(Calendar.getInstance().getTime());
        String curLog = ts + " " + tag + " " + msg;
        vitalsLog = preferences.getString("vitals", vitalsLog);
        vitalsLog += "\n" + curLog;
        Log.d(tag, "VITAL: " + msg);
        if (vitalsLog.length() > 1000) {
            vitalsLog = vitalsLog.substring(100);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("vitals", vitalsLog);
        editor.apply();
    }

    /**
     * Audio files MultipleAudioUploader sends to the watch, head first.
     */
    public static List<android.net.Uri> pendingUris = new ArrayList<>();

    /**
     * Remembers which file was sent to the watch under this key.
     */
    public static void markUploaded(String key, android.net.Uri uri) {
        // The preference key is "uploaded_" followed by the given key, so a later upload under the
        // same key overwrites the stored Uri.
        preferences.edit().putString("uploaded_" + key, uri.toString()).apply();
    }

    /**
     * The display name of a content Uri, or its last path segment.
     */
    public static String getFileName(android.net.Uri uri) {
        // Asks the content resolver for the DISPLAY_NAME column, and try-with-resources closes the
        // cursor. A null cursor, an empty cursor or an exception falls through to the last path
        // segment. For example, a Uri ending in "/media/42" whose query yields no row gives "42".
        try (android.database.Cursor cursor = appContext.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            log("Informer/MobileApp", "getFileName: " + e);
        }
        return uri.getLastPathSegment();
    }
}

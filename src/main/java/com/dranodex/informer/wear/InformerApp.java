/*
 * Holds process-wide state in static fields that the activities read and write: the full and
 * per-sender message lists, the speech helper, theme, phone-app and subscription flags. On process
 * start it reads the package version name, creates the TTSManager and publishes a device inventory
 * to the Wearable data layer. sendReceipt publishes a receipt for a file name in the same way.
 * Both sends are asynchronous urgent data items stamped with the current time, and their outcome
 * is only logged.
 */
package com.dranodex.informer.wear;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Date;

public class InformerApp extends Application {
    private static final String LOGTAG = "Informer/App";
    private SharedPreferences mPreferences;

    // path for creation of the data map
    public static final String INVENTORY_PATH = "/inventory";
    public static final String CONFIRM_PATH = "/confirm";
    public static final String REMOVE_PATH = "/remove";
    public static final String REPLY_PATH = "/reply";
    public static final String REPLY_AUDIO_PATH = "/audio";
    public static final String OPEN_PATH = "/open";
    public static final String CONFIG_CHANGE_PATH = "/config";
    public static final String MUSIC_PATH = "/music";
    public static final String VIBRATION_PATTERN = "vibration_pattern";
    public static final String PREF_DARK_THEME_KEY = "pref_dark_theme_key";
    /**
     * Static, so the lists outlive any activity and are shared by all of them; MainActivity
     * rebuilds groupedElements from elements, keeping one entry per sender.
     */
    public static ArrayList<DataPacket> elements = new ArrayList<>(); // list of all elements
    public static ArrayList<DataPacket> groupedElements = new ArrayList<>(); // list of all grouped elements
    public static TTSManager tts;
    /**
     * 15 is only the initial capacity, not a limit on the number of phrases.
     */
    public static ArrayList<String> phrases = new ArrayList<>(15);
    public static boolean phoneApp = false;
    public static int volume;
    public static int interruptionFilterPhone = NotificationManager.INTERRUPTION_FILTER_ALL;
    /**
     * Package-private; MainActivity checks it before letting the stem key open a card.
     */
    static boolean subscribed = false;
    public static boolean dark = false;
    public static int heartRate = 0;
    /**
     * Kept as the fallback when the package lookup in onCreate fails.
     */
    public static String versionName = "Unknown version";
    public static boolean recording = false;
    public static Bitmap imageBitmap;


    public void onCreate() {
        super.onCreate();

        // Must be set before sendInventory below, which reads the whatsapp_video preference from
        // it.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        log(LOGTAG, "onCreate Informer " + versionName);
        // The application context ties the speech helper to the process rather than to a single
        // screen.
        tts = new TTSManager(getApplicationContext());

        // Runs on every process start, so the paired device gets a fresh inventory each time the
        // app is loaded.
        sendInventory();


    }


    /**
     * A single point for debug logging, used by both activities.
     */
    public static void log(String tag, String text) {
        Log.d(tag, text);
    }

    public void onLowMemory () {
        super.onLowMemory();
        log(LOGTAG, "onLowMemory!");
    }


    public void sendInventory() {
        log(LOGTAG, "Sending inventory..");
        // An urgent request is delivered right away instead of being batched by the data layer.
        PutDataMapRequest dataMap = PutDataMapRequest.create(INVENTORY_PATH).setUrgent();
        Date date = new Date();
        // A new timestamp makes every put differ from the stored item, so it is reported as a
        // change even when the rest of the inventory is the same.
        dataMap.getDataMap().putLong("timestamp", date.getTime());
        // This local shadows the static versionName; if the lookup fails it stays empty and the
        // text begins "Informer , Android ...".
        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // One comma-separated line, e.g. "Informer 2.1, Android 9, SDK 28, DEVICE ..." built from
        // the Build constants.
        String inventory = "Informer " + versionName +
        ", Android " + Build.VERSION.RELEASE +
        ", SDK " + Integer.toString(Build.VERSION.SDK_INT) +
        ", DEVICE " + Build.DEVICE +
        ", HARDWARE " +Build.HARDWARE +
        ", BRAND " + Build.BRAND +
        ", MANUFACTURER " + Build.MANUFACTURER +
        ", MODEL " + Build.MODEL +
        ", PRODUCT " + Build.PRODUCT;


        // append the stored whatsapp_video state, if any
        if (mPreferences.contains("whatsapp_video")) {
            // Added on a second line only when the key has been stored; otherwise the inventory is
            // just the single build line.
            inventory += "\nwhatsapp_video " + mPreferences.getString("whatsapp_video", "UNKNOWN");
        }
        dataMap.getDataMap().putString("inventory", inventory);

        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();
        // putDataItem returns at once; the listeners below only log the result and nothing is
        // retried.
        Task<DataItem> dataItemTask = Wearable.getDataClient(this).putDataItem(request);

        dataItemTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOGTAG, "\uD83D\uDE3A onSuccess sending update: " + dataItem);
            }
        });

        dataItemTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(LOGTAG, "\uD83E\uDD22 Failed to send update: " + e.toString());
            }
        });

    }

    /**
     * Static so it can be called without the Application instance; the caller's context supplies
     * the data client.
     */
    public static void sendReceipt(Context context, final String filename) {
        log(LOGTAG, "Sending receipt..");
        PutDataMapRequest dataMap = PutDataMapRequest.create("/receipt").setUrgent();
        // The current time keeps two receipts for the same filename from being identical items.
        dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());

        dataMap.getDataMap().putString("filename", filename);
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();

        Task<DataItem> result = Wearable.getDataClient(context).putDataItem(request);
        result.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d(LOGTAG, "\uD83D\uDE3A onSuccess sending receipt: " + filename);
            }
        });
        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(LOGTAG, "\uD83E\uDD22 Failed to send receipt: " + e.toString());
            }
        });
    }

}

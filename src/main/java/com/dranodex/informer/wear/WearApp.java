/*
 * Holds process-wide watch app state in static fields and reports status to the phone over the
 * Wearable Data Layer. onCreate stores the application context in appContext, reads the package
 * version, sends an inventory and then creates the DataStore. The static senders and
 * requestComplicationUpdate all use appContext, so they work only after onCreate has run.
 * sendInventory and sendReceipt each put an urgent data item on their own path with a fresh
 * timestamp, and a failure is only logged. The memory callbacks reuse sendInventory or log to
 * report pressure.
 */
package com.dranodex.informer.wear;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import android.support.wearable.complications.ComplicationManager;

import java.util.ArrayList;
import java.util.Date;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import data.DataStore;
import data.Message;

public class WearApp extends Application {
    /**
     * Assigned at the end of onCreate, so it is null until the application has started.
     */
    public static DataStore dataStore;

    public static boolean debugLogging = false;

    public static Bitmap logoBitmap;

    public static int protocolVersion = 1;

    static boolean initialized = false;
    public static boolean syncing = false;
    public static boolean connected = false;
    public static int errorCount = 0;
    public static boolean hasMessages = false;

    /**
     * Replaced by the package's versionName in onCreate; it keeps this text if the lookup throws.
     */
    public static String appVersion = "Unknown version";

    /**
     * Writes every message at debug level under the given tag; sendInventory and the memory
     * callbacks go through it.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static ArrayList<Message> messages = new ArrayList<>();
    public static ArrayList<Message> sentMessages = new ArrayList<>();
    /**
     * 15 is only the initial capacity; the list can grow past it.
     */
    public static ArrayList<String> receiptNames = new ArrayList<>(15);

    public static ComplicationManager complicationManager;

    /**
     * Logs str, then publishes it on path /inventory with a device description built in a fixed
     * order from appVersion and Build fields, shaped like "Informer <version>, Android <release>,
     * SDK <level>, DEVICE …, PRODUCT …".
     */
    public static void sendInventory(String str) {
        log("Informer/WearApp", str);
        PutDataMapRequest dataMap = PutDataMapRequest.create("/inventory").setUrgent();
        Date date = new Date();
        // The current time makes each put differ from the item already stored at /inventory, so
        // repeating an identical log string still counts as a change.
        dataMap.getDataMap().putLong("timestamp", date.getTime());

        String inventoryStr = "Informer " + appVersion
                + ", Android " + Build.VERSION.RELEASE + ", SDK " + Integer.toString(Build.VERSION.SDK_INT)
                + ", DEVICE " + Build.DEVICE
                + ", HARDWARE " + Build.HARDWARE
                + ", BRAND " + Build.BRAND
                + ", MANUFACTURER " + Build.MANUFACTURER
                + ", MODEL " + Build.MODEL
                + ", PRODUCT " + Build.PRODUCT;
        dataMap.getDataMap().putString("inventory", inventoryStr);
        dataMap.getDataMap().putString("log", str);
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();

        // The put is asynchronous and the method returns before delivery; a failure reaches only
        // the local log, through the listener below.
        Task<DataItem> result = Wearable.getDataClient(appContext).putDataItem(request);
        result.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
            }
        });
        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("Informer/WearApp", "🤢 Failed to send inventory: " + e);
            }
        });
    }

    /**
     * Same pattern as sendInventory on path /receipt, carrying only the filename and a timestamp,
     * and logging both success and failure with that filename.
     */
    public static void sendReceipt(final String filename) {
        log("Informer/WearApp", "Sending receipt..");
        PutDataMapRequest dataMap = PutDataMapRequest.create("/receipt").setUrgent();
        dataMap.getDataMap().putLong("timestamp", System.currentTimeMillis());

        dataMap.getDataMap().putString("filename", filename);
        PutDataRequest request = dataMap.asPutDataRequest();
        request.setUrgent();

        Task<DataItem> result = Wearable.getDataClient(appContext).putDataItem(request);
        result.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                Log.d("Informer/WearApp", "😺 onSuccess sending receipt: " + filename);
            }
        });
        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("Informer/WearApp", "🤢 Failed to send receipt: " + e.toString());
            }
        });
    }

    /**
     * Broadcasts a request to refresh every complication served by
     * CustomComplicationDataSourceService, naming that service's component and limiting delivery
     * to a single package.
     */
    public static void requestComplicationUpdate() {
        Intent intent = new Intent("android.support.wearable.complications.ACTION_REQUEST_UPDATE_ALL");
        intent.setPackage("com.google.android.wearable.app");
        intent.putExtra(
                "android.support.wearable.complications.EXTRA_PROVIDER_COMPONENT",
                new ComponentName(appContext, CustomComplicationDataSourceService.class));
        intent.putExtra(
                "android.support.wearable.complications.EXTRA_PENDING_INTENT",
                PendingIntent.getActivity(appContext, 0, new Intent(""), PendingIntent.FLAG_IMMUTABLE));
        appContext.sendBroadcast(intent);
    }

    private SharedPreferences preferences;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because sendInventory a few lines below reads appContext.
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Done before the first inventory so that report carries the real version; a failed lookup
        // is printed and leaves the default text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sendInventory("🏁 onCreate Informer " + appVersion);

        // Until this line runs, dataStore is still null, including during the inventory send
        // above.
        dataStore = new DataStore(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Reported to the phone at once so that low memory is visible there, not only in the watch
        // log.
        sendInventory("😱 onLowMemory!");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Running levels are reported to the phone, the others are only logged locally
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                sendInventory("😱 TRIM_MEMORY_RUNNING_LOW");
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                sendInventory("😱 TRIM_MEMORY_RUNNING_CRITICAL");
                break;
            case TRIM_MEMORY_BACKGROUND:
                log("Informer/WearApp", "😱 TRIM_MEMORY_BACKGROUND");
                break;
            case TRIM_MEMORY_MODERATE:
                log("Informer/WearApp", "😱 TRIM_MEMORY_MODERATE");
                break;
            case TRIM_MEMORY_COMPLETE:
                log("Informer/WearApp", "😱 TRIM_MEMORY_COMPLETE");
                break;
            // Any other level, for example TRIM_MEMORY_RUNNING_MODERATE or TRIM_MEMORY_UI_HIDDEN,
            // is ignored.
            default:
                break;
        }
    }
}

/*
 * Wearable listener service that reacts to data layer changes from the paired device. When a
 * changed item's path is exactly /inventory, it asks MobileApp to send the configuration through
 * sendConfig2. Other paths and deleted items are only logged.
 */
package com.dranodex.informer.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

import com.google.android.gms.common.data.FreezableUtils;

public class WearOSListenerService extends WearableListenerService {
    private Context context;
    private SharedPreferences preferences;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d("Informer/WearListener", "\uD83E\uDD73 onDataChanged!");
        // freezeIterable copies the events so they stay usable after the buffer the platform
        // passed in is released.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Only the path is checked, so a matching item from any connected node triggers a
                // resend.
                String path = event.getDataItem().getUri().getPath();
                MobileApp.log("Informer/WearListener", "onDataChanged: " + path);

                // An exact comparison, so a path such as /inventory/extra does not match.
                if (path.equals("/inventory")) {
                    MobileApp.log("Informer/WearListener", "Sending config..");
                    MobileApp.sendConfig2();
                }
            } else {
                MobileApp.log("Informer/WearListener", "Event type is not TYPE_CHANGED!");
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileApp.log("Informer/WearListener", "onCreate");
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onDestroy() {
        MobileApp.log("Informer/WearListener", "onDestroy");
        super.onDestroy();
    }
}

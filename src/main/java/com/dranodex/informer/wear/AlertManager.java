/*
 * Sends at most one chime message per clock hour to the paired wearable over the Wearable data
 * layer. It sends only when the pref_chimes preference is on and do-not-disturb is not set to
 * alarms-only or priority-only. The hour of the last send is kept in preferences as chime_hour.
 * Only the hour is compared, not the date.
 */
package com.dranodex.informer.wear;

import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import java.util.Calendar;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class AlertManager {

    public void checkAndSendChime() {
        // check if chimes are turned on..
        if (!MobileApp.preferences.getBoolean("pref_chimes", false)) {
            return; // quit if no
        }
        // check if DND alarms only
        if (MobileApp.interruptionFilter == NotificationListenerService.INTERRUPTION_FILTER_ALARMS) {
            return;
        }
        // check if DND priority only
        if (MobileApp.interruptionFilter == NotificationListenerService.INTERRUPTION_FILTER_PRIORITY) {
            return;
        }

        // check the current hour & minute AND the last time we fired
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The window covers minutes 0, 1 and 2, so a once-a-minute caller still fires if it misses
        // a tick. For example, at 14:02 with chime_hour 13, the chime is sent and 14 is stored;
        // calls from 14:03 on do nothing. The stored default is 0, so the first midnight check on
        // fresh preferences is skipped.
        if (minute <= 2) {
            if (hour != MobileApp.preferences.getInt("chime_hour", 0)) {
                MobileApp.log("Informer/AlertManager", "sending chime alert..");

                PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/chime").setUrgent();
                putDataMapReq.getDataMap().putInt("interruptionFilter", MobileApp.interruptionFilter);
                MobileApp.log("Informer/AlertManager", "interruptionFilter " + Integer.toString(MobileApp.interruptionFilter));
                // The timestamp makes each data item differ from the last one, so the data layer
                // reports a change even when the other fields repeat.
                putDataMapReq.getDataMap().putLong("timestamp", System.currentTimeMillis());
                putDataMapReq.getDataMap().putString("chimesSound", MobileApp.preferences.getString("chimesSound", "casio_chime"));

                PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                // Urgency is set on both the map request and the built request so that the item is
                // sent without batching delay.
                putDataReq.setUrgent();
                Wearable.getDataClient(MobileApp.appContext).putDataItem(putDataReq).addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        Log.d("Informer/AlertManager", "onSuccess: " + dataItem);
                    }
                });

                // update SharedPreferences
                SharedPreferences.Editor editor = MobileApp.preferences.edit();
                // The hour is recorded as soon as the send is queued, independent of the success
                // listener, so this hour does not try again.
                editor.putInt("chime_hour", hour);
                editor.apply();
            }
        }
    }
}

/*
 * Schedules a repeating wake-up alarm that broadcasts back to this receiver about once a minute.
 * On each delivery with an action set, it calls checkAndSendChime on
 * NotificationService.heartbeat, and any exception from that call is dropped.
 */
package com.dranodex.informer.wear;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class AlarmReceiver extends BroadcastReceiver {

    public static void schedule(Context context) {
        // fire this receiver every minute

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, AlarmReceiver.class);
        serviceIntent.setAction("CHECK");
        // The request code and intent are the same on every call, so repeated schedule calls get a
        // matching PendingIntent, and setRepeating replaces the earlier alarm instead of adding a
        // second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        // The first firing is due right away. RTC_WAKEUP wakes the device when the wall-clock time
        // arrives.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // this is called whenever the alarm goes off
        String action = intent.getAction();
        // Any non-null action passes, not only "CHECK".
        if (action != null) {
            try {
                NotificationService.heartbeat.checkAndSendChime();
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }

}

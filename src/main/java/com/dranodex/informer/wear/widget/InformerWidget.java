/*
 * Fills every placed widget instance with one text block built from the shared
 * MobileApp.widgetStore at update time. One RemoteViews is built and sent for all ids at once.
 */
package com.dranodex.informer.wear.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import model.WidgetStore;

/**
 * Home screen widget listing the statuses in MobileApp.widgetStore; MobileApp.updateWidget
 * refreshes it.
 */
public class InformerWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.informer_widget);
        views.setTextViewText(R.id.widget_text, statusText(MobileApp.widgetStore));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    static String statusText(WidgetStore store) {
        // Before the store exists, the widget shows empty text. With a fresh store each line reads
        // like "Audio: " with nothing after it, because every field starts as an empty string.
        if (store == null) {
            return "";
        }
        return "Notification listener: " + store.notificationListener
                + "\nGBWhatsApp: " + store.gbWhatsApp
                + "\nStorage permission: " + store.storagePermission
                + "\nAudio: " + store.audio
                + "\nWhatsApp video: " + store.whatsAppVideo
                + "\nTelegram media: " + store.telegramMedia
                + "\nTelegram video: " + store.telegramVideo
                + "\nImages: " + store.images;
    }
}

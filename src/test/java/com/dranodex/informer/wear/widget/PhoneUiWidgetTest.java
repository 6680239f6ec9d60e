/*
 * Checks, under Robolectric with MobileApp as the application, that the home-screen widget shows
 * the statuses kept in MobileApp.widgetStore. It places an InformerWidget through the shadow
 * AppWidgetManager, sets two status fields, asks MobileApp to update the widget and reads the
 * widget's text view. Each assertion passes the whole text as its message, so a failure shows what
 * was rendered.
 */
package com.dranodex.informer.wear.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.TextView;

import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneUiWidgetTest {

    @Test
    public void theWidgetShowsTheStatuses() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(MobileApp.appContext));
        int id = widgets.createWidget(InformerWidget.class, R.layout.informer_widget);
        MobileApp.widgetStore.notificationListener = "OK";
        MobileApp.widgetStore.telegramVideo = "FAILED";
        MobileApp.updateWidget();
        // Runs the tasks queued on the main looper, so any update queued there has run before the
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_text)).getText().toString();
        assertTrue(text, text.contains("Notification listener: OK"));
        assertTrue(text, text.contains("Telegram video: FAILED"));
    }
}

package com.dranodex.informer.wear;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.util.Log;

import complications.ComplicationProviderBase;
import complications.ComplicationUpdater;

public class CustomComplicationDataSourceService extends ComplicationProviderBase {

    @Override
    public void onComplicationUpdate(int complicationId, int dataType, final ComplicationUpdater listener) {
        final ComplicationData complicationData;
        // Each update request replaces the listener held in WearApp.complicationUpdater with the
        // one for this request.
        WearApp.complicationUpdater = listener;

        ComponentName complicationName = new ComponentName(CustomComplicationDataSourceService.this, this.getClass());

        int messageCount = WearApp.messages.size();
        // An empty list always clears hasMessages, and every messages.get(0) below is behind that
        // flag; a non-empty list leaves the flag as it was.
        if (messageCount == 0) WearApp.hasMessages = false;

        Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.green_logo_offset);
        // The default green logo is swapped for the first message's icon bytes only when a message
        // exists and carries icon data.
        if (WearApp.hasMessages && WearApp.messages.get(0).iconData != null)
            icon = Icon.createWithData(WearApp.messages.get(0).iconData, 0, WearApp.messages.get(0).iconData.length);

        int defaultLogoDrawable = R.drawable.green_logo_offset;
        // The logo-only type shows the white logo when there are no messages.
        if (!WearApp.hasMessages) defaultLogoDrawable = R.drawable.white_logo_offset;

        // Opens app
        PendingIntent appPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        // Always targets position 0, the same message the long text shows.
        Intent mcIntent = new Intent(getApplicationContext(), MessageCardActivity.class);
        Bundle mcBundle = new Bundle();
        mcBundle.putInt("position", 0);
        mcBundle.putInt("vibrate", 1);
        mcBundle.putBoolean("call", false);
        mcBundle.putBoolean("grouped", false);
        mcBundle.putBoolean("invoked", true);
        mcIntent.putExtras(mcBundle);
        // Opens last message
        PendingIntent messagePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                mcIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        // Only types 4, 3 and 7 get data; any other type is logged and answered with
        // noUpdateRequired.
        switch (dataType) {
            case 4: // long text

                ComplicationText longTitle;
                ComplicationText longText;
                if (WearApp.hasMessages) {
                    // opens last message
                    longTitle = ComplicationText.b(WearApp.messages.get(0).title);
                    longText = ComplicationText.b(WearApp.messages.get(0).text);
                    complicationData = new ComplicationData.b_2(4)
                            .i(longTitle)
                            .h(longText)
                            .k(icon)
                            .l(messagePendingIntent)
                            .c();
                } else {
                    // opens app
                    longText = ComplicationText.b("");
                    // With no messages the long text is an empty string and a tap opens the app.
                    complicationData = new ComplicationData.b_2(4)
                            .h(longText)
                            .l(appPendingIntent)
                            .c();
                }
                break;
            case 3: // short text

                final ComplicationText title;
                // Shows the raw list size, so "0" when the list is empty.
                title = ComplicationText.b(Integer.toString(messageCount));
                    // opens app
                    complicationData = new ComplicationData.b_2(3)
                            .j(title)
                            .f(Icon.createWithResource(getApplicationContext(), R.drawable.white_logo))
                            .l(appPendingIntent)
                            .c();
                break;
            case 7: // logo only
                complicationData = new ComplicationData.b_2(7)
                        .k(Icon.createWithResource(getApplicationContext(), defaultLogoDrawable))
                        .l(appPendingIntent)
                        .c();
                break;
            default:
                if (Log.isLoggable("Informer/Face", Log.WARN)) {
                    Log.w("Informer/Face", "Unexpected complication type " + dataType);
                }
                complicationData = null;
        }

        // The listener always gets exactly one reply per request, either the data or
        // noUpdateRequired.
        if (complicationData != null) {
            listener.updateComplicationData(complicationId, complicationData);
        } else {
            listener.noUpdateRequired(complicationId);
        }
    }

}

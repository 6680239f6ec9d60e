/*
 * Answers watch-face complication update requests from the in-memory list InformerApp.elements,
 * reading its size and its first element. Each call builds a logo icon and two tap actions. One
 * opens MainActivity and the other opens MessageCardActivity on position 0. It then builds a
 * long-text, short-text or small-image payload, depending on the requested type. The long text
 * shows the first element's sender and message with its own icon, the short text shows the element
 * count, and the small image changes logo color depending on whether the list is empty. Nothing is
 * kept between calls, so each reply reflects the list at that moment.
 */
package com.dranodex.informer.wear;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.support.wearable.complications.ComplicationProviderService;
import android.support.wearable.complications.ComplicationText;
import android.util.Log;

public class CustomComplicationDataSourceService extends ComplicationProviderService {

    /**
     * Called with the slot id and the requested type; the manager argument is the only channel for
     * the reply.
     */
    @Override
    public void onComplicationUpdate(int complicationId, int dataType, final ComplicationManager complicationManager) {
        final ComplicationData complicationData;

        int messageCount = InformerApp.elements.size();
        // Every elements.get(0) below is behind this flag.
        boolean hasMessages = messageCount > 0;

        // Starts from the bundled green logo and is replaced only when the first element carries
        // raw image bytes; createWithData reads the whole array from offset 0 to its length.
        Icon icon = Icon.createWithResource(getApplicationContext(), R.drawable.green_logo_offset);
        if (hasMessages && InformerApp.elements.get(0).icon != null)
            icon = Icon.createWithData(InformerApp.elements.get(0).icon, 0, InformerApp.elements.get(0).icon.length);

        // Used only by the small-image case: at least one element gives the green logo, an empty
        // list (size 0) gives the white one.
        int defaultLogoDrawable = R.drawable.green_logo_offset;
        if (!hasMessages) defaultLogoDrawable = R.drawable.white_logo_offset;

        // Opens app
        PendingIntent appPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        // Position 0 points at the same element the long text shows, so tapping the long text
        // opens the card for what it displayed.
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

        // Only the long text, short text and small image types get data; any other type is logged
        // and answered with noUpdateRequired.
        switch (dataType) {
            case ComplicationData.TYPE_LONG_TEXT: // long text

                ComplicationText longTitle;
                ComplicationText longText;
                if (hasMessages) {
                    // opens last message
                    longTitle = ComplicationText.plainText(InformerApp.elements.get(0).sender);
                    longText = ComplicationText.plainText(InformerApp.elements.get(0).message);
                    complicationData = new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                            .setLongTitle(longTitle)
                            .setLongText(longText)
                            .setSmallImage(icon)
                            .setTapAction(messagePendingIntent)
                            .build();
                } else {
                    // opens app
                    longText = ComplicationText.plainText("");
                    complicationData = new ComplicationData.Builder(ComplicationData.TYPE_LONG_TEXT)
                            .setLongText(longText)
                            .setTapAction(appPendingIntent)
                            .build();
                }
                break;
            case ComplicationData.TYPE_SHORT_TEXT: // short text

                final ComplicationText title;
                // The count is written as decimal text, for example three elements give "3" and an
                // empty list gives "0"; the icon here is always the white logo, whatever the list
                // holds.
                title = ComplicationText.plainText(Integer.toString(messageCount));
                    // opens app
                    complicationData = new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                            .setShortText(title)
                            .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.white_logo))
                            .setTapAction(appPendingIntent)
                            .build();
                break;
            case ComplicationData.TYPE_SMALL_IMAGE: // logo only
                complicationData = new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                        .setSmallImage(Icon.createWithResource(getApplicationContext(), defaultLogoDrawable))
                        .setTapAction(appPendingIntent)
                        .build();
                break;
            default:
                if (Log.isLoggable("Informer/Face", Log.WARN)) {
                    Log.w("Informer/Face", "Unexpected complication type " + dataType);
                }
                // A null here routes to noUpdateRequired below instead of sending data.
                complicationData = null;
        }

        // The complication manager always gets exactly one reply per request, either the data or
        // noUpdateRequired.
        if (complicationData != null) {
            complicationManager.updateComplicationData(complicationId, complicationData);
        } else {
            complicationManager.noUpdateRequired(complicationId);
        }
    }

}

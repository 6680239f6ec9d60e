/*
 * Maps a messaging app's display name to a color resource. The list adapter uses it to tint the
 * sender name in the dark theme. A name that matches no case, such as "Signal" or "whatsapp" in
 * lower case, gets the orange color.
 */
package com.dranodex.informer.wear;

import android.content.Context;

public class ColorUtils {
    public static int getColorByApp(Context context, String appName) {
        // Orange is loaded first so that any appName left to the default branch keeps it. Matching
        // is exact and case-sensitive.
        int color = context.getResources().getColor(R.color.orange_color);

        // A switch on a String calls appName.hashCode(), so a null appName throws
        // NullPointerException instead of reaching the default branch.
        switch(appName) {
            case "WhatsApp":
                color = context.getResources().getColor(R.color.WhatsApp);
                break;
            case "Facebook Messenger":
                color = context.getResources().getColor(R.color.FBMessenger);
                break;
            case "Instagram":
                color = context.getResources().getColor(R.color.Instagram);
                break;
            case "Telegram":
                color = context.getResources().getColor(R.color.Telegram);
                break;
            case "Viber":
                color = context.getResources().getColor(R.color.Viber);
                break;
            case "Textra":
                color = context.getResources().getColor(R.color.Textra);
                break;
            case "Hangouts":
                color = context.getResources().getColor(R.color.Hangouts);
                break;
            case "Gmail":
                color = context.getResources().getColor(R.color.Gmail);
                break;
            case "Twitter":
                color = context.getResources().getColor(R.color.Twitter);
                break;
            default:
                break;
        }

        return color;
    }
}

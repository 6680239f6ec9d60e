/*
 * Calls two static helpers directly, with no activity involved: ReplyAssistant.getReplies, which
 * maps a message and a tone name to a list of suggested replies, and ColorUtils.getColorByApp,
 * which maps an app name to a colour resource.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Rules the watch's cards rest on: suggested replies and app colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchRulesTest {

    @Test
    public void replyAssistantSuggestsByPatternAndTone() {
        // In the GENTLE tone this question yields exactly three replies, in this order.
        assertEquals(Arrays.asList("At home", "Office", "On my way"), ReplyAssistant.getReplies("Where are you?", "GENTLE"));
        // without the question mark the question is not recognised
        assertTrue(ReplyAssistant.getReplies("Where are you", "GENTLE").isEmpty());
        // a line break stops every pattern
        assertTrue(ReplyAssistant.getReplies("Where are\nyou?", "GENTLE").isEmpty());
        // A null message and tone give an empty list rather than an exception.
        assertTrue(ReplyAssistant.getReplies(null, null).isEmpty());
        assertEquals("Нормально. Как у тебя?", ReplyAssistant.getReplies("Как дела?", "GENTLE").get(0));
        // The same question in the NASTY tone gives a different first reply, so the tone selects
        // the set.
        assertEquals("Сыт, пьян и нос в табаке.", ReplyAssistant.getReplies("Как дела?", "NASTY").get(0));
    }

    @Test
    public void colorUtilsGivesKnownAppsTheirColourAndOthersOrange() {
        Context context = WatchDataLayer.context();
        assertEquals(context.getResources().getColor(R.color.WhatsApp), ColorUtils.getColorByApp(context, "WhatsApp"));
        assertEquals(context.getResources().getColor(R.color.Gmail), ColorUtils.getColorByApp(context, "Gmail"));
        // The lookup is case-sensitive: the lower-case name matches no colour and falls back to
        // orange_color.
        assertEquals(context.getResources().getColor(R.color.orange_color), ColorUtils.getColorByApp(context, "whatsapp"));
    }
}

/*
 * Checks the watch complication data source against InformerApp.elements. A long-text request
 * shows the first card's sender and text, with a tap action that opens MessageCardActivity at
 * position 0. A short-text request shows the card count, and an empty list gives blank text.
 * Results are captured in a directly constructed ComplicationManager, while WatchDataLayer
 * supplies the context and the card builder.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

/** The complication shows the newest message, the count, or the logo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchComplicationTest {
    private final Context context = WatchDataLayer.context();
    private CustomComplicationDataSourceService service;
    private final ComplicationManager manager = new ComplicationManager();

    @Before
    public void setUp() {
        // Creating and closing a WatchDataLayer before each test is expected to leave
        // InformerApp.elements empty, which the empty-list case below relies on.
        new WatchDataLayer().close();
        service = Robolectric.setupService(CustomComplicationDataSourceService.class);
    }

    private static String text(android.support.wearable.complications.ComplicationText text) {
        // getText takes a Context and a time; null and 0 are passed since these tests only read
        // the plain text.
        return text.getText(null, 0).toString();
    }

    @Test
    public void longTextShowsTheNewestMessageAndOpensItsCard() {
        // The card added first, with id 2, sits at index 0 and is what the long text shows; the
        // tap intent carries that index as position.
        InformerApp.elements.add(WatchDataLayer.card(2, "WhatsApp", "Bob", "Newest"));
        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Ann", "Older"));
        service.onComplicationUpdate(7, ComplicationData.TYPE_LONG_TEXT, manager);

        ComplicationData data = manager.getComplicationData(7);
        assertEquals("Bob", text(data.getLongTitle()));
        assertEquals("Newest", text(data.getLongText()));
        ShadowPendingIntent tap = org.robolectric.Shadows.shadowOf(data.getTapAction());
        assertEquals(MessageCardActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertEquals(0, tap.getSavedIntent().getIntExtra("position", -1));
    }

    @Test
    public void shortTextCountsTheMessagesAndOtherTypesNeedNoUpdate() {
        // With no cards the long text is empty rather than missing.
        service.onComplicationUpdate(1, ComplicationData.TYPE_LONG_TEXT, manager);
        assertEquals("", text(manager.getComplicationData(1).getLongText()));

        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Bob", "Hi"));
        service.onComplicationUpdate(2, ComplicationData.TYPE_SHORT_TEXT, manager);
        // One card gives the count "1".
        assertEquals("1", text(manager.getComplicationData(2).getShortText()));

        // A type the service does not handle leaves no data for that id.
        service.onComplicationUpdate(3, 99, manager);
        assertNull(manager.getComplicationData(3));
    }
}

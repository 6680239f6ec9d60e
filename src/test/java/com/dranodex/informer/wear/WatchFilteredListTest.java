/*
 * Checks FilteredListActivity against three hand-built cards: two from Bob (timestamps 3 and 1)
 * and one from Ann. setUp fills elements newest first and a groupedElements list holding each
 * sender's first card, as the main list would. open builds the activity with the tapped row's
 * position and idles the looper so any started activity is queued. The tests then read the rows,
 * the next started activity and groupedElements, which the activity replaces with the chosen
 * sender's cards.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** FilteredListActivity lists the cards of the sender tapped on the main list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchFilteredListTest {
    private WatchDataLayer dataLayer;
    private ActivityController<FilteredListActivity> controller;

    @Before
    public void setUp() {
        dataLayer = new WatchDataLayer();
        // Index 0 is Bob's "Third", index 1 Ann's "Second", index 2 Bob's "First".
        InformerApp.elements.add(WatchDataLayer.card(3, "WhatsApp", "Bob", "Third"));
        InformerApp.elements.add(WatchDataLayer.card(2, "Telegram", "Ann", "Second"));
        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Bob", "First"));
        // the main list's grouping: one card per sender
        InformerApp.groupedElements.add(InformerApp.elements.get(0));
        // Position 0 is Bob's row and position 1 Ann's; open passes these positions.
        InformerApp.groupedElements.add(InformerApp.elements.get(1));
    }

    @After
    public void tearDown() {
        // The closed-list test has already destroyed its activity, so only one still alive is
        // taken through pause, stop and destroy.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        dataLayer.close();
    }

    private FilteredListActivity open(int position) {
        controller = Robolectric.buildActivity(FilteredListActivity.class,
                new Intent(WatchDataLayer.context(), FilteredListActivity.class).putExtra("position", position)).setup();
        // setup has run onCreate through onResume; idling flushes the work they posted, including
        // an activity start.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void listsTheSendersCardsAndATapOpensOne() {
        FilteredListActivity activity = open(0);

        assertEquals("Bob", ((TextView) activity.findViewById(R.id.filter_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.wearable_list);
        // Bob has two cards, so position 0 lists two rows, "Third" then "First".
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("First", ((TextView) list.getChildAt(1).findViewById(R.id.subject)).getText().toString());

        list.getChildAt(1).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), card.getComponent().getClassName());
        // Position 1 indexes groupedElements, which now holds Bob's cards, so it names "First", as
        // the last assertion shows.
        assertEquals(1, card.getIntExtra("position", -1));
        assertTrue(card.getBooleanExtra("grouped", false));
        assertEquals("First", InformerApp.groupedElements.get(1).message);
    }

    @Test
    public void aSenderWithOneCardOpensItDirectly() {
        FilteredListActivity activity = open(1);

        // Ann has a single card, so the activity opens it at once and finishes instead of showing
        // a list.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), card.getComponent().getClassName());
        // groupedElements holds only Ann's card here, so the passed position must name "Second".
        assertEquals("Second", InformerApp.groupedElements.get(card.getIntExtra("position", -1)).message);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedListLeavesTheGroupingAloneWhenAMessageArrives() {
        open(0);
        // The activity is fully destroyed before the preference change below.
        controller.pause().stop().destroy();
        // the main list groups again, then a new message is stored
        InformerApp.groupedElements.clear();
        InformerApp.groupedElements.add(InformerApp.elements.get(0));
        InformerApp.groupedElements.add(InformerApp.elements.get(1));
        // WatchUpdateService stores each new message under last_message, as its test shows; this
        // write imitates that.
        PreferenceManager.getDefaultSharedPreferences(WatchDataLayer.context()).edit()
                .putString("last_message", "Fourth").commit();
        ShadowLooper.idleMainLooper();

        // Index 1 still holds Ann's card, so the destroyed activity did not replace the grouping
        // with Bob's cards.
        assertEquals("Ann", InformerApp.groupedElements.get(1).sender);
    }
}

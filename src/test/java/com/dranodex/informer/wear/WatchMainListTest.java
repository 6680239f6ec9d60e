/*
 * Drives InformerApp and MainActivity. The app's onCreate publishes an /inventory item and creates
 * the speech engine. MainActivity builds its list from InformerApp.elements, one row per sender
 * unless pref_grouping is false, and sends taps to FilteredListActivity or to MessageCardActivity.
 * start takes the activity through resume and idles the main looper so posted list updates and
 * started activities are in place before the assertions. With no cards, MainActivity adds a
 * welcome card.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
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

/** The watch starts (InformerApp) and MainActivity lists, empties and opens cards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InformerApp.class)
public class WatchMainListTest {
    private WatchDataLayer dataLayer;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Clears the shared statics so cards left by other tests do not show up.
        dataLayer = new WatchDataLayer();
    }

    @After
    public void tearDown() {
        // Tests that never call start leave controller null.
        if (controller != null) controller.pause().stop().destroy();
        dataLayer.close();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void appStartPublishesInventoryAndCreatesSpeech() {
        InformerApp app = (InformerApp) WatchDataLayer.context();
        // Robolectric created the application before the test; calling onCreate again runs startup
        // while this test's listener is registered, so the /inventory item is caught.
        app.onCreate();

        assertNotNull(InformerApp.tts);
        // Checks only the prefix of the inventory text, which starts with the app name and
        // version.
        assertTrue(dataLayer.sent.get("/inventory").getString("inventory").startsWith("Informer 1.0, Android"));
        assertTrue(dataLayer.sent.get("/inventory").getLong("timestamp") > 0);
    }

    @Test
    public void listsOneRowPerSenderAndTapOpensTheSendersCards() {
        InformerApp.elements.add(WatchDataLayer.card(3, "WhatsApp", "Bob", "Third"));
        InformerApp.elements.add(WatchDataLayer.card(2, "Telegram", "Ann", "Second"));
        // Bob's two cards collapse into row 0, so Ann's card is row 1.
        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Bob", "First"));
        MainActivity activity = start();

        RecyclerView list = activity.findViewById(R.id.wearable_list);
        // Three cards from two senders give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Telegram", ((TextView) row.findViewById(R.id.appname)).getText().toString());
        assertEquals("12:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        // The sender name takes the colour resource named after the row's app.
        assertEquals(activity.getResources().getColor(R.color.Telegram),
                ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilteredListActivity.class.getName(), next.getComponent().getClassName());
        // The position is the row index in the grouped list, 1 for Ann.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void withoutGroupingATapOpensTheCard() {
        PreferenceManager.getDefaultSharedPreferences(WatchDataLayer.context()).edit()
                .putBoolean("pref_grouping", false).commit();
        InformerApp.elements.add(WatchDataLayer.card(2, "WhatsApp", "Bob", "Second"));
        InformerApp.elements.add(WatchDataLayer.card(1, "WhatsApp", "Bob", "First"));
        MainActivity activity = start();

        RecyclerView list = activity.findViewById(R.id.wearable_list);
        // Without grouping, each of Bob's two cards gets its own row.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageCardActivity.class.getName(), next.getComponent().getClassName());
        // Here the position is the card's index in elements.
        assertEquals(1, next.getIntExtra("position", -1));
    }

    @Test
    public void firstRunShowsTheWelcomeCardThenClearAllShowsTheEmptyStateWithVersion() {
        MainActivity activity = start();
        // No cards were added, so MainActivity put a welcome card at index 0.
        assertEquals("Welcome", InformerApp.elements.get(0).sender);

        activity.findViewById(R.id.clear_all_button_id).performClick();
        // Clearing empties elements at once; the view update waits for the looper below.
        assertTrue(InformerApp.elements.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_new_messages_id).getVisibility());
        // isShown is false if the button or any parent is not visible.
        assertFalse(activity.findViewById(R.id.clear_all_button_id).isShown());
        assertEquals("Informer 1.0", ((TextView) activity.findViewById(R.id.version_id)).getText().toString());
    }
}

/*
 * Boots the phone app under Robolectric with MobileApp as the application and brings the launcher
 * activity through its lifecycle. It then drains the main looper and walks the window's view tree
 * to print every visible, non-empty text, headed by the activity title. The assertions fail if the
 * ongoing-notification preference is not on the first screen, or if the title differs from the one
 * an unsubscribed user sees.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the phone app as Android would (MobileApp, then the launcher BottomNaviPrefActivity) and
 * prints what its screen shows: `mvn -B test -Dtest=PhoneStartTest`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApp.class)
public class PhoneStartTest {

    @Test
    public void phoneAppStartsOnItsSettingsScreen() {
        BottomNaviPrefActivity activity = Robolectric.buildActivity(BottomNaviPrefActivity.class).setup().get();
        // setup() only runs the lifecycle callbacks, so work posted to the main looper during
        // startup, such as fragment transactions that fill the preference list, runs only once it
        // is idled; without this the list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        texts.add("[title] " + activity.getTitle());
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Phone screen:\n  " + String.join("\n  ", texts));
        assertTrue(texts.contains(activity.getString(R.string.pref_ongoing_notification_title)));
        // a user who isn't subscribed sees the plain name
        assertEquals("Informer 1.0", activity.getTitle().toString());
    }

    /**
     * Depth-first, pre-order walk in child-index order: a view that is not VISIBLE prunes its
     * whole subtree, and a view adds its own text before its children's.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so blank labels don't pad the printed screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Pins down, as plain JUnit tests with no Android runner, the key-matching rules of two support
 * caches. ConversationTimestamps is keyed by a package followed by a conversation name.
 * MatchingCharSequenceArray holds message lines that are matched against sender, group and text
 * forms.
 */
package com.dranodex.informer.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import informer.support.ConversationTimestamps;
import informer.support.MatchingCharSequenceArray;

/**
 * The lookup rules that the reply cache (MobileApp.replyCache) and the WhatsApp text-lines cache of
 * NotificationDispatcher rest on.
 */
public class PhoneSupportRulesTest {

    @Test
    public void replyCacheFindsGroupConversationsAndTheLastMatchingMessenger() {
        ConversationTimestamps storage = new ConversationTimestamps();
        storage.putTimestamp("com.whatsapp Rules Bob@Rules Team", 100L);
        storage.putTimestamp("com.android.mms Rules Ann", 200L);
        storage.putTimestamp("com.whatsapp Rules Ann", 300L);

        // A key in the sender@group form matches a stored entry for the same package and group
        // even when the sender differs, so the group's timestamp 100 comes back.
        assertTrue(storage.hasEntry("com.whatsapp Rules Eve@Rules Team"));
        assertEquals(100L, storage.getTimestamp("com.whatsapp Rules Eve@Rules Team"));
        // Two packages hold the same name; the test expects the package of the entry stored with
        // 200, not the later one stored with 300.
        assertEquals("com.android.mms Rules Ann", storage.findPackageFor("Rules Ann"));
        // An unknown name gives null from findPackageFor and 0 from getTimestamp rather than an
        // exception.
        assertNull(storage.findPackageFor("Rules Nobody"));
        assertEquals(0L, storage.getTimestamp("com.whatsapp Rules Nobody"));
    }

    @Test
    public void whatsAppLinesCacheMatchesSenderAndGroupForms() {
        MatchingCharSequenceArray lines = new MatchingCharSequenceArray();
        // An empty cache matches nothing, even before any values are set.
        assertFalse(lines.containsContact("Ann", "hi"));
        lines.setValues(new CharSequence[]{"Ann: hi", "Team @Bob:see you"});

        // A contact given as sender@group matches a plain 'sender: text' line for that sender and
        // text, even though the line carries no group.
        assertTrue(lines.containsContact("Ann@Team", "hi"));
        // containsEntry accepts the group-prefixed 'group:text' form for the stored line that also
        // carries an '@sender' part.
        assertTrue(lines.containsEntry("Team:see you"));
        // A sender matches only together with its own text: the second line's sender paired with
        // the first line's text is rejected.
        assertFalse(lines.containsContact("Bob", "hi"));
        // An array with the same lines in the same order counts as equal to the stored values.
        assertTrue(lines.valuesEqual(new CharSequence[]{"Ann: hi", "Team @Bob:see you"}));
    }
}

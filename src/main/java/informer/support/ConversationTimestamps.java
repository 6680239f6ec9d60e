/*
 * Remembers a timestamp per conversation key in one map that every instance shares, since the map
 * is static. Keys take the form "package sender@conversation". Each put also records the value
 * under the alias "package conversation", and both lookups fall back to that alias when the exact
 * key is absent. findPackageFor builds candidate keys from a fixed list of package names and
 * probes each one through hasEntry.
 */
package informer.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of timestamps of notifications
 */

public class ConversationTimestamps {

    /**
     * Static, so every instance reads and writes the same entries.
     */
    private static Map<String, Long> timestamps = new HashMap<>();

    public boolean hasEntry(String key) {
        if (timestamps.containsKey(key)) {
            return true;
        }

        // A key "package sender@conversation" is also looked up as "package conversation"
        if (key.contains("@")) {
            try {
                // The limit of 2 keeps any later '@' inside the conversation part; e.g.
                // "com.example s1@Team@Work" gives package "com.example" and conversation
                // "Team@Work".
                String[] parts = key.split("@", 2);
                if (parts.length == 2) {
                    String conversation = parts[1].trim(); // "Konversation"

                    // Only the first token before '@' is kept, so the sender is dropped from the
                    // alias.
                    String[] pack = parts[0].split(" ");
                    String packageName = pack[0]; // "com..."

                    if (timestamps.containsKey(packageName + " " + conversation)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Uses the same exact-then-alias lookup as hasEntry, so a sender key that was never stored
     * still gets the conversation's most recently stored time.
     */
    public long getTimestamp(String key) {
        if (timestamps.containsKey(key)) {
            return timestamps.get(key);
        }

        // A key "package sender@conversation" is also looked up as "package conversation"
        if (key.contains("@")) {
            try {
                String[] parts = key.split("@", 2);
                if (parts.length == 2) {
                    String conversation = parts[1].trim(); // "Konversation"

                    String[] pack = parts[0].split(" ");
                    String packageName = pack[0]; // "com..."

                    if (timestamps.containsKey(packageName + " " + conversation)) {
                        return timestamps.get(packageName + " " + conversation);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Zero means no entry under either key, so callers cannot tell a missing conversation from
        // a stored timestamp of 0.
        return 0;
    }


    /**
     * Probes "<package> " + key for each listed package and returns the full composite key, not
     * just the package name, or null when none matches. Every check runs and later matches
     * overwrite earlier ones, so the last matching package in the list wins.
     */
    public String findPackageFor(String key) {
        String packageFor = null;

        if (hasEntry("pl.gadugadu " + key)) {
            packageFor = "pl.gadugadu " + key;
        }
        if (hasEntry("ru.ok.android " + key)) {
            packageFor = "ru.ok.android " + key;
        }
        if (hasEntry("com.bsb.hike " + key)) {
            packageFor = "com.bsb.hike " + key;
        }
        if (hasEntry("com.kakao.talk " + key)) {
            packageFor = "com.kakao.talk " + key;
        }
        if (hasEntry("com.snapchat.android " + key)) {
            packageFor = "com.snapchat.android " + key;
        }
        if (hasEntry("com.vkontakte.android " + key)) {
            packageFor = "com.vkontakte.android " + key;
        }
        if (hasEntry("com.skype.raider " + key)) {
            packageFor = "com.skype.raider " + key;
        }
        if (hasEntry("com.google.android.talk " + key)) {
            packageFor = "com.google.android.talk " + key;
        }
        if ( hasEntry("com.viber.voip " + key)) {
            packageFor = "com.viber.voip " + key;
        }
        if ( hasEntry("com.facebook.orca " + key)) {
            packageFor = "com.facebook.orca " + key;
        }
        if ( hasEntry("kik.android " + key)) {
            packageFor = "kik.android " + key;
        }
        if ( hasEntry("org.telegram.messenger " + key)) {
            packageFor = "org.telegram.messenger " + key;
        }
        if ( hasEntry("com.whatsapp " + key)) {
            packageFor = "com.whatsapp " + key;
        }
        if ( hasEntry("com.jb.gosms " + key)) {
            packageFor = "com.jb.gosms " + key;
        }
        if ( hasEntry("com.p1.chompsms " + key)) {
            packageFor = "com.p1.chompsms " + key;
        }
        if ( hasEntry("com.calea.echo " + key)) {
            packageFor = "com.calea.echo " + key;
        }
        if ( hasEntry("ch.threema.app " + key)) {
            packageFor = "ch.threema.app " + key;
        }
        if ( hasEntry("com.textra " + key)) {
            packageFor = "com.textra " + key;
        }
        if ( hasEntry("com.htc.sense.mms " + key)) {
            packageFor = "com.htc.sense.mms " + key;
        }
        if ( hasEntry("com.asus.message " + key)) {
            packageFor = "com.asus.message " + key;
        }
        if ( hasEntry("com.lenovo.ideafriend " + key)) {
            packageFor = "com.lenovo.ideafriend " + key;
        }
        if ( hasEntry("com.sonyericsson.conversations " + key)) {
            packageFor = "com.sonyericsson.conversations " + key;
        }
        if ( hasEntry("com.android.mms " + key)) {
            packageFor = "com.android.mms " + key;
        }
        if ( hasEntry("com.google.android.apps.messaging " + key)) {
            packageFor = "com.google.android.apps.messaging " + key;
        }
        return packageFor;
    }

    /**
     * Writes the exact key first, then the alias, which keeps whichever sender was put last. E.g.
     * "com.example s1@Team" at 100, then "com.example s2@Team" at 200, leaves the alias at 200
     * while the s1 key stays at 100.
     */
    public void putTimestamp(String conversation, long timestamp) {
        timestamps.put(conversation, timestamp);

        // A key "package sender@conversation" is also stored as "package conversation"
        if (conversation.contains("@")) {
            try {
                String[] parts = conversation.split("@", 2);
                if (parts.length == 2) {
                    String conv = parts[1].trim(); // "Konversation"

                    String[] pack = parts[0].split(" ");
                    String packageName = pack[0]; // "com..."

                    // Any earlier alias value is replaced unconditionally, even when this
                    // timestamp is older than the stored one.
                    timestamps.put(packageName + " " + conv, timestamp);
                }
            } catch (Exception e) {
            }
        }
    }
}

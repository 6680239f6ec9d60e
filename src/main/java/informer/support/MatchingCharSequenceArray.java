/*
 * Adds membership checks to the array wrapper. Besides exact matches, they accept forms with the
 * part after an '@' dropped. containsContact first tries containsEntry and then tries "key: value"
 * forms.
 */
package informer.support;

public class MatchingCharSequenceArray extends CharSequenceArray {

    /**
     * Does this array contain an entry?
     * A value of the form "prefix@name:rest" also matches the entry "prefix:rest".
     *
     * @param entry String to find
     * @return true if entry is present
     */
    public boolean containsEntry(String entry) {
        if (values != null) {
            for (CharSequence value : values) {
                String name = value.toString();

                if (name.equals(entry)) {
                    return true;
                }

                if (name.contains("@")) {
                    try {
                        String[] parts = name.split("@", 2);
                        if (parts.length == 2) {
                            // E.g. stored "com.example s1@Team:hi" gives prefix "com.example s1"
                            // and message "hi", so it matches entry "com.example s1:hi"; only the
                            // first ':' after '@' splits, and the message is not trimmed.
                            String prefix = parts[0].trim();

                            String[] nameAndMessage = parts[1].split(":", 2);
                            if (nameAndMessage.length == 2) {
                                String message = nameAndMessage[1];

                                if (entry.equals(prefix + ":" + message)) {
                                    return true;
                                }
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Also false when no array has been set.
        return false;
    }

    public boolean containsContact(String key, String value) {
        if (containsEntry(value)) {
            return true;
        }

        if (values == null) {
            return false;
        }

        for (CharSequence storedValue : values) {
            String name = storedValue.toString();

            // Contact forms use ": " with a space, unlike the bare ':' alias in containsEntry.
            if (name.equals(key + ": " + value)) {
                return true;
            }

            // Also compare using only the part of the key before '@'
            if (key.contains("@")) {
                try {
                    String[] parts = key.split("@", 2);
                    if (parts.length == 2) {
                        // E.g. key "com.example s1@Team" with value "x" also matches stored
                        // "com.example s1: x".
                        String keyPrefix = parts[0].trim();

                        if (name.equals(keyPrefix + ": " + value)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

        return false;
    }

}

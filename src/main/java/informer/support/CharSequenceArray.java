/*
 * Wraps a replaceable array of character sequences, compares it element by element with another
 * array, and prints it one entry per line.
 */
package informer.support;

import java.util.Arrays;

public class CharSequenceArray {
    CharSequence[] values;

    public boolean valuesEqual(CharSequence[] entries) {
        // Returns false while no array is set, even when entries is also null.
        if (values != null ) {
            return Arrays.equals(values, entries);
        }
        return false;
    }

    public void setValues(CharSequence[] entries) {
        values = entries;
    }

    @Override
    public String toString() {
        String res = "";
        if (values != null) {
            int len = values.length;
            for (int i=0; i<len; i++) {
                res += "\n" + values[i];
            }
        }
        return res;
    }

}

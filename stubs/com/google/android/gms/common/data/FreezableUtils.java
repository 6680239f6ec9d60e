// Stand-in for Google Play services' FreezableUtils (Wear OS data layer): in-process events are
// already immutable, so freezing copies them into a list.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class FreezableUtils {
    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T item : iterable) frozen.add(item);
        return frozen;
    }
}

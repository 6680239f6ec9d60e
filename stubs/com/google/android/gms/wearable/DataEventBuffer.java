// Stand-in for Google Play services' Wear OS data layer (DataEventBuffer): in-process, holds the events of one delivery.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events = new ArrayList<>();

    DataEventBuffer(DataEvent... events) {
        Collections.addAll(this.events, events);
    }

    public int getCount() { return events.size(); }

    public DataEvent get(int index) { return events.get(index); }

    public void release() { events.clear(); }

    @Override
    public Iterator<DataEvent> iterator() { return events.iterator(); }
}

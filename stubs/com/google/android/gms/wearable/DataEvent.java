// Stand-in for Google Play services' Wear OS data layer (DataEvent): in-process, one put delivered to listeners.
package com.google.android.gms.wearable;

public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}

// Stand-in for Google Play services' Wear OS data layer (PutDataRequest): in-process, a snapshot of a PutDataMapRequest.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap = new DataMap();

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap.putAll(dataMap);
    }

    public PutDataRequest setUrgent() {
        return this; // in-process delivery is always immediate
    }
}

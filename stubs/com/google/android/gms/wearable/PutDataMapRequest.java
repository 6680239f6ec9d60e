// Stand-in for Google Play services' Wear OS data layer (PutDataMapRequest): in-process, a path and a DataMap to put.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) { this.path = path; }

    /**
     * No path check here; Play services rejects paths not starting with a slash.
     */
    public static PutDataMapRequest create(String path) { return new PutDataMapRequest(path); }

    public static PutDataMapRequest createFromDataMapItem(DataMapItem source) {
        PutDataMapRequest request = new PutDataMapRequest(source.getUri().getPath());
        request.dataMap.putAll(source.getDataMap());
        return request;
    }

    public DataMap getDataMap() { return dataMap; }

    public PutDataMapRequest setUrgent() {
        return this; // in-process delivery is always immediate
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap);
    }
}

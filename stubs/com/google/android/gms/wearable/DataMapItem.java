// Stand-in for Google Play services' Wear OS data layer (DataMapItem): in-process, the DataMap of a stored item.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private DataMapItem(DataClient.Item item) {
        uri = item.uri;
        dataMap.putAll(item.dataMap);
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        // Only DataClient's own items convert here; others fail the cast.
        return new DataMapItem((DataClient.Item) dataItem);
    }

    public Uri getUri() { return uri; }

    public DataMap getDataMap() { return dataMap; }
}

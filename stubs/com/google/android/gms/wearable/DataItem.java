// Stand-in for Google Play services' Wear OS data layer (DataItem): in-process, an item put through DataClient.
package com.google.android.gms.wearable;

import android.net.Uri;

public interface DataItem {
    Uri getUri();
}

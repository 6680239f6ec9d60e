// Stand-in for Google Play services' Wear OS data layer (Node): in-process, the single local node phone and watch share.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}

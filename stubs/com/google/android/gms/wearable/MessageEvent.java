// Stand-in for Google Play services' Wear OS data layer (MessageEvent): in-process; nothing in the app sends messages.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();
}

// Stand-in for Google Play services' Wear OS data layer (WearableListenerService): in-process, a created service receives every put
// through DataClient until it is destroyed.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        DataClient.attach(this);
        DataClient.services.add(this);
    }

    @Override
    public void onDestroy() {
        DataClient.services.remove(this);
        super.onDestroy();
    }

    /**
     * Always null, whereas the library's service returns a binder for Play services' bind intent.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerDisconnected(Node node) {
    }
}

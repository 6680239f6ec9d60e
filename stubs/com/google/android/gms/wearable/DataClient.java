// Stand-in for Google Play services' Wear OS data layer (DataClient): in-process, one static store of items by path; a put is delivered as a
// TYPE_CHANGED event to every added listener (on the main looper) and every created WearableListenerService.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataClient {
    static final Map<String, DataItem> items = Collections.synchronizedMap(new LinkedHashMap<String, DataItem>());
    static final List<OnDataChangedListener> listeners = new CopyOnWriteArrayList<>();
    static final List<WearableListenerService> services = new CopyOnWriteArrayList<>();

    public interface OnDataChangedListener extends DataApi.DataListener {
    }

    public static class GetFdForAssetResponse {
        private final byte[] data;

        GetFdForAssetResponse(byte[] data) { this.data = data; }

        public InputStream getInputStream() { return new ByteArrayInputStream(data); }
    }

    private static Context application;

    DataClient() {
    }

    // A new Application object means a new process (as in each Robolectric test): start an empty layer.
    static synchronized void attach(Context context) {
        Context app = context.getApplicationContext();
        if (app == application) return;
        application = app;
        items.clear();
        listeners.clear();
        services.clear();
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(put(request));
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset.data));
    }

    static DataItem put(PutDataRequest request) {
        final Item item = new Item(Uri.parse("wear://" + CapabilityClient.LOCAL_NODE.getId() + request.path), request.dataMap);
        // Every put becomes a TYPE_CHANGED event here, even with unchanged data; Play services
        // sends no event when an item's data is unchanged.
        items.put(request.path, item);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (OnDataChangedListener listener : listeners) listener.onDataChanged(new DataEventBuffer(item));
            }
        };
        // On the main thread, listeners run before the put returns; Play services always delivers
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) delivery.run();
        else new Handler(Looper.getMainLooper()).post(delivery);
        // Services get their events off the main thread, as from Play services; the put waits for them.
        final RuntimeException[] failure = new RuntimeException[1];
        Thread serviceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (WearableListenerService service : services) service.onDataChanged(new DataEventBuffer(item));
                } catch (RuntimeException e) {
                    failure[0] = e;
                }
            }
        }, "WearableListenerService");
        serviceThread.start();
        try {
            serviceThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A service's exception is rethrown to the putter here and skips the later services; Play
        // services never hands a listener's failure back.
        if (failure[0] != null) throw failure[0];
        return item;
    }

    static class Item implements DataItem, DataEvent {
        final Uri uri;
        final DataMap dataMap;

        Item(Uri uri, DataMap dataMap) { this.uri = uri; this.dataMap = dataMap; }

        @Override public Uri getUri() { return uri; }
        @Override public int getType() { return TYPE_CHANGED; }
        @Override public DataItem getDataItem() { return this; }
        @Override public String toString() { return "DataItem{uri=" + uri + ", dataMap=" + dataMap + "}"; }
    }
}

// Stand-in for Google Play services' Wear OS data layer (Wearable entry point): in-process, phone and watch share one data layer.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class Wearable {
    public static final Api<Object> API = new Api<>();

    public static final DataApi DataApi = new DataApi() {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final DataItem item = DataClient.put(request);
            final DataItemResult result = new DataItemResult() {
                @Override public DataItem getDataItem() { return item; }
                // Always success, unlike the real data layer, where a put can fail.
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
            };
            return new PendingResult<DataItemResult>() {
                @Override public DataItemResult await() { return result; }
                // The timeout is ignored, since the result already exists.
                @Override public DataItemResult await(long time, TimeUnit unit) { return result; }
                // Calls the callback at once on the calling thread, whereas Play services delivers
                // it later through a handler.
                @Override public void setResultCallback(ResultCallback<? super DataItemResult> callback) { callback.onResult(result); }
            };
        }
    };

    public static DataClient getDataClient(Context context) {
        DataClient.attach(context);
        return new DataClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(context);
    }
}

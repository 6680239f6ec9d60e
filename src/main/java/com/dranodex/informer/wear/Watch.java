/*
 * Sends event data to a connected wearable through the Google Play services Wearable Data API. The
 * constructor builds one static GoogleApiClient that every instance shares, disconnecting any
 * earlier one, and starts connecting it. inform passes a Bundle to sendData. sendData works on a
 * new thread: it waits up to TIMEOUT_S for the connection, copies five fields into a data map at
 * one fixed path, and puts it as a data item, logging the result.
 */
package com.dranodex.informer.wear;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class Watch extends EventChannel implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String LOGTAG = "Informer/EventChannel";
    /**
     * Every send writes to this single path, so each new data item takes the place of the one
     * written before it.
     */
    private static final String PATH_DATA = "/test-data";
    private static final long TIMEOUT_S = 30;

    private boolean mDebug; //debug flag
    /**
     * Static, so the client built by the most recently created Watch is the one that every send
     * from any instance uses.
     */
    private static GoogleApiClient mGoogleApiClient;
    Context mContext;
    private String mScreenName;

    public Watch(final Context context) {
        mContext = context;
        // The client this one replaces is disconnected, so it doesn't keep the old context.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() returns at once, so the first sends can run before the connection is up;
        // sendData covers that case with blockingConnect.
        mGoogleApiClient.connect();
    }

    private static void sendData(final Bundle dataPacket) {
        // off the main-UI thread for asynchronous request
        new Thread(new Runnable() {
            public void run() {
                /* BLOCKING call for GoogleApiClient connection */
                if (!mGoogleApiClient.isConnected()) {
                    // blockingConnect may not be called on the main thread, which is why this runs
                    // on its own thread and can wait up to 30 seconds.
                    mGoogleApiClient.blockingConnect(TIMEOUT_S, TimeUnit.SECONDS);
                }
                // Checked again after the wait: if the client is still not connected, the packet
                // is logged and dropped, with no retry.
                if (!mGoogleApiClient.isConnected()) {
                    Log.e(LOGTAG, "Failed to connect to mGoogleApiClient within " + TIMEOUT_S + " seconds");
                } else if (mGoogleApiClient.isConnected()) {
                    PutDataMapRequest putDataMapReq = PutDataMapRequest.create(PATH_DATA);
                    putDataMapReq.getDataMap().putString("appname", dataPacket.getString("appname"));
                    putDataMapReq.getDataMap().putString("time", dataPacket.getString("time"));
                    putDataMapReq.getDataMap().putString("sender", dataPacket.getString("sender"));
                    putDataMapReq.getDataMap().putString("message", dataPacket.getString("message"));
                    putDataMapReq.getDataMap().putByteArray("icon", dataPacket.getByteArray("icon"));
                    PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                    // putDataItem returns at once; the callback below only logs the status and
                    // does not resend.
                    PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq);
                    pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(final DataApi.DataItemResult result) {
                            Log.d(LOGTAG, "APPLICATION Result has come: " + result.getStatus().toString());
                        }
                    });
                } else {
                    Log.e(LOGTAG, "No Google API Client connection");
                }
            }
        }).start();
    }


    @Override
    public void inform(final Bundle dataPacket) {
    // Each call starts a new thread, so several sends can be waiting on the connection at the same
    // time.
    sendData(dataPacket);
    }

    @Override
    public void remove(final Bundle dataPacket) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}

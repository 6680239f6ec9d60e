/*
 * Lets the user speak a song title on the watch and sends it over the Wearable data layer.
 * onCreate starts connecting a GoogleApiClient and at once opens the system speech recognizer.
 * When recognition returns OK, onActivityResult hands the top result to sendData and then finishes
 * the activity whatever the outcome. sendData runs on a worker thread: it waits for the client to
 * connect and then writes an urgent data item at "/music". A success animation with the title is
 * shown only after the put succeeds. The client is held in a static field, so every new instance
 * replaces the one the worker thread reads.
 */
package com.dranodex.informer.wear;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicActivity extends WearableActivity
                       implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Static and reassigned in each onCreate, so a send thread still running from an earlier
     * instance will read the newest client.
     */
    static private GoogleApiClient mGoogleApiClient;

    private static final String LOGTAG = "Informer/Music";
    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Matched in onActivityResult so that only the recognizer's own result is handled.
     */
    private static final int SPEECH_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        InformerApp.log(LOGTAG, "onCreate");

        mContext = getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // connect() is asynchronous, so the client may not be connected yet when a result arrives;
        // sendData covers that case with a blocking connect.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        mGoogleApiClient.connect();

        InformerApp.log(LOGTAG, "Calling voice recognizer");

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // The recognizer opens as soon as the activity is created, with no tap needed; its answer
        // comes back through onActivityResult.
        startActivityForResult(intent, SPEECH_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled recognition or a different request code falls to the else branch, and
        // nothing is sent.
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {

            // The recognizer orders matches by confidence, so element 0 is the best guess; the
            // code assumes the list is non-empty.
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            InformerApp.log(LOGTAG, "Sending the song title: " + spokenText);
            sendData(spokenText);
        }
        else {
            InformerApp.log(LOGTAG, "Bad recognition result code: " + resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // The activity lives for a single recognition only; the send thread started by sendData
        // keeps running after finish().
        finish();
    }

    @Override
    public void onConnected(Bundle bundle) {
        InformerApp.log(LOGTAG, "Connected to Google Api Service");
    }

    @Override
    public void onConnectionSuspended(int i) {
        InformerApp.log(LOGTAG, "onConnectionSuspended: " + i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InformerApp.log(LOGTAG, "onResume. mGoogleApiClient.connect()..");
        // Runs on every return to the foreground, including right after onCreate, so the client is
        // asked to connect again after a suspension.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        InformerApp.log(LOGTAG, "onStop removing listeners, disconnecting..");

        super.onStop();
    }

    private void sendData(final String spokenText) {

        // A worker thread is used because blockingConnect may not be called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mGoogleApiClient.isConnected()) {
                    // Waits for at most 10 seconds; the result is then checked with isConnected
                    // again rather than with the returned status.
                    mGoogleApiClient.blockingConnect(10, TimeUnit.SECONDS);
                }
                if (!mGoogleApiClient.isConnected()) {
                    InformerApp.log(LOGTAG, "Failed to connect to mGoogleApiClient within 10 seconds");
                } else {

                    if (mGoogleApiClient.isConnected()) {
                        // setUrgent asks the data layer to sync right away instead of batching the
                        // item.
                        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/music").setUrgent();

                        dataMapRequest.getDataMap().putString("title", spokenText);
                        // The timestamp makes each item different, so saying the same title twice
                        // still produces a changed data item.
                        dataMapRequest.getDataMap().putLong("timestamp", System.currentTimeMillis());

                        PutDataRequest request = dataMapRequest.asPutDataRequest();
                        // The result callback arrives asynchronously, after this thread has
                        // already returned.
                        Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        InformerApp.log(LOGTAG, "DataApi onResult: " + dataItemResult.getStatus().toString());

                                        // The confirmation shows only when the put succeeded.
                                        if (dataItemResult.getStatus().isSuccess()) {
                                            showConfirmation(spokenText);
                                        }
                                    }
                                });

                    } else {
                        mGoogleApiClient.reconnect();
                    }
                }
            }
        }).start();
    }

    void showConfirmation(String message) {
        // Only start the animation if the API level is correct
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Display a confirmation with an animation and short text
            Intent i = new Intent(getApplicationContext(), ConfirmationActivity.class);
            // Below API 24 nothing is shown, but the data item has still been sent.
            i.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
            i.putExtra(ConfirmationActivity.EXTRA_MESSAGE, message);
            startActivity(i);
        }
    }
}

/*
 * Sends queued audio files to the watch one at a time and waits for a receipt before sending the
 * next. Each upload reads the first URI in MobileApp.pendingUris into an asset on the
 * /upload_audio data item and stores that file's key in audioKey. The data listener registered in
 * onCreate matches /receipt items against that key, marks the head as uploaded, drops it and
 * starts the next upload. The activity finishes once the shared queue is empty, and onDestroy
 * unregisters the listener.
 */
package com.dranodex.informer.wear;

import adapter.AudioListAdapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Iterator;

import util.FileUtils;

public class MultipleAudioUploader extends Activity {

	Context       context;

	private RecyclerView     recyclerView;
	private AudioListAdapter adapter;

	/**
	 * Key of the file currently in flight. It stays empty until a first file has been read, so any
	 * receipt arriving before then is ignored.
	 */
	private String                     audioKey = "";
	private DataClient.OnDataChangedListener receiptListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobileApp.log("Informer/Uploader",  "onCreate");

		context       = getApplicationContext();

		setContentView(R.layout.uploader_layout);

		recyclerView = findViewById(R.id.recycler_view_id);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AudioListAdapter();
		recyclerView.setAdapter(adapter);

		// Starts the chain with the head of the queue; every later upload is triggered from a
		// matching receipt.
		uploadNextAudio();

		// A receipt for the current file moves the queue on to the next one
		receiptListener = new DataClient.OnDataChangedListener() {
			@Override
			public void onDataChanged(DataEventBuffer dataEvents) {
				// Copies the events out of the buffer before they are walked.
				Iterator<DataEvent> events = FreezableUtils.freezeIterable(dataEvents).iterator();

				while (events.hasNext()) {

					DataEvent event         = events.next();
					DataMap   dataMap       = PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(event.getDataItem())).getDataMap();
					String    receivedPath  = event.getDataItem().getUri().getPath();

					// Only changed /receipt items count; deletions and items on other paths fall
					// through without effect.
					if (event.getType() == DataEvent.TYPE_CHANGED && "/receipt".equals(receivedPath)) {
						String filename = dataMap.getString("filename");

						// A receipt matches when its filename contains the current key, so a
						// receipt for an older or different file leaves the queue where it is.
						if (!audioKey.isEmpty() && filename.contains(audioKey)) {
							MobileApp.log("Informer/Uploader", "onDataChanged PATH: " + receivedPath + " " + filename);

							if(MobileApp.pendingUris.size() > 0) {
								Uri uri = MobileApp.pendingUris.get(0);
								// The head is the file just sent, so it is marked with the current
								// key before it is removed.
								MobileApp.markUploaded(audioKey, uri);
								MobileApp.pendingUris.remove(0);
								recyclerView.setAdapter(new AudioListAdapter());
								uploadNextAudio();
							}
							else
								finish();

						}
						else
							MobileApp.log("Informer/Uploader", "Received receipt for a wrong filename: " + audioKey);
					}
				}

			}
		};
		Wearable.getDataClient(context).addListener(receiptListener);

	}

	@Override
	protected void onDestroy() {
		// Without this the listener would keep advancing the shared queue and calling finish after
		// the activity is gone.
		Wearable.getDataClient(context).removeListener(receiptListener);
		super.onDestroy();
	}

	private void uploadNextAudio() {

		if(MobileApp.pendingUris != null && MobileApp.pendingUris.size() > 0) {

			try{
				Uri    uri        = MobileApp.pendingUris.get(0);
				byte[] audioData  = FileUtils.readBytes(context, uri);

				// On a null read or an exception the head stays queued, audioKey keeps its earlier
				// value and no data item is sent.
				if(audioData != null) {
					String filename = MobileApp.getFileName(uri);
					audioKey = FileUtils.toAudioKey(filename);

					MobileApp.log("Informer/Uploader","Uploading " + filename);
					PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/upload_audio").setUrgent();
					putDataMapReq.getDataMap().putBoolean("instant", true);
					// The current time makes each put differ from the last, so the item counts as
					// changed even when the same file is sent twice.
					putDataMapReq.getDataMap().putLong("timestamp", System.currentTimeMillis());
					putDataMapReq.getDataMap().putString("appname", "Informer");
					putDataMapReq.getDataMap().putString("packagename", "com.dranodex.informer.wear");
					putDataMapReq.getDataMap().putString("time", "");
					putDataMapReq.getDataMap().putString("sender", "Informer");
					putDataMapReq.getDataMap().putString("message", audioKey);
					putDataMapReq.getDataMap().putBoolean("call", false);
					putDataMapReq.getDataMap().putInt("autoclose", -1);
					// the watch reads this card's subscription state as it does on /informer
					putDataMapReq.getDataMap().putBoolean("subscribed", PreferenceManager.getDefaultSharedPreferences(context).getBoolean("subscribed", false));

					// The file bytes travel as an asset attached to the item rather than inline in
					// the map.
					putDataMapReq.getDataMap().putAsset("audio", Asset.createFromBytes(audioData));
					putDataMapReq.getDataMap().putString("extension", "mp3");
					putDataMapReq.getDataMap().putBoolean("pref_play_audio", true);

					PutDataRequest   putDataReq = putDataMapReq.asPutDataRequest();

					putDataReq.setUrgent();

					// Success only means the item was stored by the data layer; the queue advances
					// only on the watch's receipt.
					Wearable.getDataClient(context).putDataItem(putDataReq).addOnSuccessListener(new OnSuccessListener<DataItem>(){
						@Override
						public void onSuccess(DataItem  taskResult)
						{
							Log.d("Informer/Uploader", "onSuccess /upload_audio");
						}
					});

				}
				else
					MobileApp.log("Informer/Uploader","audioData is NULL!");

			}
			catch(Exception e)
			{
				MobileApp.log("Informer/Uploader","Failed to send audio: " + e.toString());
			}

		}
		else {
			// A null or empty queue ends the activity, both at start and after the last receipt.
			MobileApp.log("Informer/Uploader", "All audio files have been successfully uploaded.");
			finish();
		}

	}


}

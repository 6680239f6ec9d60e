/*
 * Lists every stored message that has the same sender as a chosen entry, opens a single message
 * card when a row is tapped or when only one message matches, and sends replies from that card to
 * the phone as Data Layer items. onCreate picks the root element from the static
 * InformerApp.groupedElements using the "position" extra. populateList then refills that same
 * shared list from InformerApp.elements and hands it to the Adapter. onResume and onPause add and
 * remove the data and capability listeners, and data events or a "last_message" preference change
 * regroup the list. The clear button and title act as a header that hides when the user scrolls or
 * centres a later row.
 */
package com.dranodex.informer.wear;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.phone.PhoneDeviceType;
import android.support.wearable.view.ConfirmationOverlay;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class FilteredListActivity extends WearableActivity
        implements WearableListView.ClickListener, WearableListView.OnScrollListener,
        DataClient.OnDataChangedListener,
        CapabilityClient.OnCapabilityChangedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOGTAG = "Informer/FilteredList";
    // Name of capability listed in Phone app's wear.xml.
    // IMPORTANT NOTE: This should be named differently than your Wear app's capability.
    private static final String CAPABILITY_PHONE_APP = "verify_remote_informer_phone_app";
    // Store listing of the app, opened on the phone
    private static final String ANDROID_MARKET_APP_URI
            = "market://details?id=" + "com.dranodex.informer.wear";
    private static final String PATH_DATA = "/informer";
    /**
     * Path of the data item that onActivityResult writes for each reply.
     */
    private static final String REPLY_PATH = "/reply";
    private static final long TIMEOUT_S = 30;
    private WearableListView mListView;
    private ImageView mClearAllButton;
    private Adapter mAdapter;
    private View mNoNewMessagesView;
    /**
     * Index into groupedElements as the launching screen left it; it is read before populateList
     * refills that list.
     */
    private int mPosition;
    /**
     * Index of the row currently centred in the list. A value of 0 shows the header views, and the
     * stem key opens the card at this index.
     */
    private int mCentralPosition = 0;
    /**
     * Makes onScroll hide the header only once per activity instance, since nothing sets it back
     * to false.
     */
    private boolean mScrolled = false;
    /**
     * Set only from the "position" extra. Its sender is read in onCreate and populateList without
     * a null check, so the activity needs that extra.
     */
    private DataPacket mRootElement;
    private TextView mFilterTitle;
    private SharedPreferences mPreferences;

    /**
     * Handheld node that has the phone app installed, or null if none was found.
     */
    private Object mAndroidPhoneNodeWithApp;

    /**
     * The Handler is created while the activity is constructed, so results arrive on the main
     * thread. RESULT_OK is ignored, RESULT_FAILED shows a failure overlay, and any other code
     * throws IllegalStateException.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Receives result values from RemoteIntent's startRemoteActivity method.
                    switch (resultCode) {
                        case RemoteIntent.RESULT_OK:
                            break;

                        case RemoteIntent.RESULT_FAILED:
                            new ConfirmationOverlay()
                                    .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                                    .showOn(FilteredListActivity.this);
                            break;

                        default:
                            throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // extract only single root element from grouped elements for all
        if (extras != null) {
            if (extras.containsKey("position")) {
                mPosition = extras.getInt("position");
                Log.d(LOGTAG, "mPosition " + mPosition);

                // Read before populateList clears and refills groupedElements, so the index refers
                // to the grouping that was shown by the screen that launched this one.
                mRootElement = InformerApp.groupedElements.get(mPosition);
            }
        }

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Dark is used unless a stored preference says otherwise, so a fresh install gets the dark
        // layouts. setSkin and the Adapter both read this flag.
        InformerApp.dark = true;
        if (mPreferences.contains("pref_dark_theme_key")) {
            InformerApp.dark = mPreferences.getBoolean("pref_dark_theme_key", false);
        }

        // setSkin calls setContentView, so it must run before any findViewById below.
        setSkin();

        setAmbientEnabled();

        mListView = findViewById(R.id.wearable_list);

        mClearAllButton = findViewById(R.id.clear_all_button_id);
        mClearAllButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    // Removes every message of this sender from the shared element list, then
                    // closes the screen.
                    InformerApp.elements.removeAll(InformerApp.groupedElements);

                    finish();
                }
            }
        );

        mNoNewMessagesView = findViewById(R.id.no_new_messages_id);
        mNoNewMessagesView.setVisibility(View.GONE);

        mFilterTitle = findViewById(R.id.filter_title);
        mFilterTitle.setText(mRootElement.sender);

        // populateList may call finish when only one message matches, but onCreate still goes on
        // to attach the listeners below.
        populateList();

        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);
        // Unregistered in onDestroy rather than onPause, so preference changes regroup the list
        // even while a message card covers this screen.
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        mListView.setFocusable(true);
        mListView.requestFocus();
    }

    private void populateList() {
        // groupedElements is shared static state, so clearing it here also changes what earlier
        // readers of the list see.
        InformerApp.groupedElements.clear();

        for(int i = 0; i < InformerApp.elements.size(); i++) {
            final DataPacket current = InformerApp.elements.get(i);

            // Grouping compares only the sender string, so senders with the same name in different
            // apps end up in one list.
            if(current.sender.equals(mRootElement.sender)) {
                InformerApp.groupedElements.add(current);
            }
        }

        // With exactly one match, the list is skipped: card 0 opens and this activity finishes.
        // finish does not end the method, so the adapter is still set below.
        if(InformerApp.groupedElements.size() == 1) {
            showMessageCard(0);
            finish();
        }

        // The Adapter keeps a reference to the shared list rather than its own copy of the items.
        mAdapter = new Adapter(this, InformerApp.groupedElements);

        mListView.setAdapter(mAdapter);
    }

    /**
     * The round and square branches load the same layouts, so only InformerApp.dark decides
     * between the dark and light layout on every API level.
     */
    private void setSkin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getResources().getConfiguration().isScreenRound()) {
                if (InformerApp.dark) {
                    setContentView(R.layout.activity_main_dark);
                }
                else {
                    setContentView(R.layout.activity_main);
                }
            }
            else {
                if (InformerApp.dark) {
                    setContentView(R.layout.activity_main_dark);
                }
                else {
                    setContentView(R.layout.activity_main);
                }
            }
        }
        else {
            if (InformerApp.dark) {
                setContentView(R.layout.activity_main_dark);
            }
            else {
                setContentView(R.layout.activity_main);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(LOGTAG, "onResume");
        // Added here and removed in onPause, so data events are handled only while this screen is
        // in the foreground.
        Wearable.getDataClient(this).addListener(this);
        mAdapter.notifyDataSetChanged();

        // The capability client is used only on API 24 and above; older watches skip the phone-app
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Wearable.getCapabilityClient(this).addListener(this, CAPABILITY_PHONE_APP);

            // phoneApp is a process-wide flag that becomes true once a phone with the app is
            // found. Until then, every resume repeats the check.
            if(!InformerApp.phoneApp) {
                checkIfPhoneHasApp();
            }
        }

        // When no messages exist at all, the empty view appears only once the "last_appname"
        // preference exists, and the header is hidden with it.
        if (InformerApp.elements.isEmpty()) {
            if(!mPreferences.contains("last_appname")) {
                mNoNewMessagesView.setVisibility(View.GONE);
            }
            else {
                mNoNewMessagesView.setVisibility(View.VISIBLE);

                mClearAllButton.setVisibility(View.GONE);
                mFilterTitle.setVisibility(View.GONE);
            }
        }
        else {
            mNoNewMessagesView.setVisibility(View.GONE);

            // Restores header visibility from the last centred row, so returning from a card keeps
            // the header state that matches the list position.
            if(mCentralPosition == 0) {
                mClearAllButton.setVisibility(View.VISIBLE);
                mFilterTitle.setVisibility(View.VISIBLE);
            }
            else {
                mClearAllButton.setVisibility(View.GONE);
                mFilterTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InformerApp.log(LOGTAG, "onPause");
        Wearable.getDataClient(this).removeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Wearable.getCapabilityClient(this).removeListener(this, CAPABILITY_PHONE_APP);
        }
    }

    @Override
    protected void onStop() {
        InformerApp.log(LOGTAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate; a closed screen no longer regroups on new messages.
        mPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // freezeIterable copies the events, so they stay valid after the buffer is released when
        // this callback returns.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            DataItem item = event.getDataItem();
            DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.createFromDataMapItem(dataMapItem);
            String path = event.getDataItem().getUri().getPath();

            // A change on "/config" rebuilds the activity so the new theme applies. Any event that
            // is not a change, such as a deletion on any path, regroups the list. Changes on other
            // paths are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                if ("/config".equals(path)) {
                    setSkin();
                    recreate();
                }
            }
            else {
                populateList();
            }
        }
    }

    @Override
    public void onScroll(int i) {
        // Hides the header on the first scroll only; onCentralPositionChanged shows it again
        // whenever row 0 is centred.
        if(!mScrolled) {
            mClearAllButton.setVisibility(View.GONE);
            mFilterTitle.setVisibility(View.GONE);

            mScrolled = true;
        }
    }

    @Override
    public void onAbsoluteScrollChange(int i) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override
    public void onCentralPositionChanged(int position) {
        mCentralPosition = position;

        // The header shows only while the first row is centred. For example, centring row 2 hides
        // it, and returning to row 0 shows it again.
        if(position > 0) {
            mClearAllButton.setVisibility(View.GONE);
            mFilterTitle.setVisibility(View.GONE);
        }
        else {
            mClearAllButton.setVisibility(View.VISIBLE);
            mFilterTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "last_message" key triggers regrouping, so a new message written to preferences
        // refreshes the list while the activity exists.
        if(key.equals("last_message")) {
            populateList();
        }
    }

    /**
     * The extras carry the index into groupedElements together with the "invoked" and "grouped"
     * flags. Request code 1 returns any reply to onActivityResult.
     */
    private void showMessageCard(int position) {
        Intent intent = new Intent(this, MessageCardActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("invoked", true);
        bundle.putBoolean("grouped", true);

        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent is treated as a reply, whatever the request or result code. A
        // missing "timestamp" extra is sent as 0.
        if (data != null) {
            String reply = data.getStringExtra("reply");
            long timestamp = data.getLongExtra("timestamp", 0);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(REPLY_PATH);
            putDataMapRequest.getDataMap().putString("reply", reply);
            putDataMapRequest.getDataMap().putLong("timestamp", timestamp);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            // setUrgent asks the Data Layer to deliver the item right away instead of batching it.
            request.setUrgent();

            // Only success is logged; a failed put is not reported to the user.
            Task<DataItem> putTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);

            putTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
                @Override
                public void onSuccess(DataItem dataItem) {
                    InformerApp.log(LOGTAG, "onSuccess " + dataItem);
                }
            });
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);

        // Entering ambient mode closes the list instead of drawing an ambient version of it.
        finish();
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag set in onBindViewHolder is the adapter position, which is also the index into
        // groupedElements.
        showMessageCard((Integer) viewHolder.itemView.getTag());
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * Always posts with id 1, so each call replaces the previous notification. Tapping it opens a
     * web page through ACTION_VIEW.
     */
    public void sendNotification(String text) {
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example")),0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ilogo);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ilogo));

        mBuilder.setAutoCancel(false);
        mBuilder.setContentTitle("Informer.Wear");
        mBuilder.setContentText(text);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle());

        int mNotificationId = 1;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_STEM_1:
                // The stem key opens the centred card only for subscribers; others see a toast. It
                // returns true in both cases, so the key press is consumed.
                if(InformerApp.subscribed) {
                    showMessageCard(mCentralPosition);
                }
                else {
                    Toast toast = Toast.makeText(this, "Go PREMIUM to use hardware button to open and close cards", Toast.LENGTH_LONG);
                    toast.show();
                }

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    // Verify if phone has app by checking capabilities
    private void checkIfPhoneHasApp() {
        Log.d(LOGTAG, "checkIfPhoneHasApp()");
        // FILTER_ALL includes matching nodes that are not currently connected.
        Wearable.getCapabilityClient(this)
                .getCapability(
                        CAPABILITY_PHONE_APP, CapabilityClient.FILTER_ALL)
                .addOnCompleteListener(
                        new OnCompleteListener<CapabilityInfo>() {
                            @Override
                            public void onComplete(Task<CapabilityInfo> task) {

                                if (task.isSuccessful()) {
                                    CapabilityInfo capabilityInfo = task.getResult();
                                    // A null result means no node advertises the capability, which
                                    // leads to opening the store listing on the phone.
                                    mAndroidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());

                                    if (mAndroidPhoneNodeWithApp != null) {
                                        Log.d(LOGTAG, "Capability request succeeded.");
                                        InformerApp.phoneApp = true;
                                    } else {
                                        Log.d(LOGTAG, "Capability request failed.");
                                        openAppInStoreOnPhone();
                                    }

                                } else {
                                    // On a failed task, phoneApp stays false, so the next onResume
                                    // tries again.
                                    Log.d(LOGTAG, "Capability request failed to return any results.");
                                }
                            }
                        });
    }

    /**
     * A Set has no defined order, so the chosen node is whichever one iteration reaches last. An
     * empty set returns null.
     */
    private Node pickBestNodeId(Set<Node> nodes) {
        Log.d(LOGTAG, "pickBestNodeId(): " + nodes);
        Node bestNodeId = null;

        // Take the last node of the set
        for (Node node : nodes) {
            bestNodeId = node;
        }

        return bestNodeId;
    }

    /*
     * Detects the phone type; on Android it opens the app's store listing on the phone,
     * other types are only logged.
     */
    private void openAppInStoreOnPhone() {
        Log.d(LOGTAG, "openAppInStoreOnPhone()");
        // Only the Android case sends anything to the phone; iOS and unknown types are just
        // logged.
        switch (PhoneDeviceType.getPhoneDeviceType(getApplicationContext())) {
            case PhoneDeviceType.DEVICE_TYPE_ANDROID:
                Log.d(LOGTAG, "\tDEVICE_TYPE_ANDROID");
                // Create Remote Intent to open Market App listing on remote Android phone.
                Intent intentAndroid =
                        new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse(ANDROID_MARKET_APP_URI));

                // The outcome arrives in mResultReceiver, which shows a failure overlay only on
                // RESULT_FAILED.
                RemoteIntent.startRemoteActivity(
                        getApplicationContext(), intentAndroid, mResultReceiver);

                break;

            case PhoneDeviceType.DEVICE_TYPE_IOS:
                Log.d(LOGTAG, "\tDEVICE_TYPE_IOS");
                break;

            case PhoneDeviceType.DEVICE_TYPE_ERROR_UNKNOWN:
                Log.d(LOGTAG, "\tDEVICE_TYPE_ERROR_UNKNOWN");
                break;
        }
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // Only logs the change; mAndroidPhoneNodeWithApp and phoneApp are not updated here.
        Log.d(LOGTAG, "onCapabilityChanged " + capabilityInfo);
    }

    // The adapter for the WearableListView
    private static final class Adapter extends WearableListView.Adapter {
        /**
         * The same list object as InformerApp.groupedElements, so refilling that list changes
         * getItemCount. notifyDataSetChanged in onResume redraws the rows.
         */
        private ArrayList<DataPacket> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;

        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView appnameTextView, timeTextView;
            private TextView nameTextView, subjectTextView;
            private ImageView iconView;

            public ItemViewHolder(View itemView) {
                super(itemView);

                // find the text view within the custom item's layout
                appnameTextView = itemView.findViewById(R.id.appname);
                timeTextView = itemView.findViewById(R.id.time);
                nameTextView = itemView.findViewById(R.id.name);
                subjectTextView = itemView.findViewById(R.id.subject);
                iconView = itemView.findViewById(R.id.circle);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public Adapter(Context context, ArrayList<DataPacket> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDataset = dataset;
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen when a holder is created, so a theme change reaches rows only
            // after the views are recreated, which the "/config" recreate does.
            int layout = R.layout.list_item;

            if(InformerApp.dark) {
                layout = R.layout.list_item_dark;
            }

            // Inflate our custom layout list item
            return new ItemViewHolder(mInflater.inflate(layout, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            // retrieve the text view
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            TextView appnameView = itemHolder.appnameTextView;
            TextView timeView = itemHolder.timeTextView;
            TextView nameView = itemHolder.nameTextView;
            TextView subjectView = itemHolder.subjectTextView;
            ImageView iconView = itemHolder.iconView;

            // replace text contents
            appnameView.setText(mDataset.get(position).appName);

            timeView.setText(mDataset.get(position).time);

            nameView.setText(mDataset.get(position).sender);

            // Only the dark theme tints the sender name by app through ColorUtils; the light
            // layout keeps its own text color.
            if(InformerApp.dark) {
                nameView.setTextColor(ColorUtils.getColorByApp(mContext, mDataset.get(position).appName));
            }

            subjectView.setText(mDataset.get(position).message);

            if(mDataset.get(position).icon != null) {
                byte[] icon = mDataset.get(position).icon;

                // The bytes are decoded on the UI thread on every bind. decodeByteArray returns
                // null for data it cannot decode, which leaves the view empty.
                iconView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
            } else {
                // A recycled row would otherwise keep the previous message's icon.
                iconView.setImageDrawable(null);
            }

            // replace list item's metadata
            holder.itemView.setTag(position);
        }

        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}

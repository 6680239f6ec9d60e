/*
 * Shows the wearable's message cards from InformerApp.elements, grouped to the first card per
 * sender when pref_grouping is on, which is its default. onCreate picks the theme, adds a welcome
 * card on first run and binds the list; onResume registers the data and capability listeners,
 * refreshes the clear-all and empty views, regroups and cancels notifications, while onPause
 * removes the listeners. A tap or the stem key opens a detail activity for the card's position,
 * and a reply that comes back is written to the data layer. A /config data change reloads the
 * layout. On API 24+ it looks for a phone node with the companion capability and, if none is found
 * on an Android phone, opens the store listing there.
 */
package com.dranodex.informer.wear;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MainActivity extends WearableActivity implements WearableListView.ClickListener,
        WearableListView.OnScrollListener,
        DataClient.OnDataChangedListener,
        CapabilityClient.OnCapabilityChangedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOGTAG = "Informer/MainActivity";
    /**
     * Capability name both queried and listened for; any node advertising it counts as the phone
     * having the app.
     */
    private static final String CAPABILITY_PHONE_APP = "verify_remote_informer_phone_app";

    private static final String ANDROID_MARKET_APP_URI = "market://details?id=com.dranodex.informer.wear";
    /**
     * Same value as InformerApp.REPLY_PATH; onActivityResult writes replies under it.
     */
    private static final String REPLY_PATH = "/reply";
    private static final String PATH_DATA = "/informer";
    private static final long TIMEOUT_S = 30;

    // UI references
    private WearableListView mListView;
    private LinearLayout mNoNewMessagesView;
    /**
     * Set to the Node picked in checkIfPhoneHasApp, or null when no node has the capability; only
     * its null check is used.
     */
    private Object  mAndroidPhoneNodeWithApp;

    private Adapter mAdapter;
    private NotificationManager mNotificationManager;
    private SharedPreferences mPreferences;
    /**
     * Updated by onCentralPositionChanged; decides clear-all visibility, the scroll position
     * restored in onResume and the card opened by the stem key.
     */
    private int mCentralPosition = 0;
    private ImageView mClearAllButton;
    /**
     * Never reset, so onScroll hides the clear-all button only on the first scroll event of this
     * activity instance.
     */
    private boolean mScrolled = false;
    private View mFilterTitle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Dark is the default when the key was never stored; the false default below cannot apply
        // because the key is checked first.
        InformerApp.dark = true;
        if (mPreferences.contains(InformerApp.PREF_DARK_THEME_KEY)) {
            InformerApp.dark = mPreferences.getBoolean(InformerApp.PREF_DARK_THEME_KEY, false);
        }

        // Must run before any findViewById call, since it sets the content view those lookups
        // search.
        setSkin();

        // enables Always-on
        setAmbientEnabled();

        // The welcome card appears only when memory holds no elements and last_appname was never
        // stored; storing it below keeps later starts from adding it again.
        if ((InformerApp.elements.isEmpty()) && (!mPreferences.contains("last_appname"))){
            // the first run of the application or no elements for grouping to restore
            // so create empty Informer card

            // copypaste method for creating time string, not the best technique used here
            String time;
            // The card time follows the system setting, e.g. "14:05" in 24-hour mode or "02:05 PM"
            // otherwise.
            if (DateFormat.is24HourFormat(this)) {
                time = new SimpleDateFormat("HH:mm").format(new Date());
            } else {
                time = new SimpleDateFormat("hh:mm aa").format(new Date());
            }
            InformerApp.elements.add(new DataPacket(null, "", "Informer", time, "Welcome", getString(R.string.welcome_text)));

            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("last_appname", "Informer");
            editor.putString("last_time", time);
            editor.putString("last_sender", "Informer");
            editor.putString("last_message", getString(R.string.welcome_text));
            editor.apply();
        }

        mListView = findViewById(R.id.wearable_list);

        mClearAllButton = findViewById(R.id.clear_all_button_id);
        mClearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear all button
                InformerApp.elements.clear();
                // recreate reruns onCreate; with elements empty and last_appname already stored,
                // no welcome card is added and onResume shows the no-messages view.
                recreate();
            }
        });

        mNoNewMessagesView = findViewById(R.id.no_new_messages_id);

        // hides the "no new messages" view
        mNoNewMessagesView.setVisibility(View.GONE);

        // grouping of messages by chat\sender
        if (mPreferences.getBoolean("pref_grouping", true)) {
            // With grouping the adapter shows groupedElements, otherwise elements directly, so a
            // card position indexes whichever list is bound.
            groupMessagesByChat();
        } else {
            mAdapter = new Adapter(this, InformerApp.elements);
            mListView.setAdapter(mAdapter);
        }

        // attaches click listener object to WearableListView
        mListView.setClickListener(this);
        mListView.addOnScrollListener(this);

        // waiting for preference update
        mPreferences.registerOnSharedPreferenceChangeListener(this);

        mListView.setFocusable(true);
        mListView.requestFocus();

    }


    /**
     * Keeps the first element for each sender in elements order, e.g. senders A, B, A give two
     * cards: the first A and B. Senders are matched with equals, and null senders fall together
     * into one card. A new adapter is bound each time, which resets the list's scroll position.
     */
    private void groupMessagesByChat() {
        InformerApp.groupedElements.clear();
        ArrayList<String> senders = new ArrayList<>();
        for (int i = 0; i< InformerApp.elements.size(); i++) {
            DataPacket element = InformerApp.elements.get(i);
            String sender = element.sender;
            if (!senders.contains(sender)) {
                InformerApp.groupedElements.add(element);
                senders.add(sender);
            }
        }
        mAdapter = new Adapter(this, InformerApp.groupedElements);
        mListView.setAdapter(mAdapter);
    }


    /**
     * The layout depends only on InformerApp.dark; round and square screens, and API levels, use
     * the same pair of layouts.
     */
    private void setSkin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean round = getResources().getConfiguration().isScreenRound();
            if (round) {
                if (InformerApp.dark) {
                    setContentView(R.layout.activity_main_dark);
                } else {
                    setContentView(R.layout.activity_main);
                }
            } else {
                if (InformerApp.dark) {
                    setContentView(R.layout.activity_main_dark);
                } else {
                    setContentView(R.layout.activity_main);
                }
            }
        } else {
            if (InformerApp.dark) {
                setContentView(R.layout.activity_main_dark);
            } else {
                setContentView(R.layout.activity_main);
            }
        }
        // Looked up again on each call because setContentView replaces the whole view tree.
        mFilterTitle = findViewById(R.id.filter_title);
        mFilterTitle.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InformerApp.log(LOGTAG, "onResume");
        // Paired with removeListener in onPause, so data events reach this screen only while it is
        // in the foreground.
        Wearable.getDataClient(this).addListener(this);

        // mAdapter is always bound in onCreate, so it is non-null here.
        mAdapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // listens for capability changes
            Wearable.getCapabilityClient(this).addListener(this, CAPABILITY_PHONE_APP);
            // phoneApp is static and set only when a node is found, so after one success the check
            // is skipped for the rest of the process.
            if (!InformerApp.phoneApp) {
                checkIfPhoneHasApp();
            }
        }

        // checks all management buttons
        if (InformerApp.elements.isEmpty()) {
            // empty list
            if (mPreferences.contains("last_appname")) {
                // preferences already updated at least once
                mNoNewMessagesView.setVisibility(View.VISIBLE);
                mClearAllButton.setVisibility(View.GONE);
                TextView versionTextView = findViewById(R.id.version_id);
                try {
                    // Read again here so the no-messages view can show the version even if the
                    // lookup in InformerApp failed earlier.
                    InformerApp.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                versionTextView.setText("Informer " + InformerApp.versionName);
            } else {
                // first run
                mNoNewMessagesView.setVisibility(View.GONE);
            }

        } else {
            // non-empty list
            mNoNewMessagesView.setVisibility(View.GONE);
            // The clear-all button is shown only while the first card is central, matching
            // onCentralPositionChanged.
            if (mCentralPosition == 0) {
                mClearAllButton.setVisibility(View.VISIBLE);
            } else {
                mClearAllButton.setVisibility(View.GONE);
            }
        }

        if (mPreferences.getBoolean("pref_grouping", true)) {
            groupMessagesByChat();
            // Regrouping binds a new adapter, so the saved central position is scrolled back to
            // here.
            mListView.scrollToPosition(mCentralPosition);
        }

        // hides title
        mFilterTitle.setVisibility(View.GONE);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Opening the screen removes every notification posted by this app.
        mNotificationManager.cancelAll();

    }


    @Override
    protected void onPause() {
        super.onPause();
        InformerApp.log(LOGTAG, "onPause");
        Wearable.getDataClient(this).removeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // removes the capability listener
            Wearable.getCapabilityClient(this).removeListener(this, CAPABILITY_PHONE_APP);
        }
    }

    @Override
    protected void onStop() {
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
        // Freezing copies the events so they stay valid after the buffer is released when this
        // callback returns.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);

        for (DataEvent event : events) {
            PutDataMapRequest.createFromDataMapItem(DataMapItem.fromDataItem(event.getDataItem()));
            final String path = event.getDataItem().getUri().getPath();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // A changed /config item reloads the layout with the current theme and restarts
                // the activity so every view is rebuilt.
                if (InformerApp.CONFIG_CHANGE_PATH.equals(path)) {
                    setSkin();
                    recreate();
                }
            }
        }
    }


    @Override
    public void onScroll(int scroll) {
        // Hides the button once at the first scroll; later shows depend on
        // onCentralPositionChanged.
        if (!mScrolled) {
            mClearAllButton.setVisibility(View.GONE);
        }
        mScrolled = true;
    }

    @Override
    public void onAbsoluteScrollChange(int i) {

    }

    @Override
    public void onScrollStateChanged(int i) {

    }

    @Override         // Shows the clear-all button only while the first item is central.
    public void onCentralPositionChanged(int position) {
        mCentralPosition = position;
        if (position > 0) {
            mClearAllButton.setVisibility(View.GONE);
        } else {
            mClearAllButton.setVisibility(View.VISIBLE);
        }
        mFilterTitle.setVisibility(View.GONE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // update grouping on the list whenever new messages appears
        if (key.equals("last_message")) {
            if (mPreferences.getBoolean("pref_grouping", true)) {
                groupMessagesByChat();
            }
        }
    }


    /**
     * position is an index into the adapter's current list, grouped or not. The detail activity
     * gets it with invoked true and grouped false; nothing opens when elements is empty.
     */
    private void showFilteredList(int position) {
        // card clicked - open activity that shows all collected messages
        if (InformerApp.elements.size() > 0) {
            Intent intent;
            if (mPreferences.getBoolean("pref_grouping", true)) {
                intent = new Intent(this, FilteredListActivity.class);
            } else {
                intent = new Intent(this, MessageCardActivity.class);
            }

            // pass intent with position for filtered list
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            // set to invoked state by default
            bundle.putBoolean("invoked", true);
            bundle.putBoolean("grouped", false);
            intent.putExtras(bundle);
            // Request code 1; onActivityResult does not check the request or result code.
            startActivityForResult(intent, 1);
            overridePendingTransition( R.anim.right_in, R.anim.left_out );
        } else {
            // elements list is empty for some reason and card cannot be created
            Log.e(LOGTAG, "Trying to showFilteredList when InformerApp.elements.size = 0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finishes without result data sends nothing; otherwise the reply and its
        // timestamp, defaulting to 0, are written to the data layer.
        if (data == null ) { return; }
        String reply = data.getStringExtra("reply");
        long timestamp = data.getLongExtra("timestamp", 0);


        // Unlike the sends in InformerApp, this request is not marked urgent.
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(REPLY_PATH);

        putDataMapRequest.getDataMap().putString("reply", reply);
        putDataMapRequest.getDataMap().putLong("timestamp", timestamp);
        PutDataRequest request = putDataMapRequest.asPutDataRequest();
        Task<DataItem> dataItemTask = Wearable.getDataClient(getApplicationContext()).putDataItem(request);
        dataItemTask.addOnSuccessListener(
                new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem dataItem) {
                        InformerApp.log(LOGTAG, "onSuccess " + dataItem); // Uri
                    }
                });
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // Entering ambient mode closes the screen instead of drawing an ambient version of it.
        finish();
    }


    // Adapter that binds the message cards to the WearableListView.
    private static final class Adapter extends WearableListView.Adapter {
        private final Context mContext;
        private final LayoutInflater mInflater;

        // Reference to data items
        private ArrayList<DataPacket> mDataset;

        // Provide a suitable constructor (depending on the kind of dataset)
        public Adapter(Context context, ArrayList<DataPacket> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDataset = dataset;
        }

        // Create new views (invoked by the wrapping WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // inflate our custom layout list_item.xml
            int cardLayout = InformerApp.dark ? R.layout.list_item_dark : R.layout.list_item;
            return new ItemViewHolder(mInflater.inflate(cardLayout, null));
        }

        // Replace the contents of a view (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            TextView appnameTextView = holder.appnameTextView;
            TextView timeTextView = holder.timeTextView;
            TextView nameTextView = holder.nameTextView;
            TextView subjectTextView = holder.subjectTextView;
            ImageView iconView = holder.iconView;

            appnameTextView.setText(mDataset.get(position).appName);
            timeTextView.setText(mDataset.get(position).time);
            nameTextView.setText(mDataset.get(position).sender);
            if (InformerApp.dark) {
                // In dark mode the sender name is colored by the card's app name through
                // ColorUtils.
                nameTextView.setTextColor(ColorUtils.getColorByApp(mContext, mDataset.get(position).appName));
            }
            subjectTextView.setText(mDataset.get(position).message);

            if (mDataset.get(position).icon != null) {
                byte[] iconBytes = mDataset.get(position).icon;
                // The icon bytes are decoded on every bind; if they cannot be decoded the bitmap
                // is null and the view shows nothing.
                iconView.setImageBitmap(BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length));
            } else {
                // A recycled card would otherwise keep the previous card's icon.
                iconView.setImageDrawable(null);
            }

            // carries the position which is needed later
            holder.itemView.setTag(position);

        }

        // Return the size of your dataset (invoked by the wrapping WearableListView's layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }


        // Provide a reference to the type of views you're using
        public static class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView appnameTextView;
            private TextView timeTextView;
            private TextView nameTextView;
            private TextView subjectTextView;
            private ImageView iconView;


            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                appnameTextView = itemView.findViewById(R.id.appname);
                timeTextView = itemView.findViewById(R.id.time);
                nameTextView = itemView.findViewById(R.id.name);
                subjectTextView = itemView.findViewById(R.id.subject);
                // image, if needed
                iconView = itemView.findViewById(R.id.circle);
            }
        }
    }



    /**
     * Posts under fixed id 1, so each call replaces the previous notification of this kind.
     */
    public void sendNotification(String text) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ilogo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ilogo))
                        .setAutoCancel(false)
                        .setContentTitle("Informer")
                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle());
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The stem key opens the central card only when subscribed, otherwise it shows a
            // toast; true is returned either way, so the key is consumed.
            case KeyEvent.KEYCODE_STEM_1:
                if (InformerApp.subscribed) {
                    showFilteredList(mCentralPosition);
                } else {
                    Toast.makeText(this, "Go PREMIUM to use hardware button to open and close cards", Toast.LENGTH_LONG).show();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        InformerApp.log(LOGTAG, "onCapabilityChanged " + capabilityInfo);
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The tag is the adapter position set in onBindViewHolder.
        showFilteredList((Integer) viewHolder.itemView.getTag());
    }

    @Override
    public void onTopEmptyRegionClick() {

    }


    /**
     * Asynchronous: the result arrives in the listener below. FILTER_ALL includes nodes that are
     * not connected right now.
     */
    private void checkIfPhoneHasApp() {
        Log.d(LOGTAG, "checkIfPhoneHasApp()");

        CapabilityClient capabilityClient = Wearable.getCapabilityClient(this);

        // Initial request for devices with our capability, aka, our remote companion app.
        Task<CapabilityInfo> capabilityInfoTask = capabilityClient.getCapability(CAPABILITY_PHONE_APP, CapabilityClient.FILTER_ALL);

        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(Task<CapabilityInfo> task) {
                if (task.isSuccessful()) {
                    CapabilityInfo capabilityInfo = task.getResult();
                    // Any node from the set counts; pickBestNodeId returns null for an empty set.
                    mAndroidPhoneNodeWithApp = pickBestNodeId(capabilityInfo.getNodes());

                    if (mAndroidPhoneNodeWithApp != null) {
                        // The phone has the app!
                        Log.d(LOGTAG, "Capability request succeeded.");
                        InformerApp.phoneApp = true;
                    } else {
                        // The phone does not have the app!
                        Log.d(LOGTAG, "Capability request failed.");
                        // Offer the app in the store on the phone
                        openAppInStoreOnPhone();
                    }
                } else {
                    // Something went wrong with our attempt to realize if a phone is connected with our
                    // capability i.e the phone app...
                    Log.d(LOGTAG, "Capability request failed to return any results.");
                }
            }
        });
    }


    // Returns the last node of the set, or null if there is none.
    private Node pickBestNodeId(Set<Node> nodes) {
        Log.d(LOGTAG, "pickBestNodeId(): " + nodes);
        Node bestNodeId = null;
        for (Node node : nodes) {
            bestNodeId = node;
        }
        return bestNodeId;
    }



    private void openAppInStoreOnPhone() {
        Log.d(LOGTAG, "openAppInStoreOnPhone()");

        // Only an Android phone gets the store intent; iOS and unknown types are just logged.
        int result = PhoneDeviceType.getPhoneDeviceType(getApplicationContext());
        switch (result) {
            case PhoneDeviceType.DEVICE_TYPE_ANDROID:
                Log.d(LOGTAG, "\tDEVICE_TYPE_ANDROID");

                // Create Remote Intent to open Play Store listing of app on remote device.

                Intent intentAndroid =
                        new Intent(Intent.ACTION_VIEW)
                                .addCategory(Intent.CATEGORY_BROWSABLE)
                                .setData(Uri.parse(ANDROID_MARKET_APP_URI));

                // The outcome is reported asynchronously to mResultReceiver.
                RemoteIntent.startRemoteActivity(
                        getApplicationContext(),
                        intentAndroid,
                        mResultReceiver);

                break;

            case PhoneDeviceType.DEVICE_TYPE_IOS:
                Log.d(LOGTAG, "\tDEVICE_TYPE_IOS");
                break;

            case PhoneDeviceType.DEVICE_TYPE_ERROR_UNKNOWN:
                Log.d(LOGTAG, "\tDEVICE_TYPE_ERROR_UNKNOWN");
                break;
        }
    }

    /**
     * Result of the remote Play Store intent; shows a failure confirmation if it failed.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(
                        int resultCode, Bundle resultData) {
                    switch (resultCode) {
                        case RemoteIntent.RESULT_OK:
                            break;
                        case RemoteIntent.RESULT_FAILED:
                            ConfirmationOverlay confirmationOverlay =
                                    new ConfirmationOverlay()
                                            .setType(ConfirmationOverlay.FAILURE_ANIMATION);
                            confirmationOverlay.showOn(MainActivity.this);
                            break;
                        default:
                            // Any code other than RESULT_OK or RESULT_FAILED throws here.
                            throw new IllegalStateException("Unexpected result " + resultCode);
                    }
                }
            };


}

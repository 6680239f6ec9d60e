/*
 * Lists the names in MobileApp.phoneRingtones as radio buttons and lets the user pick a
 * notification sound. Each change of the checked button immediately sends the name to the watch as
 * an urgent data item on /sound, so the user can hear it before saving. Save passes the name to
 * the SoundSelectionListener, and Cancel closes without calling it. onSaveInstanceState keeps the
 * pick across recreation, and a dialog rebuilt through the no-argument constructor takes its
 * listener from the target fragment.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import java.util.Date;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class SoundSelectorDialog extends DialogFragment {

    /**
     * Holds the generated buttons, one per ringtone name, added in onCreateDialog.
     */
    RadioGroup soundGroup;

    // Interface
    public interface SoundSelectionListener {
        void onSoundSelected(String sound);
    }

    /**
     * The usual entry point. The sound given here starts checked only if it exactly equals one of
     * the listed names.
     */
    @SuppressLint("ValidFragment")
    public SoundSelectorDialog(SoundSelectorDialog.SoundSelectionListener listener, String selectedSound) {
        this.listener = listener;
        this.selectedSound = selectedSound;
    }

    /**
     * Recreation path. The listener is taken back from the target fragment and the selection from
     * the saved state; "Default" only stands when neither is there.
     */
    public SoundSelectorDialog() {
        this.selectedSound = "Default";
    }

    SoundSelectorDialog.SoundSelectionListener listener;
    SharedPreferences prefs;
    private String selectedSound;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The target fragment is consulted only when no listener was passed in. If it does not
        // implement SoundSelectionListener, the listener stays null.
        if (listener == null && getTargetFragment() instanceof SoundSelectionListener) {
            listener = (SoundSelectionListener) getTargetFragment();
        }
        if (savedInstanceState != null) {
            // A saved pick overrides the constructor value or Default; without the key, the
            // current value stays.
            selectedSound = savedInstanceState.getString("selectedSound", selectedSound);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.vibration_pattern_selector_layout, null);
        soundGroup = dialogView.findViewById(R.id.radio_group_id);

        for (int i = 0; i < MobileApp.phoneRingtones.size(); i++) {

            // The buttons get no id here. RadioGroup gives each one an id when it is added, and
            // the tag carries the ringtone name back to the change handler.
            RadioButton rdbtn = new RadioButton(dialogView.getContext());
            rdbtn.setText(MobileApp.phoneRingtones.get(i));
            rdbtn.setTag(MobileApp.phoneRingtones.get(i));

            // Exact string match. For example, with the names [Default, Bell] and selectedSound
            // Bell, the second button starts checked. An unknown name leaves every button
            // unchecked.
            if (MobileApp.phoneRingtones.get(i).equals(selectedSound)) {
                rdbtn.setChecked(true);
            }
            // The checked button joins the group before the change listener is installed. The
            // starting selection is therefore recorded without sending a preview to the watch.
            soundGroup.addView(rdbtn);
        }

        soundGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only a default branch exists, so every checked change takes the same path.
                switch (checkedId) {

                    default:

                        // Remember the chosen sound
                        selectedSound = (String) group.findViewById(checkedId).getTag();
                        soundGroup.check(checkedId);

                        // Sending message to the wearable
                        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/sound").setUrgent();

                        Date date = new Date();
                        // The timestamp keeps each data item unique
                        dataMapRequest.getDataMap().putLong("timestamp", date.getTime());
                        dataMapRequest.getDataMap().putString("sound", selectedSound);
                        PutDataRequest request = dataMapRequest.asPutDataRequest();
                        request.setUrgent();

                        Context context = SoundSelectorDialog.this.getContext();
                        // Success is only logged. The dialog neither waits for delivery nor reacts
                        // to a failure.
                        Wearable.getDataClient(context).putDataItem(request).addOnSuccessListener(new OnSuccessListener<DataItem>() {
                            @Override
                            public void onSuccess(DataItem result) {
                                Log.d("Informer/SelectSound", "onSuccess: " + result);
                            }
                        });
                }
            }
        });

        builder.setView(dialogView);
        builder.setTitle(R.string.sound_selector_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SoundSelectorDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The listener receives the most recent pick, or the starting sound if the
                // selection never changed.
                listener.onSoundSelected(selectedSound);
                SoundSelectorDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreateDialog restores from.
        outState.putString("selectedSound", selectedSound);
    }
}

/*
 * Shows each name in MobileApp.notificationSounds as a radio button, pre-checks the one matching
 * the name passed in, and sends every new choice to the watch at once as a "/sound" data item,
 * before Save. Save passes the last checked name to the listener; Cancel only closes. If the user
 * never changes the choice, Save returns the name given to the constructor, or "Default" after the
 * no-argument constructor.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import java.util.Date;

import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.tasks.OnSuccessListener;

public class SoundSelectorDialog2 extends DialogFragment {

    RadioGroup radioGroup;
    SharedPreferences prefs;
    SoundListener listener;
    /**
     * Holds the sound name, not an index; it is compared with list entries by equals, so a name
     * absent from the list leaves every button unchecked.
     */
    private String selectedSound = "Default";
    public interface SoundListener {
        void onSoundSelected(String soundName);
    }

    public SoundSelectorDialog2() {

    }
    @SuppressLint("ValidFragment")
    public SoundSelectorDialog2(SoundListener listener, String selected)
    {
        this.listener = listener;
        selectedSound = selected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The list row that opened it is gone after recreation, so the dialog closes.
        if (listener == null) {
            dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.vibration_pattern_selector_layout,null);

        radioGroup = view.findViewById(R.id.radio_group_id);

        for(int i =0; i < MobileApp.notificationSounds.size(); i++) {
            RadioButton newRadioButton = new RadioButton(view.getContext());
            newRadioButton.setText(MobileApp.notificationSounds.get(i));
            // The tag carries the name so the change listener can read it back from the checked
            // view's id; RadioGroup gives each added button a generated id, since none is set
            // here.
            newRadioButton.setTag(MobileApp.notificationSounds.get(i));
            // setChecked before addView makes the group adopt this button as its checked one when
            // it is added.
            if (MobileApp.notificationSounds.get(i).equals(selectedSound))
                newRadioButton.setChecked(true);
            radioGroup.addView(newRadioButton);
        }
        // Attached after the loop so the pre-checked button does not trigger a send while the
        // dialog is being built.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedSound = (String) group.findViewById(checkedId).getTag();
                radioGroup.check(checkedId);
                PutDataMapRequest dataRequest = PutDataMapRequest.create("/sound").setUrgent();
                Date date = new Date();
                // A fresh timestamp makes each put differ, so choosing the same sound again still
                // reaches the watch as a change.
                dataRequest.getDataMap().putLong("timestamp", date.getTime());
                dataRequest.getDataMap().putString("sound",selectedSound);
                PutDataRequest request = dataRequest.asPutDataRequest();
                request.setUrgent();
                // The client is fetched from the fragment's context on each change; only success
                // is logged.
                Wearable.getDataClient(getContext()).putDataItem(request)
                        .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                            @Override
                            public void onSuccess(DataItem dataItem) {
                                MobileApp.log("Informer/SelectSound", "onSuccess " + dataItem);
                            }
                        });

            }
        });
        builder.setView(view);
        builder.setTitle(R.string.sound_selector_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSoundSelected(selectedSound);
                dismiss();
            }
        });
        return builder.create();

    }
}

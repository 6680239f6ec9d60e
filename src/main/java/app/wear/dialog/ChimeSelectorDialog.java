/*
 * Lists the names in MobileApp.chimeSounds as radio buttons and lets the user pick one. Each
 * change of the checked button sends the chosen name to the watch as an urgent data item on
 * /sound, so the user can hear it before saving. Save hands the name to the
 * ChimeSelectionListener, and Cancel closes without calling it. The pick survives recreation
 * through onSaveInstanceState, and when the dialog is rebuilt through the no-argument constructor
 * the listener is taken from the target fragment.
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

public class ChimeSelectorDialog extends DialogFragment {

    /**
     * Filled in onCreateDialog with one generated RadioButton per chime name.
     */
    RadioGroup chimeGroup;

    // Interface
    public interface ChimeSelectionListener {
        void onChimeSelected(String chime);
    }

    /**
     * The normal entry point. The given chime becomes the initially checked button if it matches a
     * name in the list exactly.
     */
    @SuppressLint("ValidFragment")
    public ChimeSelectorDialog(ChimeSelectorDialog.ChimeSelectionListener listener, String selectedChime) {
        this.listener = listener;
        this.selectedChime = selectedChime;
    }

    /**
     * Recreation path. The listener is taken back from the target fragment and the selection from
     * the saved state; this default chime name only stands when neither is there.
     */
    public ChimeSelectorDialog() {
        this.selectedChime = "casio_chime";
    }

    ChimeSelectorDialog.ChimeSelectionListener listener;
    SharedPreferences prefs;
    private String selectedChime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The target fragment is used only when no listener was passed in, and only if it
        // implements ChimeSelectionListener. Otherwise the listener stays null.
        if (listener == null && getTargetFragment() instanceof ChimeSelectionListener) {
            listener = (ChimeSelectionListener) getTargetFragment();
        }
        if (savedInstanceState != null) {
            // A saved pick replaces the constructor or default value; if the key is absent, the
            // current value is kept.
            selectedChime = savedInstanceState.getString("selectedChime", selectedChime);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.vibration_pattern_selector_layout, null);
        chimeGroup = dialogView.findViewById(R.id.radio_group_id);

        for (int i = 0; i < MobileApp.chimeSounds.size(); i++) {

            // The buttons get no id here. RadioGroup assigns one to each button when it is added,
            // and the tag keeps the chime name for the change handler.
            RadioButton rdbtn = new RadioButton(dialogView.getContext());
            rdbtn.setText(MobileApp.chimeSounds.get(i));
            rdbtn.setTag(MobileApp.chimeSounds.get(i));

            // Matching is by exact string. For example, with the list [casio_chime, beep] and
            // selectedChime beep, only the second button starts checked. A name not in the list
            // leaves no button checked.
            if (MobileApp.chimeSounds.get(i).equals(selectedChime)) {
                rdbtn.setChecked(true);
            }
            // The checked button is added before the change listener is set. The initial selection
            // therefore registers with the group without sending a preview.
            chimeGroup.addView(rdbtn);
        }

        chimeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The only branch is default, so every change runs the same steps.
                switch (checkedId) {

                    default:

                        // Remember the chosen chime
                        selectedChime = (String) group.findViewById(checkedId).getTag();
                        chimeGroup.check(checkedId);

                        // Sending message to the wearable
                        PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/sound").setUrgent();

                        Date date = new Date();
                        // The timestamp keeps each data item unique
                        dataMapRequest.getDataMap().putLong("timestamp", date.getTime());
                        dataMapRequest.getDataMap().putString("sound", selectedChime);
                        PutDataRequest request = dataMapRequest.asPutDataRequest();
                        request.setUrgent();

                        Context context = ChimeSelectorDialog.this.getContext();
                        // The result is only logged. The dialog does not wait for delivery, and a
                        // failure is not handled here.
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
                ChimeSelectorDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This passes the last chime picked, or the initial one if the user never changed
                // the selection.
                listener.onChimeSelected(selectedChime);
                ChimeSelectorDialog.this.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreateDialog reads back after recreation.
        outState.putString("selectedChime", selectedChime);
    }
}

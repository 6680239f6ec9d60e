/*
 * Lists every option in MobileApp.vibrationPatterns as a radio button, pre-checks the one whose
 * name matches, and on each new choice sends its timing array to the watch as a "/vibrate" data
 * item before Save. Save hands the caller both the array and its name. Unlike the sound picker, it
 * keeps the current choice across recreation through onSaveInstanceState and can recover its
 * listener from a target fragment, so it stays open when the opener is a fragment implementing
 * PatternListener.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

public class VibrationPatternDialog extends DialogFragment {

    RadioGroup radioGroup;
    SharedPreferences prefs;
    PatternListener listener;
    private String selectedName = "Default";
    /**
     * Stays null until the user checks an option or a saved state restores it; Save passes it as
     * it stands, so confirming the preselected option without touching it sends null with the
     * name.
     */
    long[] pattern;

    public interface PatternListener {
        void onPatternSelected(long[] pattern, String patternName);
    }

    /**
     * Pairs a display name with the long array sent to the watch; the dialog matches options by
     * name and stores the whole object as the button's tag.
     */
    public static class PatternOption {
        public String name;
        public long[] pattern;

        public PatternOption(String name, long[] pattern) {
            this.name = name;
            this.pattern = pattern;
        }
    }

    public VibrationPatternDialog() {

    }
    @SuppressLint("ValidFragment")
    public VibrationPatternDialog(PatternListener listener, String selected)
    {
        this.listener = listener;
        selectedName = selected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A listener set through the constructor is lost on recreation; a target fragment that
        // implements PatternListener is taken in its place.
        if (listener == null && getTargetFragment() instanceof PatternListener) {
            listener = (PatternListener) getTargetFragment();
        }
        // A list row that opened it is gone after recreation, so that dialog closes.
        if (listener == null) {
            dismiss();
        }
        // Restored before the buttons are built so the recovered name decides which button starts
        // checked.
        if (savedInstanceState != null) {
            selectedName = savedInstanceState.getString("selectedName", selectedName);
            pattern = savedInstanceState.getLongArray("pattern");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.vibration_pattern_selector_layout,null);

        radioGroup = view.findViewById(R.id.radio_group_id);

        for(int i =0; i < MobileApp.vibrationPatterns.size(); i++) {
            RadioButton newRadioButton = new RadioButton(view.getContext());
            newRadioButton.setText(MobileApp.vibrationPatterns.get(i).name);
            // The tag is the whole option, so the change listener gets name and array together
            // without a lookup.
            newRadioButton.setTag(MobileApp.vibrationPatterns.get(i));
            if (MobileApp.vibrationPatterns.get(i).name.equals(selectedName))
                newRadioButton.setChecked(true);
            radioGroup.addView(newRadioButton);
        }
        // Set after the loop, so pre-checking a button while building sends nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PatternOption option = (PatternOption) group.findViewById(checkedId).getTag();
                pattern = option.pattern;
                selectedName = option.name;
                radioGroup.check(checkedId);
                PutDataMapRequest dataRequest = PutDataMapRequest.create("/vibrate").setUrgent();
                dataRequest.getDataMap().putLongArray("vibration_pattern",pattern); //long[] list of pauses and vibrations
                Date date = new Date();
                // The timestamp makes every put differ, so picking the same pattern twice still
                // arrives as a change on the watch.
                dataRequest.getDataMap().putLong("timestamp",date.getTime());

                PutDataRequest request = dataRequest.asPutDataRequest();
                request.setUrgent();
                Wearable.getDataClient(getContext()).putDataItem(request)
                        .addOnSuccessListener(new OnSuccessListener<DataItem>() {
                            @Override
                            public void onSuccess(DataItem dataItem) {
                                Log.d("Informer/VibrateDialog", "onSuccess: " + dataItem);
                            }
                        });

            }
        });
        builder.setView(view);
        builder.setTitle(R.string.vibration_patterns_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onPatternSelected(pattern, selectedName);
                dismiss();
            }
        });
        return builder.create();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedName", selectedName);
        outState.putLongArray("pattern", pattern);
    }
}

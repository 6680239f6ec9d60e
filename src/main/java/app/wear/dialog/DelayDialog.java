/*
 * Lets the user switch the delay on or off and choose its length from 0 to 10. The dialog reuses
 * the auto-close layout and its picker id. Both buttons write pref_delay; Save also writes the
 * picker value to delay. Each then notifies the DelayListener supplied through the constructor.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class DelayDialog extends DialogFragment {

    // Interface
    public interface DelayListener {
        void onDelayChanged();
    }

    /**
     * The listener must come through this constructor. The no-argument constructor leaves it null,
     * which makes onCreateDialog dismiss.
     */
    @SuppressLint("ValidFragment")
    public DelayDialog(DelayDialog.DelayListener listener) {
        this.listener = listener;
    }

    public DelayDialog() {
    }

    DelayDialog.DelayListener listener;
    SharedPreferences prefs;
    private NumberPicker delayPicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog the system rebuilt through the no-argument constructor has no listener at this
        // point.
        if (listener == null) {
            dismiss();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.autoclose_layout, null);
        builder.setView(dialogView);

        delayPicker = dialogView.findViewById(R.id.autoClosePickerId);
        delayPicker.setMinValue(0);
        // The range is 0 to 10, narrower than the 0 to 60 the same layout offers for auto-close.
        delayPicker.setMaxValue(10);
        // With nothing saved, the delay shows 0, which is the picker's minimum.
        delayPicker.setValue(prefs.getInt("delay", 0));

        builder.setTitle(getString(R.string.pref_delay_subtitle));
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                // Cancel switches the delay off and leaves the stored length as it was.
                editor.putBoolean("pref_delay", false);
                editor.commit();
                listener.onDelayChanged();
                DelayDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_delay", true);
                editor.putInt("delay", delayPicker.getValue());
                // commit() completes the write before onDelayChanged runs, so the listener sees
                // both new values.
                editor.commit();
                listener.onDelayChanged();
                DelayDialog.this.dismiss();
            }
        });

        return builder.create();
    }
}

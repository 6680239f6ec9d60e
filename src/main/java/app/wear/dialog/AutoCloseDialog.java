/*
 * Lets the user switch auto-close on or off and pick its timeout with a number picker. The caller
 * supplies an AutoCloseListener through the constructor. Both buttons write pref_autoclose; Save
 * also writes the picker value to autoclose_timeout. Each then calls the listener so the caller
 * can refresh from preferences.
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

public class AutoCloseDialog extends DialogFragment {

    // Interface
    public interface AutoCloseListener {
        void onAutoCloseChanged();
    }

    /**
     * This constructor is the way a listener is supplied. The no-argument constructor leaves it
     * null, and onCreateDialog dismisses in that case.
     */
    @SuppressLint("ValidFragment")
    public AutoCloseDialog(AutoCloseListener listener) {
        this.listener = listener;
    }

    public AutoCloseDialog() {
    }

    AutoCloseListener listener;
    SharedPreferences prefs;
    private NumberPicker timeoutPicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fragment the system rebuilt through the no-argument constructor reaches this point
        // without a listener.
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

        timeoutPicker = dialogView.findViewById(R.id.autoClosePickerId);
        // The picker spans 0 to 60. With nothing saved, the timeout shown is 10.
        timeoutPicker.setMinValue(0);
        timeoutPicker.setMaxValue(60);
        timeoutPicker.setValue(prefs.getInt("autoclose_timeout", 10));

        builder.setTitle(R.string.autoclose_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                // Cancel does more than close: it turns auto-close off, and any previously saved
                // timeout is left untouched.
                editor.putBoolean("pref_autoclose", false);
                // commit() finishes the write before returning, so the listener called next reads
                // the new values.
                editor.commit();
                listener.onAutoCloseChanged();
                AutoCloseDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("pref_autoclose", true);
                // The timeout is saved only on this path, together with switching auto-close on.
                editor.putInt("autoclose_timeout", timeoutPicker.getValue());
                editor.commit();
                listener.onAutoCloseChanged();
                AutoCloseDialog.this.dismiss();
            }
        });

        return builder.create();
    }
}

/*
 * Edits dictation settings: whether a tap starts dictation or recording, which engine is used, and
 * a reply prefix. The two radio groups and the text field are loaded from default shared
 * preferences. Save writes all three back, then sends the two booleans to the watch as an urgent
 * data item on /config. Cancel closes without writing anything.
 */
package app.wear.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

public class DictationSelectorDialog extends DialogFragment {

    /**
     * Views looked up from dictation_selector_layout in onCreateDialog. The save handler reads the
     * checked state of individual buttons, not the groups.
     */
    RadioGroup orderGroup;
    RadioGroup engineGroup;
    RadioButton tapToDictateButton;
    RadioButton tapToRecordButton;
    RadioButton informerEngineButton;
    RadioButton googleEngineButton;

    EditText replyPrefixField;

    SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dictation_selector_layout, null);
        orderGroup = dialogView.findViewById(R.id.order_radio_group_id);
        engineGroup = dialogView.findViewById(R.id.engine_radio_group_id);
        tapToDictateButton = dialogView.findViewById(R.id.tap_to_dictate_id);
        tapToRecordButton = dialogView.findViewById(R.id.tap_to_record_id);
        informerEngineButton = dialogView.findViewById(R.id.informer_engine_id);
        googleEngineButton = dialogView.findViewById(R.id.google_engine_id);
        replyPrefixField = dialogView.findViewById(R.id.reply_prefix_id);

        // The field is filled only when a prefix has been stored; otherwise it keeps whatever the
        // layout gives it.
        if (prefs.contains("reply_prefix")) {
            replyPrefixField.setText(prefs.getString("reply_prefix", getString(R.string.pref_record_title)));
        }

        // With no saved values, both settings read false, so Tap to record and the Google engine
        // start checked.
        if (prefs.getBoolean("tap_to_dictate", false)) {
            orderGroup.check(R.id.tap_to_dictate_id);
        } else {
            orderGroup.check(R.id.tap_to_record_id);
        }

        if (prefs.getBoolean("informer_dictation", false)) {
            engineGroup.check(R.id.informer_engine_id);
        } else {
            engineGroup.check(R.id.google_engine_id);
        }
        builder.setView(dialogView);

        builder.setTitle(R.string.dictation_selector_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DictationSelectorDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                // Each boolean comes from one button of its group. Because a group has a single
                // checked button, false means the other option is selected.
                editor.putBoolean("tap_to_dictate", tapToDictateButton.isChecked());
                editor.putBoolean("informer_dictation", informerEngineButton.isChecked());
                // The text is saved as typed, so an empty field stores an empty prefix, and the
                // next opening shows that empty text.
                editor.putString("reply_prefix", String.valueOf(replyPrefixField.getText()));
                // apply() updates the in-memory preferences immediately, so the reads a few lines
                // below already return the new values.
                editor.apply();

                // Sending message to the wearable
                PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/config").setUrgent();

                Date date = new Date();
                // The timestamp keeps each data item unique
                dataMapRequest.getDataMap().putLong("timestamp", date.getTime());
                // Only the two booleans are sent to the watch. The reply prefix is not part of the
                // data item.
                dataMapRequest.getDataMap().putBoolean("tap_to_dictate", prefs.getBoolean("tap_to_dictate", false));
                dataMapRequest.getDataMap().putBoolean("informer_dictation", prefs.getBoolean("informer_dictation", false));
                PutDataRequest request = dataMapRequest.asPutDataRequest();
                request.setUrgent();

                Context context = DictationSelectorDialog.this.getContext();
                // The callback logs the stored item and dismisses. Nothing runs if the put fails.
                Wearable.getDataClient(context).putDataItem(request).addOnSuccessListener(new OnSuccessListener<DataItem>() {
                    @Override
                    public void onSuccess(DataItem result) {
                        MobileApp.log("Informer/SelectEngine", "onSuccess: " + result);
                        DictationSelectorDialog.this.dismiss();
                    }
                });
            }
        });
        return builder.create();
    }
}

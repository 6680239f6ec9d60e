/*
 * Lets the user pick a text size and a button size with two number pickers, pushing every change
 * to the paired watch as a "/font" data item before Save, and handing the final pair to the
 * caller's listener only on Save. onCreateDialog loads the stored sizes from default shared
 * preferences into the pickers and keeps those preferences in a field that sendFontSize later
 * reads, so the pickers and prefs must be set before any push. Cancel closes without telling the
 * listener.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import java.util.Date;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FontEditorDialog extends DialogFragment {

    /**
     * Data Layer client built from the caller's context; only the two-argument constructor sets
     * it.
     */
    private final DataClient watchClient;
    private NumberPicker fontSizePicker;
    private NumberPicker buttonSizePicker;

    public interface OnFontChosenListener {
        void onFontChosen(int fontSize, int buttonSize);
    }
    OnFontChosenListener listener;
    SharedPreferences prefs;

    /**
     * Used by the framework when it recreates the fragment; the listener and client stay unset.
     */
    public FontEditorDialog() {
        watchClient = null;

    }
    @SuppressLint("ValidFragment")
    public FontEditorDialog(OnFontChosenListener listener, Context context) {
        this.listener = listener;
        watchClient = Wearable.getDataClient(context);

    }

    /**
     * Builds one "/font" data map from both pickers' current values, so moving either picker
     * resends the pair; for example, font 15 with buttons still at 72 sends font_size 15 and
     * button_size 72. The outcome only goes to the log.
     */
    private void sendFontSize() {
        PutDataMapRequest dataRequest = PutDataMapRequest.create("/font");
        dataRequest.getDataMap().putInt("font_size", fontSizePicker.getValue()); //  integer value
        dataRequest.getDataMap().putInt("button_size",buttonSizePicker.getValue()); //  integer value
        // The timestamp makes each put differ from the last, since the Data Layer reports an item
        // only when its content changes; resending the same sizes would otherwise go unseen.
        Date date = new Date();
        dataRequest.getDataMap().putLong("timestamp", date.getTime());
        DataMap dataMap = dataRequest.getDataMap();
        // Copies the stored "subscribed" flag, false when absent, into the same item alongside the
        // fixed values "instant" true and "autoclose" -1.
        dataMap.putBoolean("subscribed", prefs.getBoolean("subscribed",false));
        dataRequest.getDataMap().putBoolean("instant",true);
        dataRequest.getDataMap().putInt("autoclose",-1);
        PutDataRequest request = dataRequest.asPutDataRequest();
        // Urgent requests are sent to the watch right away instead of being batched.
        request.setUrgent();
        Task<DataItem> putTask = watchClient.putDataItem(request);
        putTask.addOnSuccessListener(new OnSuccessListener<DataItem>() {
            @Override
            public void onSuccess(DataItem dataItem) {
                MobileApp.log("Informer/FontDialog", "✅  Sent font change to watch successfully!");
            }
        });
        putTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                MobileApp.log("Informer/FontDialog", "⚠️  Failed to send data to watch! Exception: " + e.toString());
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // dismiss does not stop this method; the dialog is still built and returned.
        if (listener == null) dismiss();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.font_editor_layout,null);
        builder.setView(view);
        fontSizePicker = view.findViewById(R.id.font_size_picker_id);
        // Font size spans 10 to 30 with 14 as the default when nothing is stored; the button
        // picker below spans 64 to 90 and defaults to 72.
        fontSizePicker.setMinValue(10);
        fontSizePicker.setMaxValue(30);
        fontSizePicker.setValue(prefs.getInt("font_size",14));
        fontSizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sendFontSize();
            }
        });

        buttonSizePicker = view.findViewById(R.id.button_size_picker_id);
        buttonSizePicker.setMinValue(64);
        buttonSizePicker.setMaxValue(90);
        buttonSizePicker.setValue(prefs.getInt("button_size",72));
        buttonSizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                sendFontSize();
            }
        });


        builder.setTitle(R.string.pref_font_title);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives the picker values as shown; this dialog itself writes
                // nothing back to preferences.
                listener.onFontChosen(fontSizePicker.getValue(), buttonSizePicker.getValue());
                dismiss();
            }
        });
        return builder.create();

    }
}

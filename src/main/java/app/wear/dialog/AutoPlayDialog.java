/*
 * Asks whether auto play should use a headset only or the speaker as well. The answer is stored as
 * the boolean auto_play_headset_only: the speaker button stores false and the headset button
 * stores true. Each button then dismisses.
 */
package app.wear.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class AutoPlayDialog extends DialogFragment {

    SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // No listener or arguments are used. The dialog talks to the rest of the app only through
        // this preference.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.auto_play_dialog_title);
        builder.setMessage(R.string.auto_play_dialog_message);
        builder.setNeutralButton(R.string.auto_play_dialog_speaker, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                // apply() changes the in-memory value at once and persists it in the background.
                // Nothing is notified, so other code sees the change the next time it reads the
                // key.
                editor.putBoolean("auto_play_headset_only", false);
                editor.apply();
                AutoPlayDialog.this.dismiss();
            }
        });
        builder.setPositiveButton(R.string.auto_play_dialog_headset, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("auto_play_headset_only", true);
                editor.apply();
                AutoPlayDialog.this.dismiss();
            }
        });
        return builder.create();
    }
}

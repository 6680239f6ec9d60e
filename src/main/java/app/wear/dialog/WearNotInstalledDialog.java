/*
 * Shows a fixed title and message with a single OK button that only dismisses. The dialog reads no
 * preferences and notifies no one.
 */
package app.wear.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class WearNotInstalledDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setTitle(R.string.android_wear_not_installed_title);
        builder.setMessage(R.string.android_wear_not_installed_message);
        // The OK label is a literal string, not a resource, so it is not translated along with the
        // title and message.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                WearNotInstalledDialog.this.dismiss();
            }
        });
        return builder.create();
    }
}

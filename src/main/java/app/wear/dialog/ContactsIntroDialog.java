package app.wear.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

/**
 * Intro screen built from a fixed layout with one acknowledge button. There is no listener or
 * saved state, so framework recreation needs nothing extra.
 */
public class ContactsIntroDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.contacts_intro_layout, null);
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.ok_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ContactsIntroDialog.this.dismiss();
            }
        });

        return builder.create();
    }
}

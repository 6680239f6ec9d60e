/*
 * Shows the welcome layout, and asks the system for read access to external storage when the user
 * taps the grant button or presses Back. requestStoragePermission sends the request through
 * ActivityCompat with request code 1 and then dismisses. The hosting activity's permission
 * callback therefore receives the result under that code.
 */
package app.wear.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class WelcomeDialog extends DialogFragment {

    private void requestStoragePermission() {
        // The request is made on the activity rather than on this fragment, so the result is
        // delivered to the activity, not to this dialog.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.welcome_layout, null);

        Button grantButton = dialogView.findViewById(R.id.grant_btn);
        grantButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestStoragePermission();
                WelcomeDialog.this.dismiss();
            }
        });

        builder.setView(dialogView);

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back does not just close the dialog: it triggers the same permission request as
                // the grant button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    requestStoragePermission();
                    WelcomeDialog.this.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own Back
                // handling still runs after the request.
                return false;
            }
        });

        return builder.create();
    }
}

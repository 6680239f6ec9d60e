/*
 * Edits one name in a text field prefilled with an existing value and reports the trimmed result
 * together with the row index it was opened for. Save and the keyboard's Done action both go
 * through saveName; Done also closes the dialog itself, while the AlertDialog buttons close it on
 * their own. Cancel does nothing beyond closing.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class NameEditDialog extends DialogFragment implements TextView.OnEditorActionListener {

    public interface NameListener {
        void onNameSaved(String name, int index);
    }
    private NameListener listener;
    /**
     * Starts empty so the field shows nothing when the framework recreates the fragment through
     * the no-argument constructor.
     */
    private String name = "";
    private int index;
    private AutoCompleteTextView nameField;

    public NameEditDialog() {}
    @SuppressLint("ValidFragment")
    public NameEditDialog(String existingName, int rowIndex, NameListener listener) {
        name = existingName;
        index = rowIndex;
        this.listener = listener;
    }

    /**
     * Trims before checking, so "  Home " is saved as "Home" and a blank or spaces-only entry is
     * dropped without a message; the toast appears only when text exists but no listener does.
     */
    private void saveName() {
        String newName = nameField.getText().toString().trim();
        if (!newName.isEmpty()) {
            if (listener != null) listener.onNameSaved(newName, index);
            else Toast.makeText(getContext(), "Sorry. I failed to save it. Please reenter new text!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false so the text view keeps its default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            saveName();
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (listener == null) dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = (getActivity()).getLayoutInflater().inflate(R.layout.fragment_edit_name,null);
        builder.setView(view);
        nameField = view.findViewById(R.id.item_name);
        nameField.setText(name);
        nameField.setOnEditorActionListener(this);
        // Puts the cursor after the prefilled text.
        nameField.setSelection(nameField.getText().length());
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveName();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog dialog = builder.create();
        // Asks for the soft keyboard to be shown when the dialog window opens.
        dialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;

    }
}

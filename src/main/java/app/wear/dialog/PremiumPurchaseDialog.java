/*
 * Presents the premium upgrade screen and reports the user's choice to a PremiumListener given
 * through the constructor. The two buttons in the layout pass a monthly or an annual plan id to
 * onPlanSelected. The no-thanks button and the Back key both call onCancel. The no-argument
 * constructor leaves the listener null, and onCreateDialog dismisses in that case.
 */
package app.wear.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dranodex.informer.wear.R;

public class PremiumPurchaseDialog extends DialogFragment {

    // Interface
    public interface PremiumListener {
        void onPlanSelected(String plan);

        void onCancel();
    }

    @SuppressLint("ValidFragment")
    public PremiumPurchaseDialog(PremiumPurchaseDialog.PremiumListener listener) {
        this.listener = listener;
    }

    public PremiumPurchaseDialog() {
    }

    PremiumPurchaseDialog.PremiumListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The system recreates the fragment through the no-argument constructor, so a rebuilt
        // dialog has no listener here.
        if (listener == null) {
            dismiss();
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.about_pro_layout, null);

        // These are plain Buttons inside the custom view, not dialog buttons. The dialog closes
        // through the explicit dismiss() after the listener has been called.
        Button upgradeButton = dialogView.findViewById(R.id.upgrade_btn);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener receives this exact id string; the annual button below sends its
                // own id the same way.
                listener.onPlanSelected("premium_monthly_subscription_3");
                PremiumPurchaseDialog.this.dismiss();
            }
        });

        Button annualButton = dialogView.findViewById(R.id.annual_btn);
        annualButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onPlanSelected("premium_annual_subscription_3");
                PremiumPurchaseDialog.this.dismiss();
            }
        });

        builder.setView(dialogView);

        // Add action buttons
        builder.setPositiveButton(R.string.dialog_no_thanks, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The "no thanks" choice is wired as the positive button. It only notifies the
                // listener and does not call dismiss().
                listener.onCancel();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener is called before dismiss(). Returning false leaves the key event
                // unconsumed, so the dialog's default Back handling still runs afterwards.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onCancel();
                    PremiumPurchaseDialog.this.dismiss();
                }
                return false;
            }
        });

        return builder.create();
    }
}

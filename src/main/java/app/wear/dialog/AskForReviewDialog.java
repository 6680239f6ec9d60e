/*
 * Shows a prompt asking the user to rate the app. The user type is read from default shared
 * preferences to tag the analytics events. Either button stores the current time under
 * asked_to_rate, logs its own event with the shared params bundle, and dismisses. Accepting also
 * opens the store listing, first through the market scheme and then through the web page if no app
 * handles that scheme.
 */
package app.wear.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import java.util.Date;

public class AskForReviewDialog extends DialogFragment {

    SharedPreferences prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A missing subscribed key counts as false, so the user is reported as REGULAR.
        boolean premium = prefs.getBoolean("subscribed", false);
        String subscribed;

        if (premium) {
            subscribed = "SUBSCRIBER";
        } else {
            subscribed = "REGULAR";
        }
        // Analytics parameters for the review prompt events
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "ASK_FOR_REVIEW");
        // Both button handlers log this same bundle, so every event from this dialog carries
        // ASK_FOR_REVIEW and the user type.
        params.putString(FirebaseAnalytics.Param.CHARACTER, subscribed);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setTitle(R.string.ask_for_review_dialog_title);
        builder.setMessage(R.string.ask_for_review_dialog_message);
        builder.setNeutralButton(R.string.dialog_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Date date = new Date();
                final SharedPreferences.Editor editor = prefs.edit();
                // The value is epoch milliseconds from Date.getTime(). apply() updates the
                // in-memory preferences at once and writes to disk in the background.
                editor.putLong("asked_to_rate", date.getTime());
                editor.apply();
                MobileApp.analytics.logEvent("DISMISSED_ASK_FOR_REVIEW_DIALOG", params);
                AskForReviewDialog.this.dismiss();
            }
        });
        // The OK label is a literal string rather than a resource, so it is not localized like the
        // title and message.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Uri uri = Uri.parse("market://details?id=com.dranodex.informer.wear");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // ActivityNotFoundException means no installed app handles the market scheme; the
                // fallback opens the same listing over https instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.dranodex.informer.wear")));
                }
                Date date = new Date();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("asked_to_rate", date.getTime());
                editor.apply();
                // The accepted event is logged only after startActivity returns. An exception
                // thrown by the fallback launch would skip the timestamp and the event.
                MobileApp.analytics.logEvent("ACCEPTED_ASK_FOR_REVIEW_DIALOG", params);
                AskForReviewDialog.this.dismiss();
            }
        });
        return builder.create();
    }
}

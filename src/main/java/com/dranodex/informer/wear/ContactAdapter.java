/*
 * Shows a list of Contact rules in a RecyclerView, one row per entry, and lets the user change
 * each row's vibration, sound, history and instant settings. Rows are bound from the adapter's own
 * list. Edits made in a row are written to MobileApp.contacts at the row's adapter position and
 * saved with MobileApp.saveContacts, so that list's order must match the rows shown. Sound and
 * vibration are picked through dialogs that call back into the row's holder. Removing a row keeps
 * the removed entry and its index, so a Snackbar UNDO action can put it back in the same place.
 */
package com.dranodex.informer.wear;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import app.wear.dialog.ContactsIntroDialog;
import app.wear.dialog.SoundSelectorDialog2;
import app.wear.dialog.VibrationPatternDialog;
import model.Contact;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>  {

    /**
     * Static, so every holder reads the same value, since holders are static nested classes with
     * no adapter reference. Each adapter construction overwrites it for all rows on screen.
     */
    private static boolean premium;

    private List<Contact> rules;
    /**
     * Only one removal is remembered. A second removeRule call before UNDO overwrites both fields,
     * so only the latest removal can be restored.
     */
    private Contact removedRule;
    private int removedPosition;
    /**
     * Set in onCreateViewHolder. The undo Snackbar needs it, so removeRule only works after at
     * least one row has been created.
     */
    private View anchorView;

    public ContactAdapter(List<Contact> appRules, boolean premium) {
        this.rules = appRules;
        this.premium = premium;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder
            implements VibrationPatternDialog.PatternListener, SoundSelectorDialog2.SoundListener {

        public TextView titleView;
        public TextView vibrationView;
        public TextView soundView;
        public SwitchCompat historySwitch;
        public SwitchCompat instantSwitch;

        private View itemView;

        /**
         * Looks up the row's views and attaches every click handler once, so a recycled holder
         * keeps its listeners and only its text and switch states change on rebind.
         */
        public ContactViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title_textview_id);
            vibrationView = itemView.findViewById(R.id.vibration_textview_id);
            vibrationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVibrationSelector(view);
                }
            });
            soundView = itemView.findViewById(R.id.sound_textview_id);
            soundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSoundSelector(view);
                }
            });
            historySwitch = itemView.findViewById(R.id.history_switch_id);
            historySwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With premium, the switch's new checked state is stored on the entry at this
                    // row's adapter position and saved. Without premium, a toast is shown and,
                    // after 800 ms, the switch is set back to checked whatever the stored value
                    // is.
                    if (premium) {
                        MobileApp.contacts.get(ContactViewHolder.this.getAdapterPosition()).setHistoryEnabled(ContactViewHolder.this.historySwitch.isChecked());
                        MobileApp.saveContacts();
                    } else {
                        Toast.makeText(v.getContext(), "This is a premium option", Toast.LENGTH_SHORT).show();
                            // Non-premium users cannot change it: switch back after a short delay
                            historySwitch.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    historySwitch.setChecked(true);
                                }
                            }, 800);
                        }
                    }
            });

            instantSwitch = itemView.findViewById(R.id.instant_switch_id);
            instantSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same premium gate as the history switch, but applied to the instant flag. A
                    // non-premium click also ends with the switch forced back to checked after 800
                    // ms.
                    if (premium) {
                        MobileApp.contacts.get(ContactViewHolder.this.getAdapterPosition()).setInstant(ContactViewHolder.this.instantSwitch.isChecked());
                        MobileApp.saveContacts();
                    } else {
                        Toast.makeText(v.getContext(), "This is a premium option", Toast.LENGTH_SHORT).show();
                            instantSwitch.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    instantSwitch.setChecked(true);
                                }
                            }, 800);
                        }
                    }
            });
        }

        private void openSoundSelector(View v) {
            // The row's context is cast to FragmentActivity, so the list must be hosted in one or
            // this throws ClassCastException. The current label is passed to the dialog, which
            // calls onSoundSelected on this holder.
            FragmentManager manager = ((FragmentActivity) itemView.getContext()).getSupportFragmentManager();
            SoundSelectorDialog2 fragment = new SoundSelectorDialog2(this, soundView.getText().toString());
            fragment.show(manager, "SoundSelectorDialog");
        }

        private void openVibrationSelector(View v){
            FragmentManager manager = ((FragmentActivity)itemView.getContext()).getSupportFragmentManager();
            // Passes the shown pattern name to the dialog, which reports back through
            // onPatternSelected on this holder.
            VibrationPatternDialog fragment = new VibrationPatternDialog(this, vibrationView.getText().toString());
            fragment.show(manager, "VibrationPatternsDialog");
        }

        @Override
        public void onSoundSelected(String title) {
            // Only premium users change anything. Otherwise the choice is dropped, and the intro
            // dialog is shown with a localized title string as its fragment tag.
            if (premium) {
                soundView.setText(title);
                MobileApp.contacts.get(this.getAdapterPosition()).setSound(title);
                MobileApp.saveContacts();
            } else {
                FragmentManager manager = ((FragmentActivity)itemView.getContext()).getSupportFragmentManager();
                ContactsIntroDialog fragment = new ContactsIntroDialog();
                fragment.show(manager, itemView.getContext().getString(R.string.intro_to_contacts_title));
            }
        }

        @Override
        public void onPatternSelected(long[] pattern, String title) {
            // Only the title is stored on the entry. The pattern array passed in is not used here,
            // and the pattern is looked up again by name when a notification is sent.
            if (premium) {
                vibrationView.setText(title);
                MobileApp.contacts.get(this.getAdapterPosition()).setVibration(title);
                MobileApp.saveContacts();
            } else {
                FragmentManager manager = ((FragmentActivity)itemView.getContext()).getSupportFragmentManager();
                ContactsIntroDialog fragment = new ContactsIntroDialog();
                fragment.show(manager, itemView.getContext().getString(R.string.intro_to_contacts_title));
            }
        }
    }

    /**
     * Static entry point used by the Snackbar action; it simply forwards to this adapter's
     * undoRemove.
     */
    public static void onUndoClick(ContactAdapter adapter, View view) {
        adapter.undoRemove(view);
    }

    private void undoRemove(View view) {
        restoreRule();
    }

    private void showUndoSnackbar(String appRuleTitle) {
        Snackbar snackbar = Snackbar.make(anchorView, "❌ " + appRuleTitle, Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", view -> onUndoClick(this, view));
        snackbar.show();
    }

    private void restoreRule() {
        // Reinserts at the remembered index. This needs removedPosition to be no larger than the
        // list's current size, or add throws IndexOutOfBoundsException. The insert comes before
        // notifyItemInserted so the new row binds to the restored entry.
        rules.add(this.removedPosition, this.removedRule);
        MobileApp.saveContacts();
        notifyItemInserted(this.removedPosition);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Remembers the parent RecyclerView as the anchor for the undo Snackbar.
        anchorView = parent;

        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row_layout, parent, false);
        // Return a new holder instance
        return new ContactViewHolder(contactView);
    }

    public void removeRule(int position) {
        // The entry and index are saved before the list is changed. After remove, get(position)
        // would return the next entry instead.
        removedRule = rules.get(position);
        removedPosition = position;
        rules.remove(position);
        MobileApp.saveContacts();
        // Notifying after the list change lets the RecyclerView animate the row out, and then the
        // Snackbar offers UNDO with the removed title.
        notifyItemRemoved(position);
        showUndoSnackbar(removedRule.getTitle());
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        viewHolder.titleView.setText(rules.get(position).getTitle());
        // A null vibration shows "Default" and a null sound shows "knock". These are the same
        // names that PhonePresenter treats as "no override" when it resolves sound and vibration.
        if (rules.get(position).getVibration() != null){
            viewHolder.vibrationView.setText(rules.get(position).getVibration());
        } else {
            viewHolder.vibrationView.setText("Default");
        }
        if (rules.get(position).getSound() != null) {
            viewHolder.soundView.setText(rules.get(position).getSound());
        } else {
            viewHolder.soundView.setText("knock");
        }
        viewHolder.historySwitch.setChecked(rules.get(position).isHistoryEnabled());
        viewHolder.instantSwitch.setChecked(rules.get(position).isInstant());
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }
}

/*
 * RecyclerView adapter that shows one row per Contact, with its title, package, icon, vibration
 * name, sound name and history switch. Each row's holder opens a sound or vibration dialog and
 * gets the choice back as that dialog's listener. Edits are written into MobileApp.apps at the
 * holder's adapter position and stored with MobileApp.saveApps. Rows are bound from the list
 * passed to the constructor but edited in MobileApp.apps, so both lists must have the same order.
 * A static premium flag gates every edit.
 */
package com.dranodex.informer.wear;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.wear.dialog.SoundSelectorDialog2;
import app.wear.dialog.VibrationPatternDialog;
import model.Contact;

public class AppListAdapter
    extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>
{
    /**
     * Static so the static nested holder can read it. It is shared by all adapter instances, and
     * the most recently constructed adapter sets it.
     */
    private static boolean premiumUnlocked;
    /**
     * The list the rows are bound from. Only the reference is kept, so later changes to that list
     * show up on the next bind.
     */
    private List<Contact> items;

    /**
     * Implements both dialog listener interfaces so that the dialogs it opens can call it back
     * directly with the user's choice.
     */
    public static class AppViewHolder
        extends RecyclerView.ViewHolder
        implements VibrationPatternDialog.PatternListener, SoundSelectorDialog2.SoundListener
    {
        private View rowView;
        private ImageView iconView;
        public TextView titleText;
        public TextView vibrationText;
        public TextView soundText;
        public SwitchCompat historySwitch;
        public TextView packageText;

        public AppViewHolder(final View myView) {
            super(myView);

            // The row view is kept so the click handlers can reach its context and, through it,
            // the fragment manager.
            this.rowView = myView;
            // app title
            this.titleText = myView.findViewById(R.id.title_textview_id);
            this.iconView = myView.findViewById(R.id.icon_id);
            this.vibrationText = myView.findViewById(R.id.vibration_textview_id);
            this.packageText = myView.findViewById(R.id.pack_textview_id);
            this.vibrationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onVibrationClick(view);
                }
            });
            this.soundText = myView.findViewById(R.id.sound_textview_id);
            this.soundText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSoundClick(view);
                }
            });
            this.historySwitch = myView.findViewById(R.id.history_switch_id);
            // A click listener fires only on user taps, not when onBindViewHolder calls
            // setChecked, so binding never writes preferences.
            this.historySwitch.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (premiumUnlocked) {
                                MobileApp.apps.get(getAdapterPosition()).setHistoryEnabled(historySwitch.isChecked());
                                // update SharedPreferences
                                SharedPreferences.Editor editor = MobileApp.preferences.edit();
                                // The preference key is the package name shown in the row.
                                // onBindViewHolder reads the same key to restore the switch.
                                editor.putBoolean(packageText.getText().toString(), historySwitch.isChecked());
                                editor.apply();
                                // save the apps
                                MobileApp.saveApps();
                            } else {
                                // Without premium nothing is saved. After 800 ms the switch is set
                                // to on, whatever state it had before the tap.
                                Toast.makeText(v.getContext(), "This is a premium option", Toast.LENGTH_SHORT).show();
                                // don't change state if not subscribed (switch it back)
                                historySwitch.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                historySwitch.setChecked(true);
                                            }
                                        },
                                        800
                                );
                            }
                        }
                    }
            );
        } // AppViewHolder

        private void onSoundClick(View v) {
            // The row's context must be a FragmentActivity, or this cast throws.
            FragmentManager fm = ((FragmentActivity) rowView.getContext())
                    .getSupportFragmentManager();
            // The current text is passed in so the dialog can start from the present choice.
            SoundSelectorDialog2 dialog = new SoundSelectorDialog2(
                    this, soundText.getText().toString());
            dialog.show(fm, "SoundSelectorDialog");
        }

        private void onVibrationClick(View v) {
            FragmentManager fm = ((FragmentActivity) rowView.getContext())
                    .getSupportFragmentManager();
            VibrationPatternDialog dialog = new VibrationPatternDialog(
                    this, vibrationText.getText().toString());
            dialog.show(fm, "VibrationPatternsDialog");
        }

        @Override
        public void onSoundSelected(String name) {
            // Without premium the choice is dropped and the row text stays as it was.
            if (premiumUnlocked) {
                soundText.setText(name);

                // update the apps list
                MobileApp.apps.get(getAdapterPosition()).setSound(name);

                // save the apps
                MobileApp.saveApps();
            }
        }

        @Override
        public void onPatternSelected(long[] pattern, String patternName) {
            if (premiumUnlocked) {
                vibrationText.setText(patternName);

                // update the apps list
                MobileApp.apps.get(getAdapterPosition()).setVibration(patternName);

                // save the apps
                MobileApp.saveApps();
            }
        }
    }
    private PackageManager packageManager;


    // Provide a suitable constructor (depends on the kind of dataset)
    public AppListAdapter(final List<Contact> myDataset, boolean p) {
        packageManager = MobileApp.appContext.getPackageManager();
        items = myDataset;
        // Overwrites the shared static flag, which also affects holders created by other adapters.
        premiumUnlocked = p;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AppListAdapter.AppViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // create a new view
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View myView = layoutInflater.inflate(R.layout.app_row_layout, parent, false);
        return new AppViewHolder(myView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // get element from your items at this position
        // replace the contents of the view with that element
        final String title = items.get(position).getTitle();
        holder.titleText.setText(title);
        // the vibration
        if (items.get(position).getVibration() != null) {
            holder.vibrationText.setText(items.get(position).getVibration());
        } else {
            // The fallback texts here and for the sound are display-only and are not written back
            // to the Contact.
            holder.vibrationText.setText("Default");
        }
        // the notifi sound
        if (items.get(position).getSound() != null) {
            holder.soundText.setText(items.get(position).getSound());
        } else {
            holder.soundText.setText("knock");
        }
        // the history switch
        holder.historySwitch.setChecked(items.get(position).isHistoryEnabled());
        // the app package text
        final String packageName = items.get(position).getPackageName();
        if (packageName != null) {
            holder.packageText.setText(packageName);
            // This overrides the value set just above, so the stored preference wins. For example,
            // a contact with history enabled and no saved preference shows the switch off.
            holder.historySwitch.setChecked(MobileApp.preferences.getBoolean(packageName, false));
            // use the cached icon if there is one
            if (MobileApp.appIcons.containsKey(packageName)) {
                holder.iconView.setImageDrawable(MobileApp.appIcons.get(packageName));
            } else {
                holder.iconView.setImageResource(R.drawable.ilogo);
            }
        } else {
            holder.packageText.setText("");
            holder.iconView.setImageResource(R.drawable.ilogo);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

}

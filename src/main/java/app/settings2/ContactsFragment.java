/*
 * Builds the chats list in code as a vertical RecyclerView over the shared MobileApp.contacts
 * list, with no layout file. The subscription flag is read once each time the view is created. It
 * goes to the adapter and also decides whether the intro dialog opens, so a change only shows when
 * the view is rebuilt.
 */
package app.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranodex.informer.wear.ContactAdapter;
import com.dranodex.informer.wear.MobileApp;
import com.dranodex.informer.wear.R;

import app.wear.dialog.ContactsIntroDialog;

/**
 * Chats tab: one row per contact rule in MobileApp.contacts. A swipe removes a rule, and the
 * snackbar's UNDO puts it back. A user who isn't subscribed sees the contacts intro first.
 */
public class ContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // An absent key counts as not subscribed.
        boolean subscribed = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean("subscribed", false);
        final ContactAdapter adapter = new ContactAdapter(MobileApp.contacts, subscribed);
        list.setAdapter(adapter);
        // Drag flags of 0 and onMove returning false turn off reordering. Only horizontal swipes
        // are handled, and both directions remove.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // getAdapterPosition gives the row's current index in the adapter, which is what
                // removeRule receives.
                adapter.removeRule(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(list);
        if (!subscribed) {
            // The tag is the localized title, and the dialog opens again every time the view is
            // created while the user is unsubscribed.
            new ContactsIntroDialog().show(getFragmentManager(), getString(R.string.intro_to_contacts_title));
        }
        return list;
    }
}

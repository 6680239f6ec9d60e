/*
 * Builds the apps list in code as a vertical RecyclerView over the shared MobileApp.apps list. The
 * subscribed flag, false when unset, is read at view creation and handed to AppListAdapter. Unlike
 * the chats tab, rows here have no swipe handling.
 */
package app.settings2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranodex.informer.wear.AppListAdapter;
import com.dranodex.informer.wear.MobileApp;

/**
 * Apps tab: one row per app in MobileApp.apps, with its forwarding switch, sound and vibration.
 */
public class ViewPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        boolean subscribed = PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean("subscribed", false);
        list.setAdapter(new AppListAdapter(MobileApp.apps, subscribed));
        return list;
    }
}

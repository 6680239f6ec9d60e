/*
 * Hosts three settings screens behind a bottom navigation bar and swaps ViewPagerFragment,
 * ContactsFragment or SettingsFragment2 into one content container. On a fresh start it opens the
 * contacts screen only when contacts are loaded and the subscribed preference is true; otherwise
 * it opens the settings screen. The window title shows the app version, with Premium in front when
 * subscribed.
 */
package com.dranodex.informer.wear;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.appcompat.app.AppCompatActivity;
import app.settings2.ContactsFragment;
import app.settings2.SettingsFragment2;
import app.settings2.ViewPagerFragment;

public class BottomNaviPrefActivity extends AppCompatActivity {
    BottomNavigationView bottomNavigation;
    private SharedPreferences prefs;

    /**
     * The replace removes the current fragment and is not added to the back stack, so Back leaves
     * the activity instead of returning to the previous tab.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentContainer, fragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileApp.log("Informer/BottomNavi", "onCreate");
        setContentView(R.layout.bottom_navi_layout);

        getSupportActionBar().show();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // An id not matched here still returns true, so the item shows as selected while
                // the content stays the same.
                switch (item.getItemId()) {
                    case R.id.menu_apps_id:
                        showFragment(new ViewPagerFragment());
                        break;
                    case R.id.menu_chats_id:
                        showFragment(new ContactsFragment());
                        break;
                    case R.id.menu_settings_id:
                        showFragment(new SettingsFragment2());
                        break;
                }
                // Returning true tells the bar to mark the tapped item as selected.
                return true;
            }
        });

        final Fragment fragment;
        // For example, with three contacts loaded and subscribed false, the settings screen is
        // opened. With no contacts, or a null list, the settings screen is opened regardless of
        // subscription.
        if (MobileApp.contacts != null && MobileApp.contacts.size() > 0) {
            MobileApp.log("Informer/BottomNavi", "contacts.size " + MobileApp.contacts.size());
            final boolean subscribed = PreferenceManager.getDefaultSharedPreferences(BottomNaviPrefActivity.this).getBoolean("subscribed", false);
            if (subscribed) {
                fragment = new ContactsFragment();
            } else {
                fragment = new SettingsFragment2();
            }
        } else {
            fragment = new SettingsFragment2();
        }
        // A recreated activity keeps the tab and dialogs the framework restored.
        if (savedInstanceState == null) {
            showFragment(fragment);
        }

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean subscribed = prefs.getBoolean("subscribed", false);

            // the app main title/version
            final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionStr = pinfo.versionName;

            // Example: subscribed with version name 2.1 gives "Premium Informer 2.1".
            setTitle(subscribed ? "Premium Informer " + versionStr : "Informer " + versionStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}

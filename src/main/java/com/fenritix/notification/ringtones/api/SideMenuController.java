/*
 * Builds the drawer's four fixed menu rows, each pairing a title string and icon with a target
 * activity class, and hands them to a MenuAdapter on the given list. The click listener keeps the
 * same list, so a tapped row's position picks its target. A tap always closes the drawer, then
 * starts the target only when it differs from the activity hosting the menu.
 */
package com.fenritix.notification.ringtones.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenritix.notification.ringtones.R;
import com.fenritix.notification.ringtones.activity.ActivityDownloads;
import com.fenritix.notification.ringtones.activity.ActivityFavorites;
import com.fenritix.notification.ringtones.activity.ActivityRingtones;
import com.fenritix.notification.ringtones.activity.ActivitySettings;
import com.fenritix.notification.ringtones.adapter.MenuAdapter;
import com.fenritix.notification.ringtones.classes.str_menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the side menu of a drawer screen. A tap closes the drawer and opens the row's screen.
 */
public class SideMenuController {

    public void setup(ListView listView, final Activity activity, final DrawerLayout drawerLayout) {
        // final so the click listener can read it later.
        final List<str_menu> items = new ArrayList<str_menu>();
        items.add(new str_menu(0, activity.getString(R.string.menu_ringtones), R.mipmap.ic_bell_white_24dp, ActivityRingtones.class));
        items.add(new str_menu(1, activity.getString(R.string.menu_favorites), R.drawable.ic_favorite_white_24dp, ActivityFavorites.class));
        items.add(new str_menu(2, activity.getString(R.string.menu_downloads), R.drawable.ic_file_download_white_24dp, ActivityDownloads.class));
        items.add(new str_menu(3, activity.getString(R.string.menu_settings), R.drawable.ic_adjust_white_24dp, ActivitySettings.class));

        // The order of the rows gives the tap positions used below: 0 ringtones, 1 favourites, 2
        // downloads, 3 settings.
        listView.setAdapter(new MenuAdapter(activity, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                Class<?> target = items.get(position).getActivity();
                // Tapping the row of the current screen only closes the drawer, so no new instance
                // of it is started.
                if (!target.equals(activity.getClass())) {
                    activity.startActivity(new Intent(activity, target));
                }
            }
        });
    }
}

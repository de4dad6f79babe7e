/*
 * Feeds a view pager one tab per page-list entry, titled by the entry's name, while each page is a
 * new ringtone list fragment created without arguments.
 */
package com.fenritix.notification.ringtones.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.notification.ringtones.fragments.RingtoneListFragment;
import com.fenritix.notification.ringtones.classes.str_pager;

import java.util.List;

public class ListPagerAdapter extends FragmentPagerAdapter {
    private List<str_pager> pages;
    private int pageCount;

    public ListPagerAdapter(FragmentManager fm, List<str_pager> tabList) {
        super(fm);
        this.pages = tabList;
        // The size is read once here, so getCount does not follow later changes to the list.
        this.pageCount = pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position is ignored, so every page holds the same kind of fragment and only the titles
        // differ.
        return RingtoneListFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position % pageCount).getName();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

}

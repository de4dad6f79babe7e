/*
 * Backs a view pager whose tab count and titles come from a page list, but whose every page is a
 * new downloaded-ringtones fragment created without arguments.
 */
package com.fenritix.notification.ringtones.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.fragments.DownloadedRingtonesFragment;

import java.util.List;

public class PlainPagerAdapter extends FragmentPagerAdapter {
    private List<str_pager> pages;
    private int pageCount;

    public PlainPagerAdapter(FragmentManager fm, List<str_pager> tabList) {
        super(fm);
        this.pages = tabList;
        // Read once here; getCount returns this cached value, not the list's current size.
        this.pageCount = pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position is unused, so each call yields an equivalent fragment.
        return DownloadedRingtonesFragment.newInstance();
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

/*
 * Drives a tabbed pager in which the first tab shows a categories fragment and each later tab a
 * ringtone-type fragment keyed by its position, with every title taken from the page list entry at
 * that position.
 */
package com.fenritix.notification.ringtones.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.fragments.CategoriesFragment;
import com.fenritix.notification.ringtones.fragments.RingtoneTypeFragment;

import java.util.List;

public class TabbedPagerAdapter extends FragmentPagerAdapter {
    private List<str_pager> pages;
    private int pageCount;

    public TabbedPagerAdapter(FragmentManager fm, List<str_pager> tabList) {
        super(fm);
        this.pages = tabList;
        this.pageCount = pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 maps to the categories page built with false; any other position, say 2 of 4
        // pages, passes 2 % 4 = 2 as the type index, because positions stay below pageCount.
        return position == 0 ? CategoriesFragment.newInstance(false) : RingtoneTypeFragment.newInstance(position % pageCount);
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

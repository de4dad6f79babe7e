/*
 * Supplies a view pager with one ringtone-list fragment per entry of a page list, built from that
 * entry's category and sort, and titles each tab with the entry's name; an empty list gives a
 * pager with no pages.
 */
package com.fenritix.notification.ringtones.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenritix.notification.ringtones.classes.str_pager;
import com.fenritix.notification.ringtones.fragments.PagedRingtonesFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private List<str_pager> pages;
    private int pageCount;

    public CategoryPagerAdapter(FragmentManager fm, List<str_pager> tabList) {
        super(fm);
        this.pages = tabList;
        this.pageCount = pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to pageCount minus one, so the modulo leaves the index unchanged;
        // with 3 pages, position 2 gives 2 % 3 = 2.
        return PagedRingtonesFragment.newInstance(pages.get(position % pageCount).getCategory(), pages.get(position % pageCount).getSort());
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

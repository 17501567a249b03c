/*
 * Serves fragments from a list the caller supplies. The count argument, not the list's size,
 * decides how many pages the pager shows, so count must not exceed list.size(), or getItem fails
 * with an out-of-range index.
 */
package com.app.okxueche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages through a ready list of fragments, showing the first count of them.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<? extends Fragment> list;
    private int count;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> list, int count) {
        super(fm);
        // The list is kept by reference rather than copied, so later changes to the caller's list
        // show up in later getItem calls.
        this.list = list;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}

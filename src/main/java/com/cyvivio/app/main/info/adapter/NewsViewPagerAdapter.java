/*
 * Pager adapter over a fixed fragment array whose titles are string resource ids, resolved on
 * demand.
 */
package com.cyvivio.app.main.info.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments, titled by string resources.
 */
public class NewsViewPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final Fragment[] fragments;
    private final int[] titles;

    public NewsViewPagerAdapter(FragmentManager fm, Context context, Fragment[] fragments, int[] titles) {
        // User-visible-hint behaviour, so BaseFragment pages get shown and hidden callbacks from
        // page changes.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Resolved on each call against the stored context, so titles needs an entry for every
        // page index.
        return context.getString(titles[position]);
    }
}

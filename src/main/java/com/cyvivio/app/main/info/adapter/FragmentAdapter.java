/*
 * Pager adapter over a fixed fragment array with optional titles.
 */
package com.cyvivio.app.main.info.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of fixed fragments, titled by position.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;
    private final CharSequence[] titles;

    public FragmentAdapter(FragmentManager fm, Context context, Fragment[] fragments, CharSequence[] titles) {
        // This behaviour makes the pager call setUserVisibleHint on its pages, which is what
        // drives BaseFragment's shown and hidden callbacks.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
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
        // A null array gives zero pages.
        return fragments == null ? 0 : fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles give null; e.g. three pages and two titles leave position 2 untitled.
        return titles == null || position >= titles.length ? null : titles[position];
    }
}

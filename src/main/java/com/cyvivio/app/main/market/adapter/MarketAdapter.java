/*
 * Pages a caller-supplied list of fragments, with optional tab titles from a parallel array. The
 * list is kept by reference, so its size at each getCount call sets the page count. Positions
 * beyond the list or the titles array give a null fragment or a null title.
 */
package com.cyvivio.app.main.market.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MarketAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> data;
    private String[] titles;

    public MarketAdapter(FragmentManager fm, List<? extends Fragment> data) {
        this(fm, data, null);
    }

    public MarketAdapter(FragmentManager fm, List<? extends Fragment> data, String[] titles) {
        super(fm);
        this.data = data;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && titles.length > position ? titles[position] : null;
    }

    @Override
    public Fragment getItem(int position) {
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }
}

/*
 * Pages a list of stock entries through a FragmentPagerAdapter, creating each page's fragment
 * lazily through the subclass's createFragment and caching it by position in a SparseArray.
 * getItem puts the entry and its position into the fragment's arguments under "object" and "arg"
 * before caching it, so later calls return the same instance. showFragment walks the cached
 * fragments and tells each BaseFragment whether it is the current page. Only pages that getItem
 * has already built receive these callbacks.
 */
package com.cyvivio.app.main.market.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.common.BUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCommonDetailAdapter<T extends BaseStock> extends FragmentPagerAdapter {

    private final SparseArray<Fragment> mFragments;
    private final List<T> mList;

    public AbsCommonDetailAdapter(FragmentManager fm, List<T> list, int listSize) {
        super(fm);
        // listSize only sets the initial capacity; the contents are copied from list into a new
        // ArrayList, so adding to or removing from the caller's list later does not change the
        // page count.
        mList = new ArrayList<>(listSize);
        if (list != null) {
            mList.addAll(list);
        }

        int fragmentSize = list == null ? 0 : list.size();
        mFragments = new SparseArray<>(fragmentSize);
    }


    @Override
    public Fragment getItem(int position) {
        BaseStock item = mList.get(position);
        Fragment fragment = mFragments.get(position);
        if (fragment == null) {
            // The cast is unchecked, but item was read from mList, so it is a T.
            fragment = createFragment((T) item, position);
            // A null fragment is returned without being cached, so the next getItem for this
            // position calls createFragment again.
            if (fragment == null) return null;
            // Arguments the subclass already set are kept and extended, so its own keys survive
            // next to "object" and "arg".
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable("object", item);
            args.putInt("arg", position);
            fragment.setArguments(args);
            mFragments.put(position, fragment);
        }
        return fragment;
    }

    protected abstract @Nullable Fragment createFragment(T item, int pos);


    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * Out-of-range positions return null instead of throwing, unlike getItem, which indexes mList
     * directly.
     */
    public T getItemData(int position) {
        if (position >= 0 && position < getCount()) {
            return mList.get(position);
        }
        return null;
    }

    public Fragment getFragment(int pos) {
        return mFragments.get(pos);
    }

    /**
     * A negative pos sends no callbacks at all, while a pos with no cached fragment hides every
     * cached BaseFragment.
     */
    public void showFragment(int pos) {
        if (pos >= 0) {
            for (int position : BUtils.keys(mFragments)) {
                Fragment fragment = mFragments.get(position);
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (position != pos) {
                        baseFragment.onFragmentHidden();
                    } else {
                        baseFragment.onFragmentShown();
                    }
                }
            }
        }
    }

    /**
     * Returns the internal copy, so changing it changes what getCount reports.
     */
    public List<T> getList() {
        return mList;
    }

}

/*
 * Feeds fixed lists of fragments and title data to a state-saving fragment pager; subclasses only
 * turn a title item into its text.
 */
package com.cyvivio.app.widget.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class AbsFragmentAdapter<T>(
        fragmentManager: FragmentManager,
        var fragments: MutableList<Fragment>,
        var titles: MutableList<T>)
    : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * The page count comes from fragments alone, so titles needs at least as many entries as
     * fragments.
     */
    final override fun getPageTitle(position: Int): CharSequence? {
        return getPagerTitle(titles[position])
    }

    abstract fun getPagerTitle(data: T) : CharSequence
}

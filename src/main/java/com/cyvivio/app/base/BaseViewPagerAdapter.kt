/*
 * Serves a fixed list of fragments to a ViewPager, resuming only the visible page, with optional
 * page titles taken by position.
 */
package com.cyvivio.app.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class BaseViewPagerAdapter(
    private val fragmentManager: FragmentManager,
    var fragmentList: List<Fragment>
) :
    FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    var titleList: List<String>? = null

    /**
     * Returns null while titleList is unset; a titleList shorter than fragmentList throws for the
     * missing positions.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titleList?.get(position)
    }
}

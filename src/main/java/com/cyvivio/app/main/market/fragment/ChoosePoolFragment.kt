/*
 * Builds a two-page tabbed pager whose tab labels come from a string array resource, and styles
 * the selected tab through a custom tab view. Selecting a tab gives it a custom view in the themed
 * selected text color. Unselecting clears that view, so the tab falls back to its default look.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.util.setCustomTab
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_choose_pool.*

class ChoosePoolFragment : BaseFragment() {
    override fun initLayout(view: View) {
        val tabArray = resources.getStringArray(R.array.hyChoosPoolTabs)
        // Pages are paired with titles by index, so this order must match the order of the entries
        // in the tab string array.
        val mFragmentList = mutableListOf<BaseFragment>(
            PatternChooseFragment(),
            HyStockSelectionFragment()
        )
        val ChoosePoolPageAdapter =
            BaseViewPagerAdapter(childFragmentManager, mFragmentList)
        ChoosePoolPageAdapter.titleList = tabArray.asList()
        vp_hy_choose.adapter = ChoosePoolPageAdapter
        tab_hy_choose.setupWithViewPager(vp_hy_choose)
        // With only two pages, a limit of one keeps the other page built while either page is
        // shown.
        vp_hy_choose.offscreenPageLimit = 1
        tab_hy_choose.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                requireContext().setCustomTab(
                    tab,
                    textColor = UIUtils.getColorByAttr(
                        context, R.attr.hy_tab_selected_text
                    )
                )
            }
        })
        // The listener is added after setupWithViewPager has already selected the first tab, so it
        // misses that selection and the first tab is styled here by hand.
        requireContext().setCustomTab(
            tab_hy_choose.getTabAt(0),
            textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        )
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_choose_pool
    }

    override fun getPageTitle(): String {
        return "选股池"
    }

    override fun initData() {

    }
}

/*
 * Shows a tabbed pager with a single sub page and fills header texts from the first item of a
 * pattern list loaded by the view model. initLayout builds the pager and tab styling, and initData
 * observes the list and then asks for it, so the header is filled when data arrives.
 */
package com.cyvivio.app.main.market.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.common.BUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.viewmodel.PatternChooseViewModel
import com.cyvivio.util.setCustomTab
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.TextView

class PatternChooseFragment : BaseFragment() {
    private val chooseViewModel by lazy { ViewModelProvider(this).get(PatternChooseViewModel::class.java) }

    override fun initLayout(view: View) {
        val tabs = resources.getStringArray(R.array.hyPatternSubTabs)
        // Holds one page, but the adapter takes its titles from the full string array.
        val fragmentList = mutableListOf<BaseFragment>()
        fragmentList.add(PatternChooseSubFragment.create(1))
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragmentList)
        adapter.titleList = tabs.asList()
        requireView().findViewById<ViewPager>(R.id.vp_hy_pc_choose).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_hy_pc_choose)
            .setupWithViewPager(requireView().findViewById(R.id.vp_hy_pc_choose))
        // Only the selected tab keeps a custom view with the selected-text colour; unselecting
        // removes it.
        requireView().findViewById<TabLayout>(R.id.tab_hy_pc_choose)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    requireContext().setCustomTab(
                        tab,
                        textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
                    )
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView = null
                }

            })
        // Selecting the first tab does not pass through the listener added above, so it is styled
        // directly.
        requireContext().setCustomTab(
            requireView().findViewById<TabLayout>(R.id.tab_hy_pc_choose).getTabAt(0),
            textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        )
    }

    override fun initData() {
        // Only element 0 is shown, and an empty list leaves the header texts unchanged.
        chooseViewModel.patternList.observe(this) {
            if (it.isNotEmpty()) {
                updatePatternViews(it[0])
            }
        }
        chooseViewModel.requestPatternList()
    }

    /**
     * With a null message, both intro fields receive null.
     */
    private fun updatePatternViews(info:Living) {
        requireView().findViewById<TextView>(R.id.tv_hy_pc_name).text = info.teacherName
        // messages longer than 6 chars are split over two lines after the 6th char
        val len = if (info.message?.length?:0 > 6) 6 else 0
        requireView().findViewById<TextView>(R.id.tv_hy_pc_intro1).text = info.message?.substring(0, len)
        requireView().findViewById<TextView>(R.id.tv_hy_pc_intro2).text = info.message?.substring(len)
    }

    override fun getPageTitle(): String {
        return BUtils.getString(R.string.home_menu_pattern_choose)
    }

    override fun getLayoutResource() = R.layout.fragment_hy_pattern_choose
}

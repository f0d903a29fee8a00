/*
 * A fragment sets up a four-page tabbed pager: two HySelectionFragment pages, created with the
 * values 20 and 21, and two web pages loaded from H5 URLs. The tab strip is bound to the pager,
 * and only the selected tab carries a custom view in the themed selected colour. A date label
 * opens a CustomDatePicker whose range runs from a fixed start date to the current time. Picking a
 * date sends the formatted string to both selection pages and shows it on the label.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.common.BUtils
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseIndexLoopFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.main.market.feature.widget.CustomDatePicker
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.util.AppManager
import com.cyvivio.util.setCustomTab
import com.velvono.util.DateTimeUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

/**
 * 投资商机
 */
class InvestChanceFragment : BaseIndexLoopFragment() {

    /**
     * Both selection pages are kept in fields so the picker callback can reach them after the
     * layout is built.
     */
    private var hySelectionEarlyFragment: HySelectionFragment? = null
    private var hySelectionTradingFragment: HySelectionFragment? = null
    /**
     * Built in initDatePicker at the end of initChildLayout; the label's click handler
     * dereferences it with !!.
     */
    private var mDatePicker: CustomDatePicker? = null

    override fun initChildData() {
    }

    override fun updateIndexQuteChild(symbol: Symbol) {
    }

    override fun getChildLayoutResource(): Int {
        return R.layout.fragment_invest_chance
    }

    override fun getPageTitle(): String {
        return BUtils.getString(R.string.home_invest_chance)
    }

    override fun initChildLayout(view: View?) {
        hySelectionEarlyFragment = HySelectionFragment.create(20)
        hySelectionTradingFragment = HySelectionFragment.create(21)
        val potentialFragment = SelectionWebFragment.create(AppManager.getH5Url("latentDiaries"))
        val forwardFragment = SelectionWebFragment.create(AppManager.getH5Url("forwardEvents"))
        // The adapter pairs pages with the hyInvestChanceTabs titles by index, so both lists must
        // stay in the same order.
        val fragments = mutableListOf<BaseFragment>(
            hySelectionEarlyFragment!!,
            hySelectionTradingFragment!!,
            potentialFragment, forwardFragment
        )
        val titles = resources.getStringArray(R.array.hyInvestChanceTabs)
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragments)
        adapter.titleList = titles.asList()
        requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).setupWithViewPager(requireView().findViewById(R.id.vp_hy_inc))
        requireView().findViewById<ViewPager>(R.id.vp_hy_inc).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Clearing the custom view on the unselected tab leaves the styled view on the
            // selected tab alone.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                requireContext().setCustomTab(
                    tab,
                    textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
                )
            }
        })
        // The first tab starts out selected without a selection event, so it is styled here
        // directly.
        requireContext().setCustomTab(
            requireView().findViewById<TabLayout>(R.id.tab_hy_invest_chance).getTabAt(0),
            textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        )
        requireView().findViewById<TextView>(R.id.tv_data)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The label's current text is passed as the picker's starting value; it was
                    // written with long2Str(…, false), the same formatting the callback uses.
                    mDatePicker!!.show(requireView().findViewById<TextView>(R.id.tv_data).text.toString())

                }
            })
        initDatePicker()
    }

    override fun closeTimeChild() {
    }

    override fun switchIndexChild() {
    }

    private fun initDatePicker() {
        // The earliest selectable date, parsed with the same false flag used when formatting dates
        // for display.
        val beginTime = "2008-05-01"
        val startTime = DateTimeUtils.str2Long(beginTime, false)
        val endTime = System.currentTimeMillis()
        // 通过时间戳初始化日期，毫秒级别
        requireView().findViewById<TextView>(R.id.tv_data).text = DateTimeUtils.long2Str(endTime, false)
        // One timestamp is formatted the same way for the two selection pages and the label, so
        // all three show the same date.
        mDatePicker = CustomDatePicker(mActivity, object : CustomDatePicker.Callback {
            override fun onTimeSelected(timestamp: Long) {
                hySelectionEarlyFragment!!.setDateTimeString(DateTimeUtils.long2Str(timestamp, false))
                hySelectionTradingFragment!!.setDateTimeString(DateTimeUtils.long2Str(timestamp, false))
                requireView().findViewById<TextView>(R.id.tv_data).text = DateTimeUtils.long2Str(timestamp, false)
            }
        }, startTime, endTime)
        mDatePicker!!.setCancelable(true)
        mDatePicker!!.setCanShowPreciseTime(false)
        mDatePicker!!.setScrollLoop(false)
        mDatePicker!!.setCanShowAnim(false)
    }

    class SelectionWebFragment : AbsWebFragment() {
        override fun initChildLayout() {
        }

        override fun initChildData() {
        }

        companion object {
            /**
             * The URL is stored in the arguments bundle under "url"; arguments are restored when
             * the system recreates the fragment.
             */
            fun create(url: String): SelectionWebFragment {
                val fragment = SelectionWebFragment()
                val args = Bundle()
                args.putString("url", url)
                fragment.arguments = args
                return fragment
            }
        }
    }
}

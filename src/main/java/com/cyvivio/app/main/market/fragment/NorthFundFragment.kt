/*
 * Shows net north-bound fund inflow as a chart with three curves that can each be toggled, plus a
 * headline total, and adds two ranking pages when it is hosted on its own. initLayout wires the
 * views, and initData starts observing the view model's colour-keyed map of trend helpers and
 * sends the first request. Each map the view model emits is drawn by updateFundCurve.
 * curveColorList is the shared state: its order fixes which curve is which, it goes with every
 * request, and its first entry locates the headline value. A runnable that re-posts itself
 * refreshes the data; onResume starts it, checkbox changes restart it, and onDestroy cancels it.
 */
package com.cyvivio.app.main.market.fragment

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseFragmentActivity
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.chart.widget.MultipleTrendChartView
import com.cyvivio.app.main.market.fragment.npage.HSRankingTop10Fragment
import com.cyvivio.app.main.market.viewmodel.NorthFundViewModel
import com.cyvivio.app.main.market.widget.NorthFundIntroPopupWindow
import com.cyvivio.app.widget.WrapContentHeightViewPager
import com.cyvivio.common.BUtils
import com.cyvivio.util.setCustomTab
import com.cyvivio.util.toPrice
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

class NorthFundFragment : BaseFragment() {
    /**
     * Created lazily and scoped to this fragment, so the same view model serves both initData and
     * the refresh loop.
     */
    private val nfViewModel by lazy { ViewModelProvider(this).get(NorthFundViewModel::class.java) }
    /**
     * Set only in initLayout; it decides whether the ranking pager exists and whether tapping the
     * chart opens another page.
     */
    private var isStandAlonePage = false
    /**
     * Always holds three colours in the order north, hgt, sgt. Index 0 is later used to find the
     * north curve in the returned map.
     */
    private val curveColorList = mutableListOf<Int>()
    /**
     * Filled only on the stand-alone page; its order matches the tab titles and ViewPager pages,
     * so a pager index selects the right fragment.
     */
    private val fragmentList = mutableListOf<BaseFragment>()
    override fun getLayoutResource(): Int {
        return R.layout.fragment_north_fund
    }

    override fun initLayout(view: View) {
        // Being hosted by BaseFragmentActivity marks the stand-alone page, which shows the extra
        // group and the ranking list.
        if (activity is BaseFragmentActivity) {
            isStandAlonePage = true
            requireView().findViewById<Group>(R.id.group_north_inflow_extra).visibility =
                View.VISIBLE
        }
        // Placeholder shown until the first data emission replaces it.
        requireView().findViewById<TextView>(R.id.tv_hy_home_net_inflow).text = "0.00亿"
        requireView().findViewById<MultipleTrendChartView>(R.id.chart_home_north_fund).apply {
            coordinateValScale = 100.0
            setDec(0)
            isNeedCalculateMaxMin = true
        }
        // Each of the three toggles rebuilds the colour list and forces an immediate request.
        requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_north)
            .setOnCheckedChangeListener { buttonView, isChecked -> resetFlowInStocks() }
        requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_hgt)
            .setOnCheckedChangeListener { buttonView, isChecked -> resetFlowInStocks() }
        requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_sgt)
            .setOnCheckedChangeListener { buttonView, isChecked -> resetFlowInStocks() }
        // Only the embedded variant makes the chart clickable, so the stand-alone page cannot open
        // itself again.
        if (isStandAlonePage) {
            setupTop10List()
        } else {
            requireView().findViewById<MultipleTrendChartView>(R.id.chart_home_north_fund)
                .onClickChart {
                    // open the stand-alone north fund page
                    BaseFragmentActivity.start(requireContext(), 70777)
                }
        }
        requireView().findViewById<ImageView>(R.id.iv_hy_home_flow_in).setOnClickListener {
            NorthFundIntroPopupWindow().show(context, it)
        }
    }

    private fun setupTop10List() {
        val tabs = resources.getStringArray(R.array.hyNorthFundTabs)
        fragmentList.add(HSRankingTop10Fragment.create(1))
        fragmentList.add(HSRankingTop10Fragment.create(14))
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragmentList)
        adapter.titleList = tabs.asList()
        requireView().findViewById<WrapContentHeightViewPager>(R.id.vp_hy_ni_rank).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_hy_north_inflow)
            .setupWithViewPager(requireView().findViewById(R.id.vp_hy_ni_rank))
        // A selected tab gets a custom view in the selected-text colour. Unselecting drops the
        // custom view, so only one tab is styled at a time.
        requireView().findViewById<TabLayout>(R.id.tab_hy_north_inflow).addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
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
        // The listener reacts only to later changes, so the initially selected first tab is styled
        // here by hand.
        requireContext().setCustomTab(
            requireView().findViewById<TabLayout>(R.id.tab_hy_north_inflow).getTabAt(0),
            textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        )
    }

    override fun initData() {
        // Every emission redraws the chart with the fragment as lifecycle owner, so updates stop
        // when the fragment is destroyed.
        nfViewModel.multipleTrendHelper.observe(this) { dataMap ->
            updateFundCurve(dataMap)
        }
        curveColorList.add(UIUtils.getColor(context, R.color.orange_curve))
        curveColorList.add(UIUtils.getColor(context, R.color.purple_curve))
        curveColorList.add(UIUtils.getColor(context, R.color.blue_curve))
        // The first request goes out with all three colours fully opaque, so every curve starts
        // visible.
        nfViewModel.requestFundFlowIn(curveColorList)
    }

    private fun updateFundCurve(dataMap: Map<Int, TrendHelper>) {
        // The map is keyed by curve colour, so the first list slot is the north-bound curve; once
        // it is hidden this key is a fully transparent version of its colour.
        val northFundHelper = dataMap[curveColorList[0]]
        // The headline changes only when the north curve has a latest point with a non-null
        // nowPrice; otherwise the previous text stays. Example: a nowPrice of 12345 becomes 123.45
        // before formatting and gets the 亿 suffix.
        northFundHelper?.lastTrendData?.apply {
            this.nowPrice?.also {
                val futuresDisplayStr = (it.toDouble() / 100).toPrice() + "亿"
                requireView().findViewById<TextView>(R.id.tv_hy_home_net_inflow).text =
                    futuresDisplayStr
                requireView().findViewById<TextView>(R.id.tv_hy_home_net_inflow)
                    .setTextColor(BUtils.getColor(context, it.toDouble(), R.attr.home_title))
            }
        }
        val northFundView = requireView().findViewById<MultipleTrendChartView>(R.id.chart_home_north_fund)
        // The chart's colour list is copied from the map's keys in iteration order, so hidden
        // curves keep their transparent colour.
        northFundView.setCurveColors(
            mutableListOf<Int>().also { it.addAll(dataMap.keys) })
        // After the data is set with 32dp of bottom padding, postInvalidate schedules a redraw.
        northFundView.showChartView()
        northFundView.setData(
            dataMap,
            paddingBottom = UIUtils.dp2px(northFundView.context, 32f)
        )


        northFundView.postInvalidate()
    }

    private fun resetFlowInStocks() {
        // The list is rebuilt with one colour per checkbox in a fixed order: north, hgt, sgt. An
        // unchecked box gets a fully transparent version of its own colour, so each position still
        // matches its curve and no two keys are equal.
        curveColorList.clear()
        if (requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_north).isChecked) {
            curveColorList.add(UIUtils.getColor(context, R.color.orange_curve))
        } else {
            curveColorList.add(UIUtils.getColor(context, R.color.orange_curve) and 0x00FFFFFF)
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_hgt).isChecked) {
            curveColorList.add(UIUtils.getColor(context, R.color.purple_curve))
        } else {
            curveColorList.add(UIUtils.getColor(context, R.color.purple_curve) and 0x00FFFFFF)
        }
        if (requireView().findViewById<CheckBox>(R.id.cb_hy_home_chart_sgt).isChecked) {
            curveColorList.add(UIUtils.getColor(context, R.color.blue_curve))
        } else {
            curveColorList.add(UIUtils.getColor(context, R.color.blue_curve) and 0x00FFFFFF)
        }
        // Redraws at once from data the view model already holds for the new colours. An empty
        // result leaves the old chart until the fresh request returns.
        val temp = nfViewModel.getFundHistoryData(curveColorList)
        if (!temp.isEmpty()) {
            updateFundCurve(temp)
        }
        // Cancelling first keeps a single pending runnable. The manual flag below forces a request
        // even outside trade time.
        cancel(refreshFlowInTask)
        startRefreshNetFlow(true)
    }

    private fun startRefreshNetFlow(isManualReq:Boolean = false) {
        // && binds tighter than ||, so a manual request always fetches. A timed run fetches only
        // during trade time while the fragment is shown. The runnable is re-posted in every case,
        // so the loop never stops by itself.
        if(nfViewModel.isTradeTime() && isFragmentShown || isManualReq) {
            nfViewModel.requestFundFlowIn(curveColorList)
            refreshTop10List()
        }
        post(refreshFlowInTask, NET_FUND_TIME_LOOP)
    }

    /**
     * Fetches unconditionally with the current colour list, ignoring trade time.
     */
    private fun requestAll(){
        nfViewModel.requestFundFlowIn(curveColorList)
    }

    private fun refreshTop10List() {
        // Refreshes only the ranking page currently shown, and only on the stand-alone page where
        // the list was filled.
        if (fragmentList.isNotEmpty() && isStandAlonePage) {
            fragmentList[requireView().findViewById<WrapContentHeightViewPager>(R.id.vp_hy_ni_rank).currentItem].onRefresh()
        }
    }

    override fun getPageTitle(): String {
        return BUtils.getString(R.string.home_choice_north_fund)
    }


    /**
     * Each run calls startRefreshNetFlow, which posts this runnable again. This gives a fixed loop
     * until it is cancelled.
     */
    private val refreshFlowInTask = Runnable {
        startRefreshNetFlow()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.DEBUG.e("north_net_inflow", this.javaClass.simpleName + "==onResume")
        // Resuming fetches at once, then cancels and re-posts so at most one refresh runnable is
        // pending.
        requestAll()
        cancel(refreshFlowInTask)
        post(refreshFlowInTask, NET_FUND_TIME_LOOP)
    }

    override fun onDestroy() {
        // Cancelled before super so no queued refresh runs after the fragment is destroyed.
        cancel(refreshFlowInTask)
        super.onDestroy()
    }

    companion object {
        // refresh interval in milliseconds
        const val NET_FUND_TIME_LOOP: Long = 15000
    }
}

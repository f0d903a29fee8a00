/*
 * Shows a market-breadth screen: a bar chart of how many stocks fall into each rise/fall band,
 * proportional up/even/down bars, a trend line of those counts, the change of two index stocks
 * with their compare chart, and four stock-list tabs. initLayout builds the chart, the refresh
 * controls and the tabs. initData then wires one observer per RiseLimitViewModel LiveData, so each
 * response redraws only its own widgets. It finally starts a polling loop that requests fresh data
 * and refreshes the visible tab, reposting itself every REFRESH_TIME_INTERVAL until onDestroy
 * cancels it.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.main.market.chart.widget.MultipleTrendChartView
import com.cyvivio.app.main.market.fragment.npage.SpecifyStocksFragment
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.viewmodel.RiseLimitViewModel
import com.cyvivio.app.main.market.widget.EvenTextView
import com.cyvivio.app.main.market.widget.UpEvenDownLineView
import com.cyvivio.common.BUtils
import com.cyvivio.util.setCustomTab
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class RiseLimitObserveFragment : BaseFragment() {

    companion object {
        /**
         * Delay in milliseconds between polling rounds in startRefreshTask.
         */
        const val REFRESH_TIME_INTERVAL = 5000L

        /**
         * Lives in the companion, so one instance is shared by every fragment instance; initLayout
         * overwrites its sortId with a theme color each time.
         */
        private val yRLIndexStock = SimpleStock(
            57005, "IDX-AGFG-5293"
        )
    }

    /**
     * Lazy, so the ViewModel is fetched on first use and is scoped to this fragment.
     */
    private val riseViewModel by lazy {
        ViewModelProvider(this).get(RiseLimitViewModel::class.java)
    }

    /**
     * Passed to requestCompareIndexTrends; filled in initLayout with the yesterday index first,
     * then StockType.HS_SHSZI.
     */
    private val compareStockList = mutableListOf<SimpleStock>()

    /**
     * Position in this list equals the ViewPager page index, which startRefreshTask and refreshAll
     * rely on to refresh the visible page.
     */
    private val tabFragmentList = mutableListOf<BaseFragment>()

    override fun getLayoutResource(): Int = R.layout.fragment_rise_limit_observe

    override fun initLayout(view: View) {
        // 设置昨日涨停的颜色
        // A股中是选择上涨颜色
        yRLIndexStock.sortId = UIUtils.getColorByAttr(context, R.attr.up_color)
        // sortId is used here to carry a color int, not an ordering value.
        compareStockList.add(yRLIndexStock)    // 添加昨日涨停指数
        // apply returns the receiver, so the sortId change is made on StockType.HS_SHSZI itself
        // and stays visible wherever that value is used.
        StockType.HS_SHSZI.apply {
            // 上证指数使用图表指定色
            sortId = UIUtils.getColorByAttr(context, R.attr.hy_chart_compare_index_color)
        }.let {
            compareStockList.add(it)
        }

        // 初始化条形图图表
        val hyRiseObserveBarTags = resources.getStringArray(R.array.hyRiseObserveBarTags)
        (this.view!!.findViewById<View>(R.id.bar_chart_distribution) as BarChart?)?.let {
            // 无数据
            it.setNoDataText("暂无数据")

            // 无描述
            it.description.isEnabled = false

            // 关闭触屏操作
            it.setTouchEnabled(false)

            // X轴设置显示位置在底部
            it.xAxis.apply {
                // 修改x轴文字颜色
                textColor = BUtils.getColorByAttr(this@RiseLimitObserveFragment.mActivity, R.attr.market_stock_detail_fund_title1)
                position = XAxis.XAxisPosition.BOTTOM
                setDrawAxisLine(false)  // 是否显示坐标轴线
                setDrawGridLines(false)     // 是否显示x方向侧线
                // 设置Label 条目数
                labelCount = hyRiseObserveBarTags.size
                // 设置Label的转化值
                valueFormatter = object : IAxisValueFormatter {
                    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                        // The x value is the bar index, and rem wraps it into the label array;
                        // with 11 labels, x = 3.0 gives label 3 and x = 12.0 gives label 1.
                        val ret = hyRiseObserveBarTags[value.toInt().rem(hyRiseObserveBarTags.size)]
                        LogUtils.DEBUG.e("bar_chart", "value=$value, axis=$ret")
                        return ret
                    }
                }
                // A step of 1 keeps axis labels on whole x values, so each label lines up with one
                // bar index.
                granularity = 1f
            }
            // 禁用左轴
            it.axisLeft.isEnabled = false
            // 禁用右轴
            it.axisRight.isEnabled = false

            // 绘制零轴线，以区分正负
            it.axisLeft.setDrawZeroLine(true)
            it.axisLeft.setZeroLineColor(UIUtils.getColor(it.context, R.color.green))   // 设置零轴线颜色
            // 设置轴顶部空间
            it.axisLeft.spaceTop = UIUtils.dp2px(it.context, 3f).toFloat()
            // 设置轴底部空间
            it.axisLeft.spaceBottom = UIUtils.dp2px(it.context, 3f).toFloat()

            // 隐藏图例
            it.legend.isEnabled = false

            // 添加y轴动画
            it.animateY(500, Easing.EasingOption.EaseInQuad)
        }

        // Collapsing the app bar gives a negative offset, so pull-to-refresh only works while the
        // bar is fully expanded and scrolling the content does not trigger it.
        this.view!!.findViewById<AppBarLayout>(R.id.appbar_layout_hy_observe)
        .addOnOffsetChangedListener { _, offset ->
            this.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_hy_observe).isEnabled = (offset >= 0)
        }
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_hy_observe)
        .setOnRefreshListener {
            // 下拉刷新时刷新数据
            refreshAll()

            // 5秒后自动关闭刷新状态
            post(Runnable {
                // Stops the spinner even if no data arrives; the upEvenDown observer also stops it
                // earlier when a response comes in.
                this.view!!.findViewById<SwipeRefreshLayout>(R.id.srl_hy_observe).isRefreshing = false
            }, 5000L)
        }

        // 4个tabFragment
        val titleArray = resources.getStringArray(R.array.hyObserveTabs)
        // titleArray needs at least four entries, one title per page.
        tabFragmentList.addAll(mutableListOf(
                SpecifyStocksFragment.create(60666, titleArray[0]),
                SpecifyStocksFragment.create(60667, titleArray[1]),
                SpecifyStocksFragment.create(60668, titleArray[2]),
                SpecifyStocksFragment.create(60669, titleArray[3])
        ))
        // titleList must be set before the adapter is attached, because setupWithViewPager reads
        // page titles from it to create the tabs.
        val adapter = BaseViewPagerAdapter(childFragmentManager, tabFragmentList)
                .apply {
            titleList = titleArray.asList()
        }
        this.view!!.findViewById<ViewPager>(R.id.vp_rlo).adapter = adapter
        this.view!!.findViewById<TabLayout>(R.id.tab_rlo).setupWithViewPager(this.view!!.findViewById(R.id.vp_rlo))
        // 设置选中tab的样式
        this.view!!.findViewById<TabLayout>(R.id.tab_rlo)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                // Removing the custom view restores the default tab look, undoing what
                // onTabSelected applied.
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
        // 默认选择第一个
        requireContext().setCustomTab(
                this.view!!.findViewById<TabLayout>(R.id.tab_rlo).getTabAt(0),
                textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text)
        )
    }

    override fun initData() {
        // Each observer is tied to this fragment's lifecycle and assumes the view exists whenever
        // it fires.
        riseViewModel.upEvenDown.observe(
                this,
                { upEvenDown ->
                    // 更新涨平跌条形图
                    // 合并数据
                    val barData = mutableListOf<Int>()
                    // This order sets each bar's x position: indexes 0–4 are rising bands, 5 is
                    // unchanged and 6–10 are falling bands, so it must match both the label array
                    // order and the color switch below.
                    barData.add(upEvenDown.rasieLimit)
                    barData.add(upEvenDown.rasie7ToLimit)
                    barData.add(upEvenDown.rasie5To7)
                    barData.add(upEvenDown.rasie2To5)
                    barData.add(upEvenDown.rasie0To2)
                    barData.add(upEvenDown.noChange)
                    barData.add(upEvenDown.fall0To2)
                    barData.add(upEvenDown.fall2To5)
                    barData.add(upEvenDown.fall5To7)
                    barData.add(upEvenDown.fall7ToLimit)
                    barData.add(upEvenDown.fallLimit)

                    // 停止刷新
                    view!!.findViewById<SwipeRefreshLayout>(R.id.srl_hy_observe).isRefreshing = false

                    val barChartEntries = mutableListOf<BarEntry>()
                    var dataSetColors = mutableListOf<Int>()
                    barData.forEachIndexed { index, limitItem ->
                        val barColor = when (index) {
                            in 0..4 -> {
                                // 上涨
                                UIUtils.getColorByAttr(context, R.attr.up_color)
                            }

                            // Worked example: index 3 takes up_color, index 5 takes the even color
                            // and index 8 takes down_color.
                            5 -> {
                                // 平盘
                                UIUtils.getColorByAttr(context, R.attr.hy_observe_bar_even)
                            }

                            else -> {
                                // 下跌
                                UIUtils.getColorByAttr(context, R.attr.down_color)
                            }
                        }
                        // x is the band index and y is the stock count in that band.
                        val dataEntry = BarEntry(index.toFloat(), limitItem.toFloat())
                        barChartEntries.add(dataEntry)
                        dataSetColors.add(barColor)
                    }

                    // 添加条目
                    val barDataSet = BarDataSet(barChartEntries, view!!.findViewById<BarChart>(R.id.bar_chart_distribution).toString())
                            .apply {
                                // 设置条形图的颜色
                                colors = dataSetColors
                            }
                    // The value labels reuse the bar colors, so each number matches the color of
                    // its bar.
                    val barChartData = BarData(barDataSet)
                            .apply {
                                // 设置数字颜色
                                setValueTextColors(dataSetColors)
                            }
                    view!!.findViewById<BarChart>(R.id.bar_chart_distribution).apply {
                        data = barChartData
                    }
                    // 刷新图表
                    view!!.findViewById<BarChart>(R.id.bar_chart_distribution).invalidate()


                    // 更新涨跌家数文字
                    // 文字内容
                    val upCountString = "上涨" + upEvenDown.raise + "家"
                    val downCountString = "下跌" + upEvenDown.fall + "家"
                    view!!.findViewById<TextView>(R.id.tv_hy_rlo_up).text = upCountString
                    view!!.findViewById<TextView>(R.id.tv_hy_rlo_down).text = downCountString

                    // 下方条形色块的宽度
                    val totalCount = upEvenDown.raise + upEvenDown.noChange + upEvenDown.fall
                    val parentViewWidth = view!!.findViewById<LinearLayout>(R.id.ll_hy_rlo_up_down).measuredWidth
                    // With a zero total the bars keep their previous widths, and the division by
                    // zero is avoided.
                    if (totalCount > 0) {
                        // 上涨
                        view!!.findViewById<View>(R.id.hy_rlo_up_bar).setBarViewWidth(upEvenDown.raise * parentViewWidth / totalCount)
                        // 平盘
                        view!!.findViewById<EvenTextView>(R.id.hy_rlo_even_bar).setBarViewWidth(upEvenDown.noChange * parentViewWidth / totalCount)
                        // 下跌
                        view!!.findViewById<View>(R.id.hy_rlo_down_bar).setBarViewWidth(upEvenDown.fall * parentViewWidth / totalCount)
                    }
                    // Passes whether any stock rose and whether any fell, independent of the
                    // widths set above.
                    view!!.findViewById<EvenTextView>(R.id.hy_rlo_even_bar)
                        .setHasRedGreen(upEvenDown.raise != 0, upEvenDown.fall != 0)
                }
        )

        // 更新涨平跌分时图
        riseViewModel.upEvenDownTrend.observe(
                this,
                { trendList ->
                    view!!.findViewById<UpEvenDownLineView>(R.id.trend_rlo_limit).apply {
                        // Coordinates are set up before the data is handed over, and the whole
                        // list length is passed as the point count.
                        setupCoordinates()
                        setDataList(trendList, trendList.size)
                    }
                    // 涨跌停数量
                    val lastCount = trendList.last()
                    // The rise-limit and fall-limit counters show the values of the most recent
                    // trend point.
                    val riseLimitCount = lastCount.rasieLimit
                    val fallLimitCount = lastCount.fallLimit
                    view!!.findViewById<TextView>(R.id.tv_rlo_rise_limit).text = riseLimitCount.toString()
                    view!!.findViewById<TextView>(R.id.tv_rlo_fall_limit).text = fallLimitCount.toString()
                }
        )

        // 上证指数和昨日涨停指数涨幅更新
        riseViewModel.compareSymbolList.observe(
                this,
                { symbolList ->
                    symbolList.forEach { symbol ->
                        val value = symbol.getChangePct(context)
                        // The color and the signed percent text both come from the same change
                        // value, and the text uses the symbol's own number of decimals.
                        val valueColor = BUtils.getColor(context, value)
                        val valueString = QuoteUtils.getPercentWithSign(value, symbol.dec)
                        // Symbols whose code matches neither index are ignored.
                        when (symbol.code) {
                            StockType.HS_SHSZI.code -> {
                                // 上证指数
                                view!!.findViewById<TextView>(R.id.tv_rlo_sh_index).text = valueString
                                view!!.findViewById<TextView>(R.id.tv_rlo_sh_index)
                                        .apply {
                                            setTextColor(valueColor)
                                        }
                            }

                            yRLIndexStock.code -> {
                                // 昨日涨停指数
                                view!!.findViewById<TextView>(R.id.tv_rlo_yesterday).text = valueString
                                view!!.findViewById<TextView>(R.id.tv_rlo_yesterday)
                                        .apply {
                                            setTextColor(valueColor)
                                        }
                            }
                        }
                    }
                }
        )

        // 上证指数和昨日涨停分时涨幅图
        riseViewModel.compareTrendList.observe(
                this,
                { trendMap ->
                    view!!.findViewById<MultipleTrendChartView>(R.id.chart_rlo_compare)
                            .apply {
                                // Any exception while configuring or feeding the chart is only
                                // logged, leaving the chart as it was.
                                try {
                                    setDec(2)
                                    // Copies the map keys so setCurveColors gets a list in the
                                    // map's key iteration order.
                                    val keyList = mutableListOf<Int>()
                                    keyList.addAll(trendMap.keys)
                                    isLeftScaleShowPercent = true
                                    isDrawNumberFix = false
                                    maxMinScale = 1.2
                                    // The scale flags, coordinate path and curve colors are set
                                    // before setData, so the new data is drawn with the current
                                    // settings.
                                    setCoordinateLinePath()
                                    setCurveColors(keyList)
                                    showChartView()
                                    setData(trendMap, 5, 7,
                                            paddingBottom = UIUtils.dp2px(this.context, 42f))
                                    // 刷新
                                    postInvalidate()
                                } catch (ex: Exception) {
                                    LogUtils.DEBUG.e("VersionViewModel", ex.message)
                                }
                            }
                }
        )

        // 启动任务
        startRefreshTask(true)
    }

    /**
     * Weight is zeroed so the fixed pixel width takes effect inside the LinearLayout; reassigning
     * layoutParams makes the view lay itself out again. The cast requires the parent to be a
     * LinearLayout.
     */
    private fun View.setBarViewWidth(value: Int) {
        (layoutParams as LinearLayout.LayoutParams).apply {
            weight = 0f
            width = value
        }.let {
            layoutParams = it
        }
    }

    override fun getPageTitle(): String = BUtils.getString(R.string.home_menu_top_observe)

    /**
     * 开启请求任务，[isRequire] 为true时无条件启动
     */
    private fun startRefreshTask(isRequire: Boolean = false) {
        // && binds tighter than ||, so this reads (trade time and shown) or isRequire: the first
        // call from initData always fetches, while later calls fetch only during trading time with
        // the fragment shown.
        if (riseViewModel.isTradeTime() && isFragmentShown || isRequire) {
            // 更新涨平跌数据
            riseViewModel.requestAllUpEvenDown()

            // 更新对象趋势
            requestCompareTrends()

            // 刷新当前显示的列表
            if (!tabFragmentList.isEmpty()) {
                // Only the page currently shown in the ViewPager is refreshed; the other tabs are
                // left alone.
                val index = view!!.findViewById<ViewPager>(R.id.vp_rlo).currentItem
                tabFragmentList[index].onRefresh()
            }
        }

        // Reposted outside the condition, so the loop keeps ticking outside trading time and only
        // skips the requests.
        post(refreshTask, REFRESH_TIME_INTERVAL)
    }

    /**
     * Calls startRefreshTask with isRequire false, so repeated rounds depend on trading time and
     * visibility.
     */
    private val refreshTask = Runnable { startRefreshTask() }

    private fun requestCompareTrends() {
        // Requests trends for both compare stocks; the result reaches compareTrendList.
        riseViewModel.requestCompareIndexTrends(compareStockList)
    }

    /**
     * 刷新全部
     */
    private fun refreshAll() {
        // 更新涨平跌数据
        riseViewModel.requestAllUpEvenDown()

        // 更新对象趋势
        requestCompareTrends()

        // 刷新当前显示的列表
        if (!tabFragmentList.isEmpty()) {
            // Same as the polling round, but unconditional, since the user asked for it.
            val index = view!!.findViewById<ViewPager>(R.id.vp_rlo).currentItem
            tabFragmentList[index].onRefresh()
        }
    }

    override fun onDestroy() {
        // Cancelling before super stops the self-reposting loop, so no round runs after the
        // fragment is destroyed.
        cancel(refreshTask)

        super.onDestroy()
    }
}

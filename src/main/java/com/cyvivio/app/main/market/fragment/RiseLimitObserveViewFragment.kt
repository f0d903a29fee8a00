/*
 * Draws the counts from the view model's UpEvenDown data in two forms. One is an eleven-bar chart
 * running from rasieLimit through noChange to fallLimit. The other is 上涨/下跌 text plus three
 * up/flat/down bars whose widths are proportional to the counts. initLayout configures the
 * BarChart once. The observer registered in initData rebuilds the chart, the texts and the bar
 * widths on every emission of upEvenDown. startRefreshTask asks the view model to reload, then
 * hands refreshTask back to post, so each run arms the next one until onDestroy cancels it.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.viewmodel.RiseLimitViewModel
import com.cyvivio.app.main.market.widget.EvenTextView
import com.cyvivio.common.BUtils
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class RiseLimitObserveViewFragment : BaseFragment() {

    /**
     * The view model is created on first access and scoped to this fragment, so the observer and
     * the refresh loop share one instance.
     */
    private val riseViewModel: RiseLimitViewModel by lazy {
        ViewModelProvider(this).get(RiseLimitViewModel::class.java) }

    companion object {
        const val REFRESH_TIME_INTERVAL = 5_000L
    }

    override fun getLayoutResource(): Int {
        return  R.layout.fragment_rise_limit_observe_view
    }

    override fun initLayout(view: View) {
        // The label order must match the eleven values built in initData, because bar index i is
        // labelled with element i.
        val xAxisArray = resources.getStringArray(R.array.hyRiseObserveBarTags)
        val chart = requireView().findViewById<BarChart>(R.id.bar_chart_distribution)
        if (chart != null) {
            val desc = chart.description
            desc.isEnabled = false
            chart.isTouchEnabled = false
            val xAxis = chart.xAxis
            xAxis.textColor = BUtils.getColorByAttr(mActivity, R.attr.market_stock_detail_fund_title1)

            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            xAxis.labelCount = xAxisArray.size
            xAxis.valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    // The modulo wraps positions past the end, e.g. with 11 labels a value of 12.0
                    // gives index 1.
                    val index = value.toInt() % xAxisArray.size
                    val resAxis = xAxisArray[index]
                    LogUtils.DEBUG.e("bar_chart", "value=$value, axis=$resAxis")
                    return resAxis
                }
            }
            xAxis.granularity = 1f

            chart.axisLeft.isEnabled = false
            chart.axisRight.isEnabled = false
            chart.axisLeft.setDrawZeroLine(true)
            chart.axisLeft.zeroLineColor = UIUtils.getColor(chart.context, R.color.green)
            chart.axisLeft.spaceTop = UIUtils.dp2px(chart.context, 3f).toFloat()
            chart.axisLeft.spaceBottom = UIUtils.dp2px(chart.context, 3f).toFloat()

            val l = chart.legend
            l.isEnabled = false

            // animate calls invalidate()...
            chart.animateY(500, Easing.EasingOption.EaseInQuad)
        }
    }

    override fun initData() {
        riseViewModel.upEvenDown.observe(this, Observer<UpEvenDown> {
            // List order sets both each bar's x position and its colour, with noChange at index 5.
            val valueList = ArrayList<Int>()
            valueList.add(it.rasieLimit)
            valueList.add(it.rasie7ToLimit)
            valueList.add(it.rasie5To7)
            valueList.add(it.rasie2To5)
            valueList.add(it.rasie0To2)
            valueList.add(it.noChange)
            valueList.add(it.fall0To2)
            valueList.add(it.fall2To5)
            valueList.add(it.fall5To7)
            valueList.add(it.fall7ToLimit)
            valueList.add(it.fallLimit)

            val set = ArrayList<BarEntry>()
            val colorList = ArrayList<Int>()
            valueList.forEachIndexed { index, value ->
                val color = if (index in 0..4) {
                    UIUtils.getColorByAttr(context, R.attr.up_color)
                } else if (index == 5) {
                    UIUtils.getColorByAttr(context, R.attr.hy_observe_bar_even)
                } else {
                    UIUtils.getColorByAttr(context, R.attr.down_color)
                }
                set.add(BarEntry(index.toFloat(), value.toFloat()))
                colorList.add(color)
            }

            val dataSet = BarDataSet(set, requireView().findViewById<BarChart>(R.id.bar_chart_distribution).toString())
            dataSet.colors = colorList
            val data = BarData(dataSet)
            data.setValueTextColors(colorList)

            requireView().findViewById<BarChart>(R.id.bar_chart_distribution).data = data
            requireView().findViewById<BarChart>(R.id.bar_chart_distribution).invalidate()

            val upText = "上涨${it.raise}家"
            val downText = "下跌${it.fall}家"
            requireView().findViewById<TextView>(R.id.tv_hy_rlo_up).text = upText
            requireView().findViewById<TextView>(R.id.tv_hy_rlo_down).text = downText

            // Divisor for the proportional bars; kept at least 1 so the integer divisions below cannot throw.
            val upAndDown = (it.raise + it.fall + it.noChange).coerceAtLeast(1)

            val barContainer = requireView().findViewById<LinearLayout>(R.id.ll_hy_rlo_up_down)
            // Each bar's width is scaled from the container's measured width. For example, a 600
            // px container with raise 30, noChange 10 and fall 60 gives upAndDown 100 and bars of
            // 180, 60 and 360 px. Integer division drops any remainder.
            val barContainerWidth = barContainer.measuredWidth
            setBarViewWidth(requireView().findViewById(R.id.hy_rlo_up_bar), (barContainerWidth * it.raise) / upAndDown)
            setBarViewWidth(requireView().findViewById(R.id.hy_rlo_even_bar), (barContainerWidth * it.noChange) / upAndDown)
            setBarViewWidth(requireView().findViewById(R.id.hy_rlo_down_bar), (barContainerWidth * it.fall) / upAndDown)
            requireView().findViewById<EvenTextView>(R.id.hy_rlo_even_bar).setHasRedGreen(it.raise != 0, it.fall != 0)
        })
        // Passing true makes the first request run regardless of trading time or visibility.
        startRefreshTask(true)
    }

    private fun setBarViewWidth(view: View, width: Int) {
        // The parent must be a LinearLayout, or this cast throws. Zeroing the weight lets the
        // fixed pixel width apply, and assigning layoutParams back makes the view lay out again.
        val lp = view.layoutParams as LinearLayout.LayoutParams
        lp.weight = 0f
        lp.width = width
        view.layoutParams = lp
    }

    /**
     * The scheduled runs call startRefreshTask with isRequire false, so they request data only
     * during trade time while the fragment is shown.
     */
    private val refreshTask = Runnable {
        startRefreshTask()
    }

    private fun startRefreshTask(isRequire: Boolean = false) {
        // The condition reads as (trade time and shown) or isRequire. When it fails, no request is
        // made, but the post below still runs.
        if (riseViewModel.isTradeTime() && isFragmentShown || isRequire) {
            riseViewModel.requestAllUpEvenDown()
            requestCompareTrends()
        }
        // This runs on every call, whether or not a request was made, which keeps the loop going.
        post(refreshTask, REFRESH_TIME_INTERVAL)
    }

    private fun requestCompareTrends() {
    }

    private fun refreshAll() {
        riseViewModel.requestAllUpEvenDown()
        requestCompareTrends()
    }

    override fun onDestroy() {
        // The pending refreshTask is handed to cancel before the base teardown, which ends the
        // loop.
        cancel(refreshTask)
        super.onDestroy()
    }

    override fun getPageTitle(): String? {
        return BUtils.getString(R.string.home_menu_top_observe)
    }
}

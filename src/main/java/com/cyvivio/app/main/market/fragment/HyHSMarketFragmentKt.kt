/*
 * A market item fragment that shows two rate labels and two line charts in its trend area, and
 * replaces the area's content layout with an auto-scrolling pager of six child fragments. The
 * parent supplies data through callbacks. Each day's up/even/down counts set a limit-up versus
 * limit-down label, the all-day list feeds the up/down line, and trend data feeds the second line
 * and its percent label. initChildView must run first, because these callbacks write to the views
 * it looks up, some through !!. The pager is built in a runnable posted 500 ms later.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.base.AbsWebHeightAutoFragment
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.widget.TrendLineView
import com.cyvivio.app.main.market.widget.UpEvenDownLineView
import com.cyvivio.app.widget.adapter.NewViewPagerAdapter
import com.cyvivio.util.AppManager
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class HyHSMarketFragmentKt : AbsMarketItemFragment() {

    private var upDownRateView: TextView? = null
    private var yesterdayUpDownRateView: TextView? = null

    private var upDownLineView: UpEvenDownLineView? = null
    private var yesterdayUpDownLineView: TrendLineView? = null

    /**
     * Hides both trend cards and removes the content layout from trendLayout, so the pager built
     * below is the main content.
     */
    override fun initChildView() {

        upDownRateView = trendLayout!!.findViewById(R.id.trend_up_down_rate_id)
        yesterdayUpDownRateView = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_rate_id)

        upDownLineView = trendLayout!!.findViewById(R.id.trend_up_down_line_id)
        yesterdayUpDownLineView = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_line_id)

        cvTrendUpDown!!.visibility = View.GONE
        cvTrendYesterday!!.visibility = View.GONE

        val layout = trendLayout!!.findViewById<LinearLayout>(R.id.trend_content_layout_id)
        trendLayout!!.removeView(layout)
        post(object :Runnable{
            override fun run() {
                // Positions 1 to 4 hold four distinct pages. Position 0 repeats the page at
                // position 4 (the same web fragment and url), and position 5 repeats the page at
                // position 1.
                val list = mutableListOf<BaseFragment>(
                    SelectionWebFragment.create(AppManager.getH5Url("marketMovement")),
                    RiseLimitObserveViewFragment(),
                    HyHSMArketViewFragment(),
                    NorthFundFragment(),
                    SelectionWebFragment.create(AppManager.getH5Url("marketMovement")),
                    RiseLimitObserveViewFragment()
                )
                // With the limit set to the list size (6), every page stays created while the user
                // swipes.
                vpBannerView!!.offscreenPageLimit = list.size
                vpBannerView!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){

                    override fun onPageSelected(position: Int) {
                    }})
                vpBannerView!!.adapter = IndexStocksPagerAdapter(childFragmentManager, list)

                // The helper is created only inside this delayed runnable, so autoScrollHelper
                // stays null for about the first 500 ms.
                autoScrollHelper = NewViewPagerAdapter.AutoScrollHelper("banner", vpBannerView!!,
                    object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {

                        }

                        // Maps each of the six pager positions to one of the four indicator dots.
                        // Positions 1 to 4 give position minus one. Edge positions are clamped, so
                        // 0 gives 0 and 5 gives 3. Any other position leaves index at 0.
                        override fun onPageSelected(position: Int) {
                            var index = 0
                            when (position) {
                                0 -> {
                                    index = 0
                                }
                                1 -> {
                                    index = 0
                                }
                                2 -> {
                                    index = 1
                                }
                                3 -> {
                                    index = 2
                                }
                                4 -> {
                                    index = 3
                                }
                                5 -> {
                                    index = 3
                                }
                            }
                            cpgBannerView?.checked(index)
                        }

                        override fun onPageScrollStateChanged(state: Int) {

                        }

                    })
                // Starts on position 1, the first of the distinct pages. Its dot is 0, which
                // matches the fill(4, 0) and checked(0) calls below.
                vpBannerView!!.currentItem = 1
                cpgBannerView!!.visibility = View.VISIBLE
                cpgBannerView!!.fill(4, 0)
                cpgBannerView!!.checked(0)
                autoScrollHelper!!.startAutoScroll()
            }
        },500L)

    }

    /**
     * Fixed stock values passed to the parent; they are used as given.
     */
    override fun getSimpleStock(): SimpleStock {
        return SimpleStock(999, "101")
    }

    override fun getIndexStocks(): MutableList<SimpleStock> {
        return Stocks.getHSIndexStocks2()
    }

    /**
     * Returning true makes the parent request up/even/down data for this tab.
     */
    override fun needRequestUpEvenDown(): Boolean {
        return true
    }

    /**
     * Runs only for non-null data. The label is set inside a posted runnable, and the colors are
     * read from theme attributes at run time.
     */
    override fun onUpdateDayUpEvenDown(data: UpEvenDown?, type: Int) {
        super.onUpdateDayUpEvenDown(data, type)
        data?.let { it ->
            post(object : Runnable {
                override fun run() {
                    val upColor = UIUtils.getColorByAttr(context, R.attr.up_color)
                    val downColor = UIUtils.getColorByAttr(context, R.attr.down_color)
                    // Renders rasieLimit and fallLimit side by side as "up:down", each wrapped in
                    // its own color.
                    upDownRateView!!.text =
                        UIUtils.fromHtml("涨跌停对比<br/><font color='" + upColor + "'>" + it.rasieLimit + "</font>:<font color='" + downColor + "'>" + it.fallLimit + "</font>")
                }
            })
        }
    }

    /**
     * Always passes a list to the line view, so it never keeps stale data on failure.
     */
    override fun onUpdateAllDayUpEvenDown(
        list: MutableList<UpEvenDown>?,
        type: Int,
        code: Int,
        message: String?
    ) {
        super.onUpdateAllDayUpEvenDown(list, type, code, message)
        // size is taken before the error check. A non-zero code with 5 items therefore sends an
        // empty list with size 5, while a null list gives size 0.
        var size = list?.size ?: 0
        if (list == null || list.isEmpty() || code != 0) {
            upDownLineView?.setDataList(ArrayList(), size)
            return
        }
        upDownLineView?.setDataList(list, size)
    }

    /**
     * Only logs the symbol, tagged with getPushName().
     */
    override fun onUpdateQuotation(symbol: Symbol?, code: Int, message: String?) {
        super.onUpdateQuotation(symbol, code, message)
        LogUtils.DEBUG.d(getPushName(), "行情数据>>" + symbol)
    }
    /**
     * Does nothing unless helper is non-null and code is 0. The parent's version is not called
     * here.
     */
    override fun onUpdateTrendData(helper: TrendHelper?, code: Int, message: String?) {
        helper?.let {
            if (code == 0) {
                val trendList = it.parseTimeSharingPrice()
                val lastCLose = it.lastClose

                val size = trendList.size

                // The chart's vertical range comes from the helper's max and min prices, not from
                // the parsed list.
                yesterdayUpDownLineView?.setDataList(
                    trendList,
                    it.maxPrice.toFloat(),
                    it.minPrice.toFloat(),
                    size
                )

                // Needs a non-zero lastClose and at least one point, so the rate is never computed
                // against a zero base or from an empty list.
                if (lastCLose != 0.0 && trendList.size > 0) {
                    val lastPointValue = trendList[trendList.size - 1]//最后一个点的行情

                    val rate = QuoteUtils.getChangPercent(lastPointValue.toDouble(), lastCLose)

                    // A NaN or non-negative rate uses the up color. For example, a last point of
                    // 10.5 against a close of 10.0 gives a positive rate (up color), and 9.5 gives
                    // a negative rate (down color).
                    val index = if (rate.isNaN() || rate >= 0) R.attr.up_color else R.attr.down_color

                    val color = UIUtils.getColorByAttr(context, index)

                    post(object : Runnable {
                        override fun run() {
                            yesterdayUpDownRateView!!.text = UIUtils.fromHtml(
                                "昨涨停  今表现<br/><font color='" + color + "'>" + NumberUtils.formatPercent(
                                    rate,
                                    2,
                                    true
                                ) + "</font>"
                            )
                            // The boolean passed here uses the same test as the color choice
                            // above, so the fill style always matches the label color.
                            yesterdayUpDownLineView?.setLineFillColor(
                                color,
                                rate.isNaN() || rate >= 0
                            )
                            yesterdayUpDownLineView?.postInvalidate()
                        }
                    })
                }
            }
        }
    }

    override fun getPushName(): String {
        return "沪深"
    }


    /**
     * Set only by the delayed runnable in initChildView.
     */
    var autoScrollHelper: NewViewPagerAdapter.AutoScrollHelper? = null



    /**
     * Restarts auto scroll on each resume. A resume before the helper exists does nothing, and the
     * delayed runnable then starts the scroll itself.
     */
    override fun onResume() {
        super.onResume()
        autoScrollHelper?.startAutoScroll()
    }

    class SelectionWebFragment: AbsWebHeightAutoFragment(){

        companion object{
            /**
             * Stores the url in the fragment's arguments under the key "url".
             */
            fun create(url:String):SelectionWebFragment{
                val fragment = SelectionWebFragment()
                val b = Bundle()
                b.putString("url", url)
                fragment.arguments = b
                return fragment
            }
        }

        /**
         * Both layout and data hooks are left empty, so the parent's behaviour is used unchanged.
         */
        override fun initChildData() {

        }

        override fun initChildLayout() {

        }
    }
}

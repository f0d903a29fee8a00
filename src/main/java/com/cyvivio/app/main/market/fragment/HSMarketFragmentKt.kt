/*
 * Fills the market card with two text-and-line panels instead of a price chart. The first panel
 * shows the ratio of limit-up to limit-down counts. The second shows a percent-change line built
 * from trend data, under the label for how yesterday's limit-up stocks perform today.
 * initChildView binds the four views and removes the unused trend content layout. The base class
 * callbacks then feed the panels. The text views are force-unwrapped inside posted blocks, so
 * initChildView must have run before any callback posts.
 */
package com.cyvivio.app.main.market.fragment

import android.widget.LinearLayout
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.widget.TrendLineView
import com.cyvivio.app.main.market.widget.UpEvenDownLineView
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class HSMarketFragmentKt : AbsMarketItemFragment() {
    private var upDownRateView: TextView? = null
    private var upDownLineView: UpEvenDownLineView? = null

    private var yesterdayUpDownRateView: TextView? = null
    private var yesterdayUpDownLineView: TrendLineView? = null

    override fun initChildView() {
        upDownRateView = trendLayout!!.findViewById(R.id.trend_up_down_rate_id)
        yesterdayUpDownRateView = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_rate_id)
        upDownLineView = trendLayout!!.findViewById(R.id.trend_up_down_line_id)
        yesterdayUpDownLineView = trendLayout!!.findViewById(R.id.trend_yesterday_up_down_line_id)
        //默认不需要显示走势图：去掉不需要展示的走势图
        val trendContentLayout =
            trendLayout!!.findViewById<LinearLayout>(R.id.trend_content_layout_id)
        // Only the trend content block is removed, so the up/down panels stay in the layout.
        trendLayout!!.removeView(trendContentLayout)
    }

    override fun getSimpleStock(): SimpleStock {
        return SimpleStock(999, "101")
    }

    override fun getIndexStocks(): List<SimpleStock> {
        return Stocks.getHSIndexStocks2()
    }

    override fun onUpdateDayUpEvenDown(data: UpEvenDown?, type: Int) {
        super.onUpdateDayUpEvenDown(data, type)
        if (data != null) {
            post(object : Runnable {
                override fun run() {
                    val up = UIUtils.getColorByAttr(context, R.attr.up_color)
                    val down = UIUtils.getColorByAttr(context, R.attr.down_color)
                    // The ratio is rebuilt from rasieLimit and fallLimit, each wrapped in the
                    // themed up or down color. For example, 40 and 5 render as "40:5" under the
                    // label.
                    upDownRateView!!.text = UIUtils.fromHtml(
                        "涨跌停对比" +
                                "<br/>" +
                                "<font color='" + up + "'>" + data.rasieLimit + "</font>" +
                                ":" +
                                "<font color='" + down + "'>" + data.fallLimit + "</font>"
                    )
                }
            })
        }
    }

    override fun onUpdateAllDayUpEvenDown(
        list: MutableList<UpEvenDown>?,
        upLevel: Int,
        code: Int,
        message: String?
    ) {
        super.onUpdateAllDayUpEvenDown(list, upLevel, code, message)
        // upCount is the list size, or 0 when the list is null, and it is passed to the line view
        // on both branches.
        val upCount = list?.size ?: 0
        var data: List<UpEvenDown>?
        if (list != null && list.isNotEmpty() && code == 0) {
            upDownLineView?.setDataList(list, upCount)
        } else {
            data = ArrayList<UpEvenDown>()
            upDownLineView?.setDataList(data, upCount)
        }
    }

    override fun onUpdateQuotation(symbol: Symbol?, code: Int, message: String?) {
        super.onUpdateQuotation(symbol, code, message)
        LogUtils.DEBUG.d(getPushName(), "行情数据>>$symbol")
    }

    override fun onUpdateTrendData(helper: TrendHelper?, code: Int, message: String?) {
        // Unlike the other callbacks here, this one does not call the base implementation.
        if (helper != null && code == 0) {
            val data = helper.parseTimeSharingPrice()
            val lastClose = helper.lastClose
            val count = data.size
            // The line is given the helper's max and min as bounds and the point count before the
            // color is known; the fill color is set later in the posted block.
            yesterdayUpDownLineView?.setDataList(
                data, helper.maxPrice.toFloat(),
                helper.minPrice.toFloat(),
                count
            )
            // When lastClose is 0 or there are no points, this is skipped, and the previous text
            // and fill color are kept.
            if (lastClose != 0.0 && data.size > 0) {
                //currentPrice：当前最新的价格，lastClose：最新收盘价，pct：当前涨跌比例
                val currentPrice = data[data.size - 1]
                val pct = QuoteUtils.getChangPercent(currentPrice.toDouble(), lastClose)
                val color = UIUtils.getColorByAttr(
                    context, if (pct.isNaN() || pct >= 0) {
                        R.attr.up_color
                    } else {
                        R.attr.down_color
                    }
                )
                post(object : Runnable {
                    override fun run() {
                        yesterdayUpDownRateView!!.text =
                            UIUtils.fromHtml(
                                "昨涨停  今表现" +
                                        "<br/>" +
                                        "<font color='" + color + "'>" +
                                        NumberUtils.formatPercent(pct, 2, true) +
                                        "</font>"
                            )
                        yesterdayUpDownLineView?.setLineFillColor(
                            color,
                            pct.isNaN() || pct >= 0
                        )
                        // Requests a redraw so the new fill color shows without waiting for other
                        // invalidation.
                        yesterdayUpDownLineView?.postInvalidate()
                    }
                })
            }
        }
    }

    override fun getPushName(): String {
        return "沪深"
    }

    override fun needRequestUpEvenDown(): Boolean {
        return true;
    }
}

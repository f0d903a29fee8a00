/*
 * Sets up a market item screen that removes the trend content and hides the index-stock sections
 * of its parent layout, leaving two small panels. One panel shows a rise-limit versus fall-limit
 * comparison with a line; the other shows a line of trend prices with a colored percent change.
 * The onUpdate overrides receive results through AbsMarketItemFragment. Day counts feed the
 * comparison text, the all-day list feeds the up/down line, and trend data feeds the second line,
 * with the change computed against lastClose.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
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

class HyHSMArketViewFragment: AbsMarketItemFragment() {
    /**
     * Assigned in initChildView from trendLayout; the later !! reads of these views rely on
     * initChildView having run first.
     */
    private var upDownRateView: TextView? = null
    private var yesterdayUpDownRateView: TextView? = null
    private var upDownLineView: UpEvenDownLineView? = null
    private var yesterdayUpDownLineView: TrendLineView? = null

    /**
     * Runs on trendLayout, so every lookup here searches only that layout; the trend content view
     * is removed outright, while the index sections are only set to GONE.
     */
    override fun initChildView() = trendLayout!!.run {
        upDownRateView = this.findViewById(R.id.trend_up_down_rate_id)
        yesterdayUpDownRateView = this.findViewById(R.id.trend_yesterday_up_down_rate_id)

        upDownLineView = this.findViewById(R.id.trend_up_down_line_id)
        yesterdayUpDownLineView = this.findViewById(R.id.trend_yesterday_up_down_line_id)

        this.removeView(findViewById(R.id.trend_content_layout_id))
        indexStocksViewPager!!.visibility = View.GONE
        indexStocksTitleLayout!!.visibility = View.GONE
        indexLayout!!.visibility = View.GONE
    }


    override fun getSimpleStock(): SimpleStock {
        return SimpleStock(999, "101")
    }

    override fun getIndexStocks(): MutableList<SimpleStock> = Stocks.getHSIndexStocks2()

    override fun needRequestUpEvenDown() = true

    override fun onUpdateDayUpEvenDown(data: UpEvenDown?, type: Int) {
        super.onUpdateDayUpEvenDown(data, type)
        // A null day result leaves the previous comparison text as it was.
        if(data != null) {
            post(Runnable {
                val up = UIUtils.getColorByAttr(context, R.attr.up_color)
                val down = UIUtils.getColorByAttr(context, R.attr.down_color)

                // rasieLimit is wrapped in the up color and fallLimit in the down color, with the
                // colors read inside the posted block.
                upDownRateView!!.text = UIUtils.fromHtml("涨跌停对比<br/><font color='$up'>" + data.rasieLimit + "</font>:<font color='$down'>" + data.fallLimit + "</font>")
            })
        }
    }

    override fun onUpdateAllDayUpEvenDown(dataList: MutableList<UpEvenDown>?, current: Int, errorCode: Int, errorMsg: String?) {
        super.onUpdateAllDayUpEvenDown(dataList, current, errorCode, errorMsg)
        // size is 0 for a null list; an error clears the line even when data arrived, so 5 items
        // with errorCode 1 give setDataList(empty list, 5).
        val size = dataList?.size?:0
        if(dataList.isNullOrEmpty() || errorCode != 0){
            upDownLineView?.setDataList(mutableListOf(), size)
            tv_trend_up_down_empty!!.visibility = View.VISIBLE
        } else {
            upDownLineView?.setDataList(dataList, size)
            tv_trend_up_down_empty!!.visibility = View.GONE
        }

    }

    override fun getPushName() = "沪深"

    override fun onUpdateQuotation(data: Symbol?, errorCode: Int, errorMsg: String?) {
        super.onUpdateQuotation(data, errorCode, errorMsg)
        LogUtils.DEBUG.d(getPushName(), "行情数据>>$data")

    }


    override fun onUpdateTrendData(trendHelper: TrendHelper?, errorCode: Int, errorMsg: String?) {
        // A null helper or a nonzero error code leaves both the line and the empty hint unchanged.
        if(trendHelper != null && errorCode == 0) {
            val dataList = trendHelper.parseTimeSharingPrice()
            val lastClose = trendHelper.lastClose
            val size = dataList.size

            // The line always gets the parsed prices scaled between the helper's max and min
            // price, even when the empty hint is shown next.
            yesterdayUpDownLineView?.setDataList(dataList, trendHelper.maxPrice.toFloat(), trendHelper.minPrice.toFloat(), size)

            // A zero lastClose or an empty price list shows the empty hint instead of a percent
            // change.
            if(lastClose != 0.0 && dataList.isNotEmpty()) {
                tv_trend_yesterday_empty!!.visibility = View.GONE

                // The newest price is the last element of the parsed list.
                val last = dataList[dataList.size - 1]

                val changePercent = QuoteUtils.getChangPercent(last.toDouble(), lastClose)
                // A NaN change is shown in the rising color
                val color = UIUtils.getColorByAttr(context,if(changePercent.isNaN() || changePercent >= 0) R.attr.up_color else R.attr.down_color)

                post(Runnable {
                    yesterdayUpDownRateView!!.text = UIUtils.fromHtml("昨涨停  今表现<br/><font color='" + color + "'>" + NumberUtils.formatPercent(changePercent,2,true) + "</font>")
                    // The same up-or-down choice that sets the text color also sets the line fill.
                    yesterdayUpDownLineView?.setLineFillColor(color,changePercent.isNaN() || changePercent >= 0)
                    yesterdayUpDownLineView?.postInvalidate()
                })
            } else {
                tv_trend_yesterday_empty!!.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Displays one index, taken from StockType.HS_SZGEM, as a name, price, change line and intraday
 * trend chart inside the shared trend layout. Full quotes arrive in onUpdateQuotation and pushed
 * ticks in onQuoteListPush. Both merge into the single held symbol and redraw the text through
 * updateView, which posts its work. onUpdateTrendData draws the chart and stores the helper. Only
 * after that helper is stored do pushes also extend the trend and redraw the chart through
 * updatePush.
 */
package com.cyvivio.app.main.market.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.common.listener.Callback
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 创业板
 */
class GemMarketFragment : AbsMarketItemFragment() {
    private var trendChartView: TrendChartViewItem? = null;
    private var trendHelper: TrendHelper? = null;
    private var nameTv: TextView? = null
    private var priceTv: TextView? = null
    private var pctTv: TextView? = null
    /**
     * Every update is merged into this symbol through copy or copyPush, and its key decides which
     * pushed items apply.
     */
    private val symbol = Symbol();
    override fun initChildView() {
        // The content layout is looked up before the children are removed, so the reference
        // survives and can be added back as the only child.
        val trendContentLayout = trendLayout!!.findViewById<LinearLayout>(R.id.trend_content_layout_id)
        //移除旧的行情布局，只保留走势内容布局
        trendLayout!!.removeAllViews()
        trendLayout!!.addView(trendContentLayout)
        nameTv = trendContentLayout.findViewById(R.id.trend_content_title_id)
        priceTv = trendContentLayout.findViewById(R.id.trend_content_price_id)
        pctTv = trendContentLayout.findViewById(R.id.trend_content_pct_id)
        this.trendChartView =
            trendContentLayout.findViewById(R.id.trend_content_chart_id)
        this.trendChartView?.setCustomBackground(
            ChartUtils.getColorByAttr(
                context,
                R.attr.layer_shape_conner_r6_p10
            )
        )
        trendContentLayout.visibility = View.VISIBLE;
        // Seeding the held symbol from the fixed stock lets onQuoteListPush match pushed items
        // before any full quote has arrived.
        this.symbol.copy(StockType.HS_SZGEM)
    }

    override fun getSimpleStock(): SimpleStock {
        return StockType.HS_SZGEM;
    }

    override fun getIndexStocks(): List<SimpleStock> {
        return Stocks.getHSIndexStocks2();
    }

    override fun updateView(symbol: Symbol) {
        post(object : Runnable {
            override fun run() {
                val change = symbol.getChange(context)
                val changePct = symbol.getChangePct(context)
                // A change of exactly zero is colored as up, but the plus prefix below is only
                // added when the change is strictly positive. For example, a change of 0 shows in
                // the up color with no sign.
                val color = UIUtils.getColorByAttr(
                    context,
                    if (change >= 0) R.attr.up_color else R.attr.down_color
                )
                nameTv?.text = symbol.name
                priceTv?.text = QuoteUtils.getPrice(symbol.price, symbol.dec)
                priceTv?.setTextColor(color)
                val prefix = if (change > 0) "+" else ""
                pctTv?.text = prefix + QuoteUtils.getPrice(change, symbol.dec) + "  " +
                        prefix + QuoteUtils.getPercent(changePct, symbol.dec)
                pctTv?.setTextColor(color)
            }
        })
    }

    override fun onUpdateQuotation(symbol: Symbol?, code: Int, message: String?) {
        super.onUpdateQuotation(symbol, code, message)
        // A null symbol or a nonzero code leaves both the held symbol and the screen unchanged.
        if (symbol != null && code == 0) {
            this.symbol.copy(symbol)
            updateView(this.symbol)
        }
    }

    override fun onQuoteListPush(list: List<Symbol>, requestId: Int) {
        for (item in list) {
            if (item.key == this.symbol.key) {
                symbol.copyPush(item)
                if (trendHelper != null) {
                    // A fresh Symbol carrying only market, code and the pushed fields goes to the
                    // trend helper, so the helper never receives the held symbol itself.
                    val other = Symbol()
                    other.market = item.market
                    other.code = item.code
                    other.copyPush(item)
                    // The chart is redrawn only when the helper calls back, and the codes passed
                    // to the callback are not checked.
                    trendHelper!!.updateOneDayTrendPush(context, other, object : Callback {
                        override fun nextStep(code: Int, code1: String?) {
                            updatePush();
                        }
                    });
                }
            }
        }
        // The text is redrawn after every push list, even when no item matched the held key.
        updateView(this.symbol)
    }

    /**
     * This relies on trendHelper and trendChartView being non-null. It is only reached through a
     * callback set up after trendHelper was stored, and onUpdateTrendData stores the helper only
     * when the chart view exists.
     */
    private fun updatePush() {
       trendHelper!!.updateView(
            trendChartView,
            3,
            2
        )
        trendChartView!!.showChartView();
        trendChartView!!.setPriceData(
            this.trendHelper,
            5,
            3,
            symbol.market
        )
    }

    override fun onUpdateTrendData(helper: TrendHelper?, code: Int, message: String?) {
        super.onUpdateTrendData(helper, code, message)
        if (helper != null && code == 0) {
            if (trendChartView != null) {
                trendChartView!!.showChartView();
                // Here the last argument is the fixed value 1000, while updatePush passes the held
                // symbol's market. The helper is kept only after the chart has been given its
                // data.
                trendChartView!!.setPriceData(
                    helper,
                    5,
                    3,
                    1000
                )
                this.trendHelper = helper;
            }
        }
    }

    override fun getPushName(): String {
        return "创业板"
    }

    override fun needRequestUpEvenDown(): Boolean {
        return true;
    }
}

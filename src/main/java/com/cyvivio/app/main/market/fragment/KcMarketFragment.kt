/*
 * Shows one fixed index as a header with name, price, change and change percent, a trend chart,
 * and up/even/down counts with proportional bars. initChildView builds the header inside
 * indexLayout and strips trendLayout down to its chart. A successful onUpdateQuotation fills the
 * header, copies the quotation into the symbol field and subscribes to pushes for that one stock.
 * Each push is merged into the field in onQuoteListPush and, once onUpdateTrendData has stored a
 * trendHelper, is fed to it so updatePush can redraw the chart.
 */
package com.cyvivio.app.main.market.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.chart.utils.ChartUtils
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.common.listener.Callback
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils
import kotlin.math.max

class KcMarketFragment : AbsMarketItemFragment() {
    private var nameTv: TextView? = null
    private var priceTv: TextView? = null
    private var changeTv: TextView? = null
    private var changePctTv: TextView? = null
    private var trendHelper: TrendHelper? = null
    private var trendChartView: TrendChartViewItem? = null
    private val symbol = Symbol()
    private var downTitleTv: TextView? = null
    private var upTitleTv: TextView? = null
    private var evenTitleTv: TextView? = null

    private var upValueTv: TextView? = null
    private var downValueTv: TextView? = null
    private var evenValueTv: TextView? = null

    override fun getPushName(): String = "科创板"

    override fun initChildView() {
        indexLayout?.removeAllViews()
        // Seeds the field with the fixed stock so it already has a key and values before the first
        // quotation arrives.
        symbol.copy(StockType.HS_KCB50)
        val indexLayout = LayoutInflater.from(context).inflate(R.layout.item_market_header_kc,
                this.indexLayout, true)
        nameTv = indexLayout.findViewById(R.id.kc_name_id)
        priceTv = indexLayout.findViewById(R.id.kc_price_id)
        changeTv = indexLayout.findViewById(R.id.kc_change_id)
        changePctTv = indexLayout.findViewById(R.id.kc_change_pct_id)

        upTitleTv = indexLayout.findViewById(R.id.kc_up_title_id)
        downTitleTv = indexLayout.findViewById(R.id.kc_down_title_id)
        evenTitleTv = indexLayout.findViewById(R.id.kc_even_title_id)

        upValueTv = indexLayout.findViewById(R.id.kc_up_value_id)
        downValueTv = indexLayout.findViewById(R.id.kc_down_value_id)
        evenValueTv = indexLayout.findViewById(R.id.kc_even_value_id)

        // trendLayout must already be set by the base class before this runs.
        val itemView = trendLayout!!.findViewById<LinearLayout>(R.id.trend_content_layout_id)
        trendChartView = itemView.findViewById(R.id.trend_content_chart_id)
        trendChartView?.setCustomBackground(ChartUtils.getColorByAttr(context, R.attr.layer_shape_conner_r6_p10))
        itemView.removeView(itemView.findViewById(R.id.trend_content_title_layout_id))

        // itemView must be a direct child of trendLayout: removeAllViews detaches it, so the
        // addView below finds it without a parent.
        trendLayout!!.removeAllViews()
        trendLayout!!.addView(itemView)
        itemView.visibility = View.VISIBLE
        indexLayout.setOnClickListener {
            StockDetailActivity.start(context, BaseStock(StockType.HS_KCB50))
        }
    }

    override fun onUpdateQuotation(symbol: Symbol?, code: Int, message: String?) {
        super.onUpdateQuotation(symbol, code, message)
        if (symbol != null && code == 0) {
            updateView(symbol)
            this.symbol.copy(symbol)
            // Runs on each successful quotation, and the subscription covers only this symbol's
            // market and code.
            val simpleList = ArrayList<SimpleStock>().apply { add(SimpleStock(symbol.market, symbol.code)) }
            val pushParam = WebSocketContract.PushParameter(simpleList, 1, object : WebSocketContract.SimplePushAdapter() {
                override fun onQuoteListPush(symbolList: MutableList<Symbol>?, requestId: Int) {
                    if (symbolList != null) {
                        this@KcMarketFragment.onQuoteListPush(symbolList, requestId)
                    }
                }
            })
            mPushHelper!!.clearAndRegister(pushParam)
        }
    }

    override fun onUpdateTrendData(helper: TrendHelper?, code: Int, message: String?) {
        super.onUpdateTrendData(helper, code, message)
        if (helper != null && code == 0 && trendChartView != null) {
            this@KcMarketFragment.trendHelper = helper
            trendChartView!!.showChartView()
            trendChartView!!.setPriceData(helper, 5, 3, 1000)
        }
    }

    /**
     * Entries whose key differs from the field's are ignored, and the chart is updated only after
     * onUpdateTrendData has stored a helper.
     */
    override fun onQuoteListPush(list: List<Symbol>, requestId: Int) {
        for (symbol in list) {
            if (symbol.key == this.symbol.key) {
                this.symbol.copyPush(symbol)
                if (trendHelper != null) {
                    // A fresh Symbol gets only the market, code and pushed fields, so the helper
                    // sees just this push and not the merged field.
                    val temp = Symbol()
                    temp.market = symbol.market
                    temp.code = symbol.code
                    temp.copyPush(symbol)
                    // The callback ignores its code, so updatePush runs even when the helper
                    // reports a failure.
                    trendHelper!!.updateOneDayTrendPush(context, temp, object : Callback {
                        override fun nextStep(code: Int, message: String?) {
                            updatePush()
                        }
                    })
                }
            }
        }
        // The loop variable is out of scope here, so this redraws from the merged field.
        updateView(symbol)
    }

    /**
     * Reached only through the push callback, which is registered only while trendHelper is set.
     */
    private fun updatePush() {
        trendHelper!!.updateView(trendChartView, 3, 2)
        trendChartView!!.showChartView()
        trendChartView!!.setPriceData(trendHelper, 5, 3, symbol.market)
    }

    override fun updateView(symbol: Symbol) {
        post {
            nameTv!!.text = symbol.name
            val change = symbol.getChange(context)
            // Only a positive change gets "+", while a zero change still takes the up color.
            val signText = if (change > 0) "+" else ""
            val colorAttrId = if (change >= 0) R.attr.up_color else R.attr.down_color
            val colorValue = UIUtils.getColorByAttr(context, colorAttrId)
            priceTv!!.text = QuoteUtils.getPrice(symbol.price, symbol.dec)
            changeTv!!.text = signText + QuoteUtils.getPrice(change, symbol.dec)
            changePctTv!!.text = signText + QuoteUtils.getPercent(symbol.getChangePct(context), symbol.dec)
            priceTv!!.setTextColor(colorValue)
            changeTv!!.setTextColor(colorValue)
            changePctTv!!.setTextColor(colorValue)
        }
    }

    override fun getIndexStocks(): List<SimpleStock>? {
        return null
    }

    override fun getSimpleStock(): SimpleStock {
        return StockType.HS_KCB50
    }

    override fun needRequestUpEvenDown(): Boolean {
        return true
    }

    override fun onUpdateDayUpEvenDown(upEvenDown: UpEvenDown?, type: Int) {
        super.onUpdateDayUpEvenDown(upEvenDown, type)
        post {
            // A null result gives zero for all three counts, so the titles show zero and the early
            // return below keeps the bars' previous widths.
            val upValue = upEvenDown?.raise ?: 0
            val evenValue = upEvenDown?.noChange ?: 0
            val downValue = upEvenDown?.fall ?: 0
            upTitleTv?.text = "上涨${upValue}家"
            downTitleTv?.text = "下跌${downValue}家"
            evenTitleTv?.text = "平盘${evenValue}家"

            // The bars may span from the up bar's left edge to the screen's right edge, and that
            // left edge is read inside post.
            val maxWidth = upValueTv!!.left
            val width = resources.displayMetrics.widthPixels - maxWidth
            // Holds the largest of the three counts, not their total.
            val sum = max(max(upValue, evenValue), downValue)
            LogUtils.DEBUG.d(getPushName(), "sum=$sum, width=$width, left=$maxWidth")

            // Skipping here avoids dividing by zero when every count is zero.
            if (width == 0 || sum == 0) return@post

            // Bars are scaled so the largest count fills the available width
            setViewWidth(upValueTv, (upValue * 1.0f / sum * width).toInt())
            setViewWidth(evenValueTv, (evenValue * 1.0f / sum * width).toInt())
            setViewWidth(downValueTv, (downValue * 1.0f / sum * width).toInt())
        }
    }

    private fun setViewWidth(view: View?, width: Int) {
        if (view == null) return
        // The cast requires the bar's parent to be a ConstraintLayout, and assigning the params
        // back applies the new width.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
        LogUtils.DEBUG.d(getPushName(), "width=$width")
    }
}

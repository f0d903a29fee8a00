/*
 * Builds and refreshes pager pages, one per AfsaRecord, on top of NewViewPagerAdapter.
 * createItemView inflates a page and doUpdateItemView binds a record to it, storing the record as
 * the view's tag. updatePushList later reads those tags from the cached views to recompute the
 * change percent from pushed prices, posting the work to the handler. Stock name, code and change
 * percent are blurred unless the "zjsd" function permission equals 1.
 */
package com.cyvivio.app.main.home

import android.content.Context
import android.graphics.BlurMaskFilter
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.cyvivio.R
import com.cyvivio.app.main.index.LanguageTransfer
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.widget.adapter.NewViewPagerAdapter
import com.cyvivio.common.BUtils
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.ThemeUtil
import com.velvono.common.OnItemSelectedListener
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

class HomeAfsaViewAdapter(context: Context,
                          private var onClickListener: OnItemSelectedListener<AfsaRecord>?,
                          /**
                           * 推送行情刷新所用的handler
                           */
                          var handler: Handler? = null
) : NewViewPagerAdapter<AfsaRecord>(context) {

    /**
     * Inflates without a parent, then binds through doUpdateItemView so new and refreshed pages
     * share one binding path.
     */
    override fun createItemView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_afsa, null)
        doUpdateItemView(view, position)
        return view
    }

    override fun doUpdateItemView(view: View, position: Int) {

        val isTW = ThemeUtil.isTW(context)
        val data = mDataList[position]

        val rootView = view.findViewById<View>(R.id.afsa_root_layout_id)
        val stockNameId = view.findViewById<TextView>(R.id.afsa_stock_name_id)
        val stockCodeId = view.findViewById<TextView>(R.id.afsa_stock_code_id)
        val stockChangePctId = view.findViewById<TextView>(R.id.afsa_change_pct_id)
        val timeId = view.findViewById<TextView>(R.id.afsa_time_id)
        val delayId = view.findViewById<TextView>(R.id.afsa_delay_time_id)
        val contentId = view.findViewById<TextView>(R.id.afsa_content_id)

        stockNameId.text = if (isTW) LanguageTransfer.TRANSFER_TOTW.formatValue(data.name) else data.name
        stockCodeId.text = data.code
        // Permission 1 clears any blur; any other value sets a NORMAL blur whose radius is 5dp
        // converted to pixels. Both branches set all three filters, so a view rebound after the
        // permission changes does not keep the old filter.
        if (SubscribeUtils.getFunPermission(context, "zjsd") == 1) {
            stockNameId.paint.maskFilter = null
            stockCodeId.paint.maskFilter = null
            stockChangePctId.paint.maskFilter = null
        } else {
            val radius = UIUtils.dp2px(context, 5f).toFloat()
            stockNameId.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            stockCodeId.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            stockChangePctId.paint.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        }

        val time = data.getTime()
        // Splits at the first space: "A B C" gives time "A" and delay "B C"; with no space the
        // whole string goes to timeId and the delay is cleared.
        val idx = time.indexOf(" ")
        if (idx == -1) {
            timeId.text = time
            delayId.text = ""
        } else {
            timeId.text = time.substring(0, idx)
            delayId.text = time.substring(idx + 1)
        }
        doUpdateStockChangePct(data, stockChangePctId)
        contentId.text = data.desc
        view.setOnClickListener {
            onClickListener?.onItemSelected(it, data, position)
        }

        val bg = if (ThemeUtil.isBlackTheme(context)) {
            R.drawable.bg_shape_home_afsa_item_r6
        } else {
            R.drawable.layer_shape_conner_r6_p10
        }
        rootView!!.setBackgroundResource(bg)
        // The tag must be the record, because updatePushList casts each cached view's tag back to
        // AfsaRecord.
        view.tag = data
    }

    /**
     * Pushed symbols are mapped by TransferUtils and looked up with Stocks.getKey(market, code).
     * The view list is taken before posting, so views cached afterwards are not updated; with a
     * null handler nothing is posted and the push is dropped.
     */
    fun updatePushList(list: List<Symbol>) {
        val priceMap: MutableMap<String, Symbol> = TransferUtils.newCopyPush(list)

        val viewList = getCacheViewList()

        handler?.post(object : Runnable {
            override fun run() {
                for (view in viewList) {
                    // Any failure, such as a tag that is not an AfsaRecord, is printed and the
                    // loop goes on with the next view.
                    try {
                        val data = view.tag as AfsaRecord
                        val key = Stocks.getKey(data.market, data.code)
                        val stock = priceMap[key]
                        stock?.run {
                            // A NaN price leaves the stored change percent untouched. Otherwise
                            // the ratio from QuoteUtils is multiplied by 100 and written into the
                            // record itself, so a later rebind shows the pushed value.
                            if (!stock.price.isNaN()) {
                                data.stockChangePct =
                                    QuoteUtils.getChangPercent(stock.price, data.stockLastClose) * 100
                                val changePctView = view.findViewById<TextView>(R.id.afsa_change_pct_id)
                                doUpdateStockChangePct(data, changePctView)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * NaN shows "--"; any other value is formatted with two decimals plus "%". The color comes
     * from the same value through BUtils.getColor, NaN included.
     */
    private fun doUpdateStockChangePct(data: AfsaRecord, changePctView: TextView) {
        val changePct = if (data.stockChangePct.isNaN()) {
            "--"
        } else {
            QuoteUtils.getPrice(data.stockChangePct, 2) + "%"
        }
        changePctView.text = changePct
        changePctView.setTextColor(BUtils.getColor(context, data.stockChangePct))
    }

    /**
     * Returning true keeps the page views that getCacheViewList hands to updatePushList.
     */
    override fun needViewCache(): Boolean {
        return true
    }

}

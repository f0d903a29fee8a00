/*
 * Shows an investment pool as a quote table built on AbsListStockQuoteFragment, with one
 * InvestData row per stock. The left adapter draws the stock name and code. The right adapter
 * turns each row into cells for entry price, latest price, selection time and pool name. The push,
 * presenter and request hooks are empty, and no request is made on creation, so this class fetches
 * no data of its own. Tapping a row opens StockDetailActivity for that stock, and initChildData
 * turns off load-more and sets dashed dividers.
 */
package com.cyvivio.app.main.home

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.entity.InvestData
import com.cyvivio.app.main.market.fragment.AbsListStockQuoteFragment
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.widget.quote.AbsNewSimpleRightAdapter
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter
import com.cyvivio.app.widget.quote.LeftAdapter
import com.cyvivio.app.widget.quote.QuoteRowTableView
import com.cyvivio.app.widget.quote.RightAdapter
import com.velvono.util.DateTimeUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.UIUtils

/**
 * 投资池
 */
class InvestmentFragment() : AbsListStockQuoteFragment<InvestData>() {

    /**
     * Removes only the left padding of the first title, keeping the other padding values, and
     * centres the text vertically.
     */
    override fun handleFirstTitleTextView(tv: TextView?) {
        tv?.setPadding(0, tv.paddingTop, tv.paddingEnd, tv.paddingBottom)
        tv?.gravity = Gravity.CENTER_VERTICAL
    }

    override fun updatePushList(list: MutableList<Symbol>) {

    }

    override fun needFirstTitleSort(): Boolean {
        return false
    }

    override fun getTitleStringArrayId(): Int {
        return R.array.home_invest_titles
    }

    override fun needCallRequestWhileCreating(): Boolean {
        return false
    }

    override fun setPresenter() {

    }

    override fun request(begin: Int, count: Int) {

    }

    override fun createLeftAdapter(): LeftAdapter<InvestData> {
        return object : AbsSimpleLeftAdapter<InvestData>(context, this) {
            override fun handleConvertItemView(
                holder: LeftAdapter.LeftViewHold?,
                item: InvestData?
            ): Boolean {
                // The base helper fills the name and code views first; the text sizes and code
                // colour are then overridden on the same item view.
                val handler = helper
                val holdItemView = holder!!.itemView
                val handleItemView = handler.handleItemView(
                    holdItemView, item!!.stockName,
                    item.stockCode, null, 14f
                )
                val title = holder.itemView.findViewById<TextView>(dz.astock.huiyang.R.id.title_id)
                val code = holder.itemView.findViewById<TextView>(R.id.code_id)
                title.textSize = 14f
                code.textSize = 12f
                code.setTextColor(Color.parseColor("#212121"))
                return handleItemView
            }
        }
    }

    override fun createPushStockList(list: MutableList<InvestData>): MutableList<SymbolMark> {
        return ArrayList()
    }

    override fun createRightAdapter(): RightAdapter<InvestData> {
        return object : AbsNewSimpleRightAdapter<InvestData>(context, this) {
            /**
             * Each cell starts with the same colour. Columns 0 to 3 fill data, and any other
             * column returns a cell with only the colour set.
             */
            override fun getData(t: InvestData?, colPosition: Int): QuoteRowTableView.ColCell? {
                val item = QuoteRowTableView.ColCell()
                item.color = Color.parseColor("#212121")
                when (colPosition) {
                    0 ->    //入池价格
                        item.data =
                            QuoteUtils.getPrice(t!!.choosePrice.toDouble(), 2)
                    1 ->    //最新价格
                        item.data =
                            QuoteUtils.getPrice(t!!.newPrice.toDouble(), 2)
                    2 ->    //选股时间
                    {
                        // chooseTime is converted to a long with NumberUtils.toLong and then
                        // formatted as hours and minutes.
                        val mTime = NumberUtils.toLong(t!!.chooseTime)
                        item.data = DateTimeUtils.getTime(mTime, "HH:mm")
                    }
                    3 ->    //指数池名称
                    {
                        item.data = newIndexPoolName(t!!.indexPoolName)
                    }
                    else -> {
                    }
                }
                return item
            }

            /**
             * Names of four characters or fewer are returned as they are. Longer names get "\r\n"
             * after every fourth character, so "ABCDEFGHI" becomes "ABCD\r\nEFGH\r\nI", and an
             * eight-character name ends with a break.
             */
            private fun newIndexPoolName(indexPoolName: String): String {
                var newPoolName = indexPoolName
                if (indexPoolName.length > 4) {
                    newPoolName = ""
                    indexPoolName.forEachIndexed { index, c ->
                        newPoolName = if ((index + 1) % 4 == 0) {
                            "${newPoolName}${c}\r\n"
                        } else {
                            "${newPoolName}${c}"
                        }
                    }
                }
                return newPoolName
            }

            override fun getTextSizeSp(): Int {
                return 14
            }
        }
    }

    override fun getFirstColumnWidth(): Int {
        return UIUtils.dp2px(context, 80f)
    }

    override fun getItemWidth(): Int {
        // Shares the width left after a 54dp margin and the first column among the visible
        // columns. For example, with a 1080px screen at density 3: (1080 - 162 - 240) / 3 = 226,
        // and 226 + 0.5 truncates to 226.
        return ((screenWidth - UIUtils.dp2px(context, 54f) - firstColumnWidth) / showOtherColCount + 0.5f).toInt()
    }

    override fun getShowOtherColCount(): Int {
        return 3
    }

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // The row object comes from the right adapter at the clicked position; its market and code
        // build the BaseStock that is passed along with it.
        val rowData = rightAdapter.getItem(position) as InvestData
        StockDetailActivity.start(
            context,
            rowData,
            BaseStock(rowData.stockMarket, rowData.stockCode)
        )
    }

    override fun initChildData() {
        super.initChildData()
        // Load-more is switched off. The dashed divider and its 1dp height are applied to both
        // lists only when the drawable resolves to a non-null value.
        setLoadMoreEnable(false)
        val divider = UIUtils.getDrawable(context, R.drawable.shape_home_invest_dash)
        divider?.let {
            rightListView?.divider = it
            leftListView?.divider = it
            rightListView?.dividerHeight = UIUtils.dp2px(context, 1f)
            leftListView?.dividerHeight = UIUtils.dp2px(context, 1f)
        }
    }
}

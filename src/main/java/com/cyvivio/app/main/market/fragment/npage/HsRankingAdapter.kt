/*
 * Binds HsRankingFragment rows into the hot-stock row layout, using the view holder from
 * NewIndexStocksFragment. Each bind fills in name, code, price and change, colors price and change
 * from the change value, and opens StockDetailActivity on tap.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.fragment.NewIndexStocksFragment
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.common.BUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

class HsRankingAdapter(val fragment: AllHsRankingFragment.HsRankingFragment, context: Context?, list: List<BaseStock>) :
    AbsRecyclerViewAdapter<BaseStock, NewIndexStocksFragment.VH>(context, list) {
    override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): NewIndexStocksFragment.VH {
        LogUtils.DEBUG.d("NewIndexStocks", "onCreateViewHolderImpl()")
        val itemView =
            LayoutInflater.from(getContext())
                .inflate(R.layout.item_market_hot_stk, parent, false)
        return NewIndexStocksFragment.VH(itemView)
    }

    override fun onBindViewHolderImpl(holder: NewIndexStocksFragment.VH, position: Int) {

        // The item is read through the owning fragment's adapter rather than from this adapter's
        // own list.
        val stock = fragment.mAdapter.getItem(position) as BaseStock
        val dec = Stocks.getDecByMarket(stock.marketId)
        holder.nameView?.text = if (!TextUtils.isEmpty(stock.name)) stock.name else "--"
        holder.codeView?.text = if (!TextUtils.isEmpty(stock.code)) stock.code else "--"
        // The price text is enlarged, and the name block gets a 15dp start padding while its other
        // paddings stay as they were.
        holder.priceView?.textSize = 18f
        holder.nameCodeLayout?.setPadding(
            UIUtils.dp2px(context, 15f), holder.nameCodeLayout!!.paddingTop,
            holder.nameCodeLayout!!.paddingEnd, holder.nameCodeLayout!!.paddingBottom
        )
        // A missing or zero price falls back to the last close. For example, price 0.0 with
        // lastClose 12.3 shows 12.3 to the market's decimal count, and a NaN last close shows
        // "--".
        if (stock.price.isNaN() || stock.price == 0.0) {
            holder.priceView?.text =
                if (stock.lastClose.isNaN()) "--" else NumberUtils.format(stock.lastClose, dec, true)
        } else {
            holder.priceView?.text = NumberUtils.format(stock.price, dec, true)
        }
        // In three-minute mode the change shown is buyPrice0, otherwise changePct. It is printed
        // with a sign and two decimals, or as "--" when it is NaN.
        val changePct = if (fragment.is3Minutes) stock.buyPrice0 else stock.changePct
        holder.changePctView?.text = if (!changePct.isNaN())
            NumberUtils.formatPercentWithSign(changePct, 2) else "--"
        // Price and change share one color, which BUtils picks from the change value with
        // quote_list_item_title as the attribute.
        val color = BUtils.getColor(context, changePct, R.attr.quote_list_item_title)
        holder.priceView?.setTextColor(color)
        holder.changePctView?.setTextColor(color)

        holder.itemView.setOnClickListener {
            StockDetailActivity.start(context, stock)
        }
    }

    /**
     * The first row reports type 0 and every other row type 1. onCreateViewHolderImpl ignores the
     * type, so all rows inflate the same layout.
     */
    override fun getItemViewTypeImpl(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}

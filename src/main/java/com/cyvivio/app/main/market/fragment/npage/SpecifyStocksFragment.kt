/*
 * Shows a vertical list of stocks of one requested type, loaded through a view model. The
 * arguments written by create are read back in readBundle. initLayout then builds the row binder,
 * adapter and click handler. initData subscribes the adapter to the view model's stock list and
 * sends the first request, and onRefresh repeats that request only while the fragment is shown.
 * Tapping a row opens the detail screen with the whole current list and the tapped position.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.viewmodel.SpecifyStocksViewModel
import com.cyvivio.common.BUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

class SpecifyStocksFragment : BaseFragment() {

    /**
     * Type code sent to requestStockList, read from ARG_TYPE; it stays 0 when the fragment has no
     * arguments.
     */
    private var mSpecifyType = 0
    private var stockAdapter : AbsRecyclerAdapterKt<BaseStock>? = null
    /**
     * readBundle replaces this, and a missing or null parcelable falls back to an empty
     * SimpleStock, so the value is not null after reading.
     */
    private var specifyStock: SimpleStock? = SimpleStock(0, "")
    private var mName = ""
    /**
     * Created on first access and scoped to this fragment, so the loaded list is kept across
     * configuration changes.
     */
    private val ssViewModel: SpecifyStocksViewModel by lazy {
        ViewModelProvider(this).get(SpecifyStocksViewModel::class.java)
    }

    override fun getPageTitle(): String {
        return mName
    }

    override fun readBundle(bundle: Bundle?) {
        bundle?.run {
           specifyStock = getParcelable(ARG_STOCK) ?: SimpleStock(0,"")
           mName = getString(ARG_NAME,"")
           mSpecifyType = getInt(ARG_TYPE)
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_specify_stocks
    }

    override fun initLayout(root: View?) {
        initStockList()
    }

    private fun initStockList() {
        val recyclerViewId = requireView().findViewById<RecyclerView>(R.id.recycle_view_id)
        recyclerViewId.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val mContext = requireContext()
        // Binds name, code, price and change percentage of one stock row
        val bindItem: (View, BaseStock, Int) -> Unit = { view, stock, _ ->
            val nameCodeLayout = view.findViewById<View>(R.id.stock_name_code_layout_id)
            val nameView = view.findViewById<TextView>(dz.astock.huiyang.R.id.stock_name_id)
            val codeView = view.findViewById<TextView>(dz.astock.huiyang.R.id.stock_code_id)
            val priceView = view.findViewById<TextView>(R.id.stk_price)
            val changePctView = view.findViewById<TextView>(R.id.stk_change_pct)
            val dec = Stocks.getDecByMarket(stock.marketId)
            nameView?.text = if (!TextUtils.isEmpty(stock.name)) stock.name else "--"
            codeView?.text = if (!TextUtils.isEmpty(stock.code)) stock.code else "--"
            priceView?.textSize = 18f
            nameCodeLayout?.setPadding(UIUtils.dp2px(context, 15f),
                    nameCodeLayout.paddingTop, nameCodeLayout.paddingEnd, nameCodeLayout.paddingBottom)
            if (!stock.price.isNaN() && stock.price != 0.0) {
                // A live price is shown only when it is a number other than 0.0, formatted with
                // the market's decimal count from getDecByMarket.
                priceView?.text = NumberUtils.format(stock.price, dec, true)
            } else {
                // With no usable price, the row falls back to the last close, so price 0.0 and
                // lastClose 12.5 shows 12.5. If the last close is NaN too, the row shows "--".
                priceView?.text = if (stock.lastClose.isNaN()) "--"
                        else NumberUtils.format(stock.lastClose, dec, true)
            }
            val changePct = stock.changePct
            changePctView?.text = if (changePct.isNaN()) "--"
                    else NumberUtils.formatPercentWithSign(changePct, 2)
            val color = BUtils.getColor(context, changePct, R.attr.quote_list_item_title)
            priceView?.setTextColor(color)
            changePctView?.setTextColor(color)
        }
        // Starts with an empty list; rows appear only once the observer in initData calls setList.
        stockAdapter = object : AbsRecyclerAdapterKt<BaseStock>(mContext, R.layout.item_market_hot_stk, ArrayList(), bindItem) { }
        // The position indexes the view model's list, which lines up with the rows because the
        // adapter is filled from that same LiveData.
        stockAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            val stockList = ssViewModel.stockList.value
            stockList?.let {
                // Does nothing until the first list has arrived, because the value is null before
                // then.
                StockDetailActivity.start(mActivity, Bundle(), it, position, "RiseObserve")
            }
        })
        // Finds the same RecyclerView already configured above and attaches the adapter to it.
        requireView().findViewById<RecyclerView>(R.id.recycle_view_id).adapter = stockAdapter
    }

    override fun initData() {
        // The observer follows this fragment's lifecycle. If stockAdapter is still null when a
        // value arrives, the safe call drops that update.
        ssViewModel.stockList.observe(this, Observer<List<BaseStock>> { stockAdapter?.setList(it) })
        ssViewModel.requestStockList(mSpecifyType)
    }

    override fun onRefresh() {
        // Skips the request while the fragment is hidden, so refreshes don't reload pages the user
        // can't see.
        if (isFragmentShown) {
            ssViewModel.requestStockList(mSpecifyType)
        }
    }

    companion object {

        /**
         * Keys shared by create and readBundle; both sides must use the same constants.
         */
        private const val ARG_TYPE = "type"
        private const val ARG_STOCK = "object"
        private const val ARG_NAME = "title"

        /**
         * stock may be null, and readBundle then substitutes an empty SimpleStock.
         */
        fun create(type: Int, name: String, stock:SimpleStock? = null): SpecifyStocksFragment {
            val fragment = SpecifyStocksFragment()
            val args = Bundle()
            args.putParcelable(ARG_STOCK, stock)
            args.putCharSequence(ARG_NAME, name)
            args.putInt(ARG_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}

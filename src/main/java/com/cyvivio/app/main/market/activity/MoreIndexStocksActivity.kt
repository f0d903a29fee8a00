/*
 * Shows a paged ranking of stocks for one index, either by ordinary change percent or by
 * three-minute change, chosen by the boolean passed to start. start packs the arguments into the
 * Intent extras, readBundle restores them, and initContentData then wraps the list under a header
 * and creates the presenter. Pages are requested through the presenter with begin and count, and
 * rows come back through onResultCallback. The three-minute ranking is not requested at startup;
 * it is first requested in onWsOpen.
 */
package com.cyvivio.app.main.market.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.presenter.IndexStocksPresenterKt
import com.cyvivio.app.main.market.fragment.NewIndexStocksFragment
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.common.BUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

/**
更多堆叠/3分钟涨/跌幅榜
 */
class MoreIndexStocksActivity : AbsRecyclerViewActivity<BaseStock>(), IndexStocksPresenterKt.IIndexStocksCallback {
    companion object {
        fun start(c: Context, title: String,
                  is3Minute: Boolean,
                  stock: SimpleStock, desc: Int) {
            // The keys here must match those read back in readBundle.
            val bundle = Bundle().apply {
                this.putParcelable("object", stock)
                this.putString("title", title)
                this.putInt("arg", desc)
                this.putBoolean("type", is3Minute)
            }
            val intent = Intent(c, MoreIndexStocksActivity::class.java)
            // Needed when c is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(bundle)
            c.startActivity(intent)
        }
    }

    /**
     * Passed to the adapter as its backing list.
     */
    private val dataList = mutableListOf<BaseStock>()
    var is3Minutes = false

    private var stock = SimpleStock(0, "")
    private var desc = 1
    /**
     * Page size: each request asks for this many rows starting at begin.
     */
    private var count = 20
    private var begin = 0
    private var presenter: IndexStocksPresenterKt? = null
    private var title = ""
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        stock = bundle?.getParcelable("object") ?: SimpleStock(0, "")
        // If the bundle exists but has no "arg", getInt returns 0, so the default of 1 only
        // applies when the bundle is null.
        desc = bundle?.getInt("arg") ?: 1
        is3Minutes = bundle?.getBoolean("type", false)?:false
        title = bundle?.getString("title", "") ?: ""
    }

    override fun onRefresh() {
        // A refresh always starts again from the first row, e.g. rows 0 to 19 with count 20.
        begin = 0
        if (is3Minutes){
            presenter?.request3MinutesSymbolPctRanking(desc, 0, count, stock)
        }else{
            presenter?.requestSymbolPctRanking(desc, 0, count, stock)
        }
    }

    override fun initContentData() {
        setTitle(title)

        // 添加header
        val layout = LinearLayout(this)
        layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.orientation = LinearLayout.VERTICAL
        LayoutInflater.from(this).inflate(R.layout.item_sj_index_stocks_title_layout, layout, true)
        // 将RecyclerView移入带header的布局
        val findViewById = findViewById<FrameLayout>(R.id.recycle_view_root_layout_id)
        // A view can have only one parent, so it must be detached before being added to the new
        // layout.
        findViewById.removeView(mRecyclerView)
        layout.addView(mRecyclerView)
        // Index 0 puts the header-and-list layout beneath any other children of the root.
        findViewById.addView(layout, 0)
        // The presenter is created here, so requests made before this point do nothing through the
        // null-safe calls.
        presenter = IndexStocksPresenterKt(is3Minutes, "MoreIndexRanking",this)
        // 3分钟榜在WebSocket连接后再请求
        if (!is3Minutes){
            presenter?.requestSymbolPctRanking(desc, begin, count, stock)
        }
    }

    override fun createRecyclerViewAdapter(): AbsRecyclerViewAdapter<BaseStock, out RecyclerView.ViewHolder> {
        return object : AbsRecyclerViewAdapter<BaseStock, NewIndexStocksFragment.VH>(this, dataList) {
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): NewIndexStocksFragment.VH {
                LogUtils.DEBUG.d("NewIndexStocks", "onCreateViewHolderImpl()")
                val view = LayoutInflater.from(context).inflate(R.layout.item_market_hot_stk, parent, false)
                return NewIndexStocksFragment.VH(view)
            }

            override fun onBindViewHolderImpl(holder: NewIndexStocksFragment.VH, position: Int) {
                val item = getItem(position)
                // Decimal places depend on the market, so one list can format prices from
                // different markets differently.
                val mDec = Stocks.getDecByMarket(item.marketId)
                holder.nameView?.text = if (TextUtils.isEmpty(item.name)) "--" else item.name
                holder.codeView?.text = if (TextUtils.isEmpty(item.code)) "--" else item.code
                holder.priceView?.textSize = 18f
                holder.nameCodeLayout?.let { it.setPadding(UIUtils.dp2px(context, 15f), it.paddingTop, it.paddingEnd, it.paddingBottom) }
                // 无现价时显示昨收
                if (item.price.isNaN() || item.price == 0.0) {
                    holder.priceView?.text = if (item.lastClose.isNaN())  "--" else NumberUtils.format(item.lastClose, mDec, true)
                } else {
                    holder.priceView?.text = NumberUtils.format(item.price, mDec, true)
                }
                // 3分钟榜的涨幅存放在buyPrice0中
                val pct = if (is3Minutes){
                    item.buyPrice0
                }else{
                    item.changePct
                }
                holder.changePctView?.text = if (pct.isNaN()) "--" else NumberUtils.formatPercentWithSign(pct, 2)
                // The same colour is applied to the price and the percent.
                val color = BUtils.getColor(context, pct, R.attr.quote_list_item_title)
                holder.priceView?.setTextColor(color)
                holder.changePctView?.setTextColor(color)

                holder.itemView.setOnClickListener { StockDetailActivity.start(context, item) }
            }

            override fun getItemViewTypeImpl(position: Int): Int {
                // onCreateViewHolderImpl ignores viewType, so both types inflate the same row
                // layout.
                return if (position == 0) 0 else 1
            }
        }
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return SpaceItemDecoration(0, 0, 0, 0)
    }


    override fun requestMoreData(t: BaseStock?) {
        // With 20 rows already loaded, begin becomes 20 and the next request covers rows 20 to 39.
        // A null item restarts from 0.
        begin = if (t != null){
            mAdapter.dataCount
        }else{
            0
        }
        if (is3Minutes){
            presenter?.request3MinutesSymbolPctRanking(desc, begin, count, stock)
        }else{
            presenter?.requestSymbolPctRanking(desc, begin, count, stock)
        }
    }

    override fun onResultCallback(list: List<BaseStock>?) {
        // Posts the update to the UI thread so this callback can be called from any thread.
        runOnUiThread {
            // A null or empty result is shown as the empty state rather than as an empty data
            // list.
            if (list == null || list.isEmpty()) {
                onUpdateEmptyList("")
            } else {
                onUpdateDataList(list, 0, "")
            }
        }
    }

    override fun onWsOpen() {
        // Uses the current begin, which is still 0 if no page has loaded yet.
        presenter?.request3MinutesSymbolPctRanking(desc, begin, count, stock)
    }
}

/*
 * Shows a short stock ranking for one tab: a list plus a footer that opens the full list. Rows are
 * filled by a presenter and then kept current by live quote pushes. readBundle takes the arguments
 * packed by getInstance, initLayout builds the views and the push helper, and initData chooses
 * between the plain ranking request and the 3-minute web socket ranking based on tabId. Each
 * result passes through onResultCallback on the UI thread, which refills the adapter, rebuilds the
 * container, copies the stocks into pushList and re-registers the push subscription. Later pushes
 * patch pushList in place by key, except on 3-minute tabs.
 */
package com.cyvivio.app.main.market.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.MoreHotListActivity
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.presenter.IndexStocksPresenterKt
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.common.BUtils
import com.cyvivio.common.SubscribeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.UIUtils

class NewIndexStocksFragment : BaseFragment(), IndexStocksPresenterKt.IIndexStocksCallback {
    /**
     * Holds the last non-empty ranking passed to update; each result replaces it wholesale rather
     * than merging.
     */
    val list: MutableList<BaseStock> = ArrayList()
    /**
     * The stock objects that pushes mutate through copyPush and that the adapter is rebound to;
     * the same instance is handed to the push subscription.
     */
    private val pushList = ArrayList<BaseStock>()

    private var stock = SimpleStock(0, "")
    private var tabId = 0
    private var name: String = ""
    /**
     * When false, loading waits until onFragmentShown instead of starting in initData or onWsOpen.
     */
    private var needRequestDataFirstly = true
    private var needFirstCallWsRequest = true
    /**
     * Set in initData: true only for tabs 2 and 3, which also makes is3Minutes true.
     */
    private var needCreateWsConnection = false

    private var presenter: IndexStocksPresenterKt? = null

    private var contentLayout: LinearLayout? = null
    private var tableLayout: View? = null
    private var mPushHelper: PushHelper? = null
    /**
     * Each lookup can yield null if the inflated row lacks that id, which is why binding checks
     * every view before using it.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameCodeLayout: View? = itemView.findViewById(R.id.stock_name_code_layout_id)
        var nameView: TextView? = itemView.findViewById(dz.astock.huiyang.R.id.stock_name_id)
        var codeView: TextView? = itemView.findViewById(dz.astock.huiyang.R.id.stock_code_id)
        var priceView: TextView? = itemView.findViewById(R.id.stk_price)
        var changePctView: TextView? = itemView.findViewById(R.id.stk_change_pct)
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Keys match getInstance; with no bundle the defaults are an empty SimpleStock, tab 0, the
        // default title and immediate loading.
        stock = bundle?.getParcelable<SimpleStock>("object") ?: SimpleStock(0, "")

        tabId = bundle?.getInt("type") ?: 0

        name = bundle?.getString("title", "涨幅榜") ?: "涨幅榜"

        needRequestDataFirstly = bundle?.getBoolean("need_request_data") ?: true
        needFirstCallWsRequest = needRequestDataFirstly
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_empty
    }

    /**
     * tableLayout is inflated without being attached, and update adds it to contentLayout, so the
     * list only appears once the first result arrives.
     */
    override fun initLayout(view: View?) {
        val emptyRootLayout = view!!.findViewById<FrameLayout>(R.id.empty_root_layout_id)

        contentLayout = LinearLayout(context)
        contentLayout!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        contentLayout!!.orientation = LinearLayout.VERTICAL
        contentLayout!!.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.market_abs_child_trend_bg))

        tableLayout = LayoutInflater.from(context).inflate(R.layout.item_sj_index_stocks_title_layout_recyclerview, contentLayout, false)
        rv_content = tableLayout!!.findViewById(R.id.rv_content)
        rv_content!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter starts empty; its rows come only from update calls in onResultCallback and
        // updateQuotePushing.
        mAdapter = object :AbsRecyclerViewAdapter<BaseStock, VH>(context, ArrayList<BaseStock>()){
            override fun onCreateViewHolderImpl(parent: ViewGroup, viewType: Int): VH {
                LogUtils.DEBUG.d("NewIndexStocks", "onCreateViewHolderImpl()")
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_market_hot_stk, parent, false)
                return VH(itemView)
            }

            override fun onBindViewHolderImpl(holder: VH, position: Int) {
                val stock = getList().get(position)
                // Decimal places for the price follow the stock's market, so rows from different
                // markets can format differently.
                val dec = Stocks.getDecByMarket(stock.marketId)
                val nameView = holder.nameView
                if (nameView != null) {
                    val stockName = stock.name
                    nameView!!.setText(if (TextUtils.isEmpty(stockName)) "--" else stockName)
                }

                val codeView = holder.codeView
                if (codeView != null) {
                    val stockCode = stock.code
                    codeView!!.setText(if (TextUtils.isEmpty(stockCode)) "--" else stockCode)
                }

                val priceView = holder.priceView
                if (priceView != null) {
                    priceView!!.setTextSize(18f)
                }
                val nameCodeLayout = holder.nameCodeLayout
                if (nameCodeLayout != null) {
                    // Forces a 15dp start padding and keeps the current top and bottom; the right
                    // side takes the end padding.
                    nameCodeLayout!!.setPadding(UIUtils.dp2px(context, 15f) as Int,
                            nameCodeLayout!!.getPaddingTop(),
                            nameCodeLayout!!.getPaddingEnd(),
                            nameCodeLayout!!.getPaddingBottom())
                }

                // fall back to the last close when there is no current price
                if (!stock.price.isNaN() && stock.price != 0.0) {
                    // A price of NaN or exactly 0.0 takes the else branch, which shows lastClose,
                    // or "--" if that is also NaN.
                    val priceView = holder.priceView
                    if (priceView != null) {
                        val priceStr = NumberUtils.format(stock.price, dec, true)
                        priceView!!.setText(priceStr)
                    }
                } else {
                    val priceView = holder.priceView
                    if (priceView != null) {
                        val priceStr = if (stock.lastClose.isNaN()) "--" else NumberUtils.format(stock.lastClose, dec, true)
                        priceView!!.setText(priceStr)
                    }
                }

                // On 3-minute tabs the percent column and the row colour read buyPrice0 instead of
                // changePct.
                val changePctValue = if (is3Minutes) {
                    stock.buyPrice0
                } else {
                    stock.changePct
                }
                val changePctView = holder.changePctView
                if (changePctView != null) {
                    // NaN shows "--"; otherwise a signed percent with 2 decimals is shown.
                    val changePctStr = if (changePctValue.isNaN()) "--" else NumberUtils.formatPercentWithSign(changePctValue, 2)
                    changePctView!!.setText(changePctStr)
                }

                // Price and percent share one colour, chosen by BUtils from the same value shown
                // in the percent column.
                val textColor = BUtils.getColor(context, changePctValue, R.attr.quote_list_item_title)
                holder.priceView?.setTextColor(textColor)
                holder.changePctView?.setTextColor(textColor)

                // The listener captures the stock bound at this position, so a tap opens details
                // for that row's data.
                holder.itemView.setOnClickListener {
                    StockDetailActivity.start(context, stock)
                }
            }

            // Returns 0 for the first row and 1 for the rest; onCreateViewHolderImpl ignores the
            // type and inflates the same row layout for both.
            override fun getItemViewTypeImpl(position: Int): Int {
                return if (position == 0) {
                    0
                } else {
                    1
                }
            }

        }
        (mAdapter as AbsRecyclerViewAdapter<BaseStock, VH?>).setLoadMoreEnable(false)
        rv_content!!.adapter = mAdapter
        emptyRootLayout!!.setBackgroundColor(Color.WHITE)
        emptyRootLayout.addView(contentLayout)

        // Created after the views exist, because the visibility and destroy callbacks below
        // forward to it.
        mPushHelper = PushHelper(this, name, 1)
        mPushHelper!!.onCreate()
    }

    /**
     * Socket tabs do not request here; their first request waits for onWsOpen.
     */
    override fun initData() {
        // the 3-minute tabs get their data over the web socket
        needCreateWsConnection = tabId == 2 || tabId == 3
        // Until this runs, presenter is null, so an earlier request() call does nothing.
        presenter = IndexStocksPresenterKt(needCreateWsConnection, name, this)

        if (!needCreateWsConnection) {
            if (needRequestDataFirstly) {
                request()
            }
        }
    }

    /**
     * desc is 1 for tabs 0 and 2 and 0 for tabs 1 and 3. For example, tabId 3 gives desc 0 and is
     * sent as a 3-minute request.
     */
    fun request() {
        // the rise tabs (0 and 2) are requested in descending order
        val desc = if(tabId == 0 || tabId == 2)1 else 0
        if (!needCreateWsConnection) {
            presenter?.requestSymbolPctRankingTop10(desc, this.stock)
        } else {
            presenter?.request3MinutesSymbolPctRankingTop10(desc, this.stock)
        }
    }

    private var rv_content: RecyclerView? = null
    private var mAdapter: AbsRecyclerViewAdapter<BaseStock, VH>? = null

    /**
     * The presenter may call back off the main thread, so all view and list work is posted. The
     * adapter is filled first and update then rebuilds the container. pushList is replaced before
     * clearAndRegister so that the new subscription covers exactly the new stocks.
     */
    override fun onResultCallback(list: List<BaseStock>?) {
        post(object : Runnable {
            override fun run() {
                val adapter = mAdapter
                adapter!!.update(list)
                update(list)
                pushList.clear()
                pushList.addAll(list!!)
                mPushHelper?.clearAndRegister(pushParameter)
            }
        })
    }

    override fun onWsOpen() {
        // needFirstCallWsRequest already equals needRequestDataFirstly and is only ever set to
        // true. So every socket open on a socket tab with immediate loading, including a reopen,
        // requests the ranking again.
        if (needCreateWsConnection && needRequestDataFirstly && needFirstCallWsRequest) {
            request()
        }
        needFirstCallWsRequest = true
    }

    /**
     * Both branches rebuild contentLayout with the table. An empty or null result leaves list
     * unchanged and shows no footer; a non-empty one also adds the 40dp load-more footer.
     */
    private fun update(stocks: List<BaseStock>?) {
        if (stocks == null || stocks.isEmpty()) {
            contentLayout!!.removeAllViews()
            contentLayout!!.addView(tableLayout)
            LogUtils.DEBUG.d("NewIndexStocks", "update() no data")
        } else {
            list.clear()
            list.addAll(stocks)
            LogUtils.DEBUG.i("排行榜数据数量：" + list.size)

            contentLayout!!.removeAllViews()
            contentLayout!!.addView(tableLayout)
            val textView = TextView(context)
            textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 40f) as Int)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(UIUtils.getColorByAttr(context, R.attr.market_abs_child_click_more))
            textView.setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.market_abs_child_click_more_bg))
            textView.textSize = 14f
            textView.setText(R.string.click_load_more)
            contentLayout!!.addView(textView)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The footer passes the same stock and tabId on, so the full list shows the
                    // same market and ranking.
                    MoreHotListActivity.start(context, stock, tabId)
                }
            })

        }
    }

    /**
     * Maps tabId to a title and prefixes it with the market from getMarketType. An unknown tab
     * falls back to the tab-0 title, and an unknown market falls back to the market-0 prefix. For
     * example, tabId 1 with market type 2 gives "深证-跌幅榜".
     */
    private fun getTitle(): String {
        val title = when(tabId) {
            2 -> "3分钟涨幅"
            3 -> "3分钟跌幅"
            0 -> "涨幅榜"
            1 -> "跌幅榜"
            else -> "涨幅榜"
        }
        val marketType = IndexStocksPresenterKt.getMarketType(stock)
        when (marketType) {
            0 -> return "沪深-$title"
            1 -> return "上证-$title"
            2 -> return "深证-$title"
            3 -> return "科创板-$title"
            4 -> return "创业板-$title"
        }

        return "沪深-$title"
    }

    /**
     * Only true after initData has run for tabs 2 or 3.
     */
    internal val is3Minutes: Boolean
        get() = needCreateWsConnection

    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)

        // With loading deferred, every show after initialisation requests again, so the ranking
        // reloads each time the tab becomes visible.
        if (isInitDone) {
            if (!needRequestDataFirstly) {
                request()
            }
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onFragmentHidden(isInitDone: Boolean) {
        super.onFragmentHidden(isInitDone)

        if (isInitDone) {
            mPushHelper?.onFragmentHidden()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The push helper is torn down whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }

    /**
     * Builds a new parameter on every read, wrapping the live pushList with request code 1.
     */
    private val pushParameter: WebSocketContract.PushParameter
        get() {
            val parameter = WebSocketContract.PushParameter(pushList, 1,
                    object : WebSocketContract.SimplePushAdapter() {
                        override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
                            // Pushes are ignored while the list is empty or the fragment is
                            // hidden. The 3-minute check runs inside the posted task, so socket
                            // tabs keep their ranked values, but the push is still logged.
                            if (!list.isEmpty() && isFragmentShown) {
                                post(object : Runnable {
                                    override fun run() {
                                        if (!is3Minutes) {
                                            updateQuotePushing(list)
                                        }
                                    }
                                })

                                LogUtils.DEBUG.i("行情排行榜推送：" + JsonUtil.bean2JsonArray(list))
                            }
                        }
                    })

            return parameter
        }

    /**
     * newCopyPush turns the pushed symbols into a map looked up by stock key. A stock is updated
     * only if it is in that map and quotes are needed for its market. Stocks missing from the push
     * keep their old values, and the whole list is then rebound.
     */
    fun updateQuotePushing(list: List<Symbol>?) {
        val tempMap = TransferUtils.newCopyPush(list)
        for (stock in pushList) {
            val need = SubscribeUtils.needQuote(mActivity,stock.marketId)
            val source = tempMap[stock.key]
            if (source != null && need) {
                stock.copyPush(source)
            }
        }
        mAdapter!!.update(pushList)
    }

    override fun onRefresh() {
    }

    companion object {
        /**
         * Keys must match readBundle; the title goes in as a CharSequence and is read back with
         * getString.
         */
        fun getInstance(stock: SimpleStock?, tabId: Int, name: String,
                        needRequestDataFirstly: Boolean): NewIndexStocksFragment {
            val fragment = NewIndexStocksFragment()
            val bundle = Bundle()
            bundle.putParcelable("object", stock)
            bundle.putCharSequence("title", name)
            bundle.putInt("type", tabId)
            bundle.putBoolean("need_request_data", needRequestDataFirstly)
            fragment.arguments = bundle

            return fragment
        }
    }
}

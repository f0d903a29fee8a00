/*
 * Abstract base fragment for a market page that shows a pager of index cards, an up/flat/down
 * breadth bar, and a four-tab pager of child fragments listing index constituents. The order of
 * calls is fixed: readBundle decides whether data is fetched early, initLayout binds views and
 * builds both pagers and the PushHelper, and initData creates the presenter, wires the tabs and,
 * if allowed, requests data at once; otherwise onFragmentShown makes the requests. Presenter
 * callbacks post UI updates. updateStockIndex also merges values into indexList, which is the
 * shared list that pushParameter subscribes to. Subclasses supply the push name, the stock, the
 * index stocks, whether breadth is requested, and extra views.
 */
package com.cyvivio.app.main.market.fragment

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.presenter.IUpdateMarketItem
import com.cyvivio.app.main.market.presenter.MarketItemPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.market.widget.EvenTextView
import com.cyvivio.app.main.optional.adapter.IndexPagerAdapter
import com.cyvivio.app.widget.CirclePagerGuideView
import com.cyvivio.app.widget.StockIndexLayout
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.app.widget.WrapContentHeightViewPager
import com.velvono.util.DateTimeUtils
import com.velvono.util.DelayInterval
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

abstract class AbsMarketItemFragment : BaseFragment(), IUpdateMarketItem {
    /**
     * 是否在初始化时就请求数据
     */
    private var needRequestDataFirstly = true

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A null bundle keeps the default of requesting at once, but a bundle without the key gets
        // false from getBoolean, which defers every request until the fragment is shown.
        needRequestDataFirstly = bundle?.getBoolean("need_request_data") ?: true
    }

    protected var indexLayout: LinearLayout? = null
    protected var indexViewPager: ViewPager? = null
    /**
     * Kept internal so code in this module can reach the adapter; updateStockIndex replaces its
     * map and push callbacks feed it quotes for page 0.
     */
    internal var indexAdapter: IndexPagerAdapter? = null

    /**
     * 上涨平盘下跌趋势图layout
     */
    protected var upDownChartLayout: LinearLayout? = null
    /**
     * 上涨平盘下跌标题行layout
     */
    protected var upDownTitleLayout: LinearLayout? = null


    protected var trendLayout: LinearLayout? = null

    protected var indexStocksTitleLayout: LinearLayout? = null
    protected var indexStocksViewPager: ViewPager? = null
    /**
     * Holds the four NewIndexStocksFragment pages built in initIndexStocksPagerView, so page
     * positions match the tab indexes in indexStocksTitleList.
     */
    private var indexStocksAdapter: IndexStocksPagerAdapter? = null
    protected var vpBannerView: WrapContentHeightViewPager? = null
    protected var cpgBannerView: CirclePagerGuideView? = null
    /**
     * Filled in initLayout in tab order, so list index n is the tab for pager page n.
     */
    private val indexStocksTitleList = mutableListOf<UnderlineTextView>()
    /**
     * Its beyond() result decides whether a page selected by swiping also runs
     * onIndexStocksTabClicked.
     */
    private val delayInterval = DelayInterval(100)

    protected var mPushHelper: PushHelper? = null
    private var stock: SimpleStock? = null
    private var presenter: MarketItemPresenter? = null

    /**
     * Rebuilt by requestIndex and updated in place by updateStockIndex, and it is the subscription
     * list in pushParameter; quote pushes are ignored while it is empty.
     */
    internal val indexList = mutableListOf<BaseStock>()

    protected var cvTrendUpDown: CardView? = null
    protected var cvTrendYesterday: CardView? = null

    protected var tv_trend_up_down_empty: TextView? = null
    protected var tv_trend_yesterday_empty: TextView? = null

    override fun getLayoutResource(): Int = R.layout.fragment_abs_market_item

    override fun initLayout(view: View) {
        indexLayout = view.findViewById(R.id.index_layout_id)
        indexViewPager = view.findViewById(R.id.abs_market_item_index_view_pager_id)
        upDownChartLayout = view.findViewById(R.id.abs_market_item_up_down_chart_layout_id)
        upDownTitleLayout = view.findViewById(R.id.abs_market_item_up_down_title_layout_id)



        trendLayout = view.findViewById(R.id.trend_layout_id)
        indexStocksTitleLayout = view.findViewById(R.id.index_stocks_title_layout_id)
        indexStocksViewPager = view.findViewById(R.id.abs_market_item_pct_view_pager_id)
        vpBannerView = view.findViewById(R.id.vp_banner_view)
        cpgBannerView = view.findViewById(R.id.cpg_banner_view)

        cvTrendUpDown = view.findViewById(R.id.cv_trend_up_down)
        cvTrendYesterday = view.findViewById(R.id.cv_trend_yesterday)

        tv_trend_up_down_empty = view.findViewById(R.id.tv_trend_up_down_empty)
        tv_trend_yesterday_empty = view.findViewById(R.id.tv_trend_yesterday_empty)

        indexStocksTitleList.add(view.findViewById(R.id.abs_market_item_tab1_pct_id))
        indexStocksTitleList.add(view.findViewById(R.id.abs_market_item_tab2_pct_id))
        indexStocksTitleList.add(view.findViewById(R.id.abs_market_item_tab3_3pct_id))
        indexStocksTitleList.add(view.findViewById(R.id.abs_market_item_tab4_3pct_id))
        upTv = view.findViewById(R.id.abs_market_item_up_down_title_up_id)
        evenTv = view.findViewById(R.id.abs_market_item_up_down_title_even_id)
        downTv = view.findViewById(R.id.abs_market_item_up_down_title_down_id)
        upRateTv = view.findViewById(R.id.abs_market_item_up_down_chart_up_id)
        evenRateTv = view.findViewById(R.id.abs_market_item_up_down_chart_even_id)
        downRateTv = view.findViewById(R.id.abs_market_item_up_down_chart_down_id)

        // Both init calls dereference the view pagers with !!, so they must run after the lookups
        // above; initIndexStocksPagerView calls getSimpleStock here, before initData stores it in
        // stock.
        initIndexPagerView()
        initIndexStocksPagerView()

        // The helper must exist before updateStockIndex and the shown, hidden and destroy
        // callbacks, which all call it through a safe call.
        mPushHelper = PushHelper(this, getPushName(), 1)
        mPushHelper?.onCreate()

        // Subclass views are bound only after all base views and pagers are ready.
        initChildView()
    }

    protected abstract fun initChildView()

    protected abstract fun getPushName(): String


    override fun initData() {
        // stock must be set before requestUpEvenDown, which uses stock!!.
        stock = getSimpleStock()
        presenter = MarketItemPresenter(getPushName(), this)

        // Selecting tab 0 with its callback calls onFragmentShown on the first child and moves the
        // pager to page 0.
        initIndexStocksTab()

        if (needRequestDataFirstly) {
            requestIndex()
            requestQuotation()
        }
    }


    protected abstract fun getSimpleStock(): SimpleStock

    protected abstract fun getIndexStocks(): List<SimpleStock>?

    /*---------------------------指数begin--------------------------*/

    private fun initIndexPagerView() {
        // Styles each index card with red, green and gray text and backgrounds for up, down and
        // even changes, and adds 4dp gaps between the three items: a right margin on the first,
        // both margins on the second and a left margin on the third.
        indexAdapter = object : IndexPagerAdapter(mActivity) {
            override fun initStockIndexLayout(stockIndexLayout: StockIndexLayout) {
                val ctx: Context? = this@AbsMarketItemFragment.context
                stockIndexLayout.setChangePctRed(
                    UIUtils.getColorByAttr(
                        ctx,
                        R.attr.hshk_fund_ggt_name
                    ), UIUtils.getColorByAttr(
                        ctx,
                        R.attr.up_color
                    ), R.drawable.bg_shape_r4_red
                )
                stockIndexLayout.setChangePctDown(
                    UIUtils.getColorByAttr(
                        ctx,
                        R.attr.hshk_fund_ggt_name
                    ), UIUtils.getColorByAttr(
                        ctx,
                        R.attr.down_color
                    ), R.drawable.bg_shape_r4_green
                )
                stockIndexLayout.setChangePctEven(
                    UIUtils.getColorByAttr(
                        ctx,
                        R.attr.hshk_fund_ggt_name
                    ), UIUtils.getColorByAttr(
                        ctx,
                        R.attr.even_color
                    ), R.drawable.bg_shape_r4_gray
                )
                val margin = UIUtils.dp2px(ctx, 4f)
                stockIndexLayout.setFirstItemLayoutParams(0, 0, margin, 0)
                stockIndexLayout.setSecondItemLayoutParams(
                    margin,
                    0, margin, 0
                )
                stockIndexLayout.setThirdItemLayoutParams(margin, 0, 0, 0)
            }
        }.apply {
            // Page 0 starts with three empty BaseStock entries, so cards are shown before any data
            // arrives; updateStockIndex later replaces the whole map.
            setMap(SparseArray<List<BaseStock>>(2).apply {
                put(0, BaseStock.createEmptyList(3))
            })
        }
        indexViewPager!!.setOffscreenPageLimit(2)
        indexViewPager!!.adapter = indexAdapter
    }

    /*---------------------------------------指数end----------------------------------------------*/
    /*---------------------------------------涨跌begin----------------------------------------------*/

    private var upTv: TextView? = null
    private var evenTv: TextView? = null
    private var downTv: TextView? = null
    private var upRateTv: View? = null
    private var evenRateTv: EvenTextView? = null
    private var downRateTv: View? = null
    /*---------------------------------------涨跌end----------------------------------------------*/

    /*---------------------------------------指数板块涨幅begin----------------------------------------------*/

    private var indexStocksPagerList: MutableList<BaseFragment> = mutableListOf()

    /**
     * Each child gets its tab index 0 to 3, the push name and needRequestDataFirstly, so children
     * defer their first request the same way this fragment does.
     */
    private fun initIndexStocksPagerView() {
        val simpleStock: SimpleStock = getSimpleStock()
        indexStocksPagerList.clear()
        indexStocksPagerList.add(
            NewIndexStocksFragment.getInstance(
                simpleStock,
                0, getPushName(), needRequestDataFirstly
            )
        )
        indexStocksPagerList.add(
            NewIndexStocksFragment.getInstance(
                simpleStock,
                1, getPushName(), needRequestDataFirstly
            )
        )
        indexStocksPagerList.add(
            NewIndexStocksFragment.getInstance(
                simpleStock,
                2, getPushName(), needRequestDataFirstly
            )
        )
        indexStocksPagerList.add(
            NewIndexStocksFragment.getInstance(
                simpleStock,
                3, getPushName(), needRequestDataFirstly
            )
        )
        indexStocksAdapter =
            IndexStocksPagerAdapter(childFragmentManager, indexStocksPagerList)
        // With the limit equal to the page count (four), no child page is destroyed while the user
        // swipes.
        indexStocksViewPager!!.offscreenPageLimit = indexStocksPagerList.size
        indexStocksViewPager!!.adapter = indexStocksAdapter
        indexStocksViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                clickIndexStocksTab(position, delayInterval.beyond())
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Only the tab at position gets the underline and the selected state; for example, position 2
     * clears tabs 0, 1 and 3. With needCallback false only the visuals change and the pager is
     * left alone.
     */
    private fun clickIndexStocksTab(position: Int, needCallback: Boolean) {
        indexStocksTitleList.forEachIndexed { index, utv ->
            if (index != position) {
                utv.setUnderlineVisible(false)
                utv.isSelected = false
            } else {
                utv.setUnderlineVisible(true)
                utv.isSelected = true
                if (needCallback) {
                    // A tab click sets currentItem, and moving to a different page fires
                    // onPageSelected, which comes back here with needCallback taken from
                    // delayInterval.beyond().
                    onIndexStocksTabClicked(index, utv)
                }
            }
        }
    }

    private fun initIndexStocksTab() {
        indexStocksTitleList.forEachIndexed { index, utv ->
            utv.setOnClickListener { clickIndexStocksTab(index, true) }
        }
        clickIndexStocksTab(0, true)
    }

    private fun onIndexStocksTabClicked(index: Int, utv: UnderlineTextView) {
        // The child is told it is shown before the pager switches to it.
        indexStocksPagerList[index].onFragmentShown()
        indexStocksViewPager!!.currentItem = index
    }

    /*-------------------------------------指数板块涨幅end--------------------------------------------*/

    /*--------------------------------------------面板数据请求begin-------------------------------------------*/
    private fun requestIndex() {
        // A null or empty list leaves indexList and the presenter untouched, so no index request
        // is sent.
        val indexStocks: List<SimpleStock>? = getIndexStocks()
        if (!indexStocks.isNullOrEmpty()) {
            // Cleared first because this runs again on each show when requests are deferred;
            // without the clear, entries would be duplicated.
            indexList.clear()
            indexStocks.forEach {
                indexList.add(BaseStock(it))
            }
            presenter?.requestIndex(indexStocks)
        }
    }

    protected abstract fun needRequestUpEvenDown(): Boolean

    override fun requestUpEvenDown() {
        if (!needRequestUpEvenDown()) {
            return
        }
        // Both breadth requests share one end time, so they describe the same moment; stock!!
        // relies on initData having run.
        val endTime = DateTimeUtils.getCurrentTime() / 1000
        presenter?.requestDayUpEvenDownList(endTime, stock!!)
        presenter?.requestAllDayUpEvenDownList(endTime, stock!!)
    }

    private fun requestQuotation() {
        var simpleStock = stock;
        // For market id 999 with code "101", the detail request uses a fixed SimpleStock in place
        // of stock; any other stock is requested as it is.
        if (stock?.marketId == 999 && "101" == stock?.code) {
            simpleStock = SimpleStock(57005, "IDX-AGFG-5293")
        }
        presenter?.requestSymbolDetail(context, simpleStock)
    }

    /*---------------------------------------面板数据请求end--------------------------------------------*/

    /*----------------------------------------推送回调begin-------------------------------------------*/

    override fun updateStockIndex(list: MutableList<out BaseStock>) {
        // Only the adapter update is posted. The indexList merge below runs on the calling thread.
        post(Runnable {
            val map = TransferUtils.transfer2SparseArray(list, 3)
            if (indexAdapter != null) {
                indexAdapter!!.setMap(map)
            }
        })

        // Each indexList entry whose key is in the pushed map copies that entry's values; entries
        // with no match keep their old values. The push subscription is then rebuilt from the
        // merged list.
        if (indexList.isNotEmpty()) {
            val basePushMap = TransferUtils.baseStockCopyPush(list)
            indexList.forEach {
                val bs = basePushMap[it.key]
                if (bs != null) {
                    it.copy(bs)
                }
            }
        }
        //更新推送
        mPushHelper?.clearAndRegister(pushParameter)
    }

    /**
     * The trend, all-day breadth, quotation and error callbacks are left empty here.
     */
    override fun onUpdateTrendData(helper: TrendHelper?, code: Int, message: String?) {}

    override fun onUpdateAllDayUpEvenDown(
        list: MutableList<UpEvenDown>?,
        type: Int,
        code: Int,
        message: String?
    ) {
    }

    /**
     * A null data, or null fields, count as 0 for each group.
     */
    override fun onUpdateDayUpEvenDown(data: UpEvenDown?, type: Int) {
        post(
            Runnable {
                val count = data?.raise ?: 0
                val flat = data?.noChange ?: 0
                val dropping = data?.fall ?: 0
                upTv?.text = "上涨${count}家"
                evenTv?.text = "平盘${flat}家"
                downTv?.text = "下跌${dropping}家"
                // The screen width minus 20dp is used only when the chart layout is null; a layout
                // that is not measured yet gives 0, and the bars are not resized.
                val width: Int = upDownChartLayout?.measuredWidth
                    ?: (this@AbsMarketItemFragment.resources.displayMetrics.widthPixels
                            - UIUtils.dp2px(this@AbsMarketItemFragment.context, 20f))


                // 上涨 + 平盘 + 下跌
                val sum = (count + flat + dropping)
                LogUtils.DEBUG.d(getPushName(), "sum=$sum")
                // Example: 30 up, 10 flat and 60 down with width 1000 gives bars of 300, 100 and
                // 600 pixels. toInt truncates, so the bars can add up to a few pixels less than
                // the width.
                if (width != 0 && sum != 0) {
                    setViewWidth(upRateTv, (count * 1f / sum * width).toInt())
                    setViewWidth(evenRateTv, (flat * 1f / sum * width).toInt())
                    setViewWidth(downRateTv, (dropping * 1f / sum * width).toInt())
                    //是否显示上涨、平盘、下跌之间的小红条或小绿条
                    evenRateTv!!.setHasRedGreen(count != 0, dropping != 0)
                }
            })
    }

    override fun onUpdateQuotation(symbol: Symbol?, code: Int, message: String?) {
    }

    /**
     * Open hook with an empty body; nothing in this class calls it.
     */
    open fun updateView(symbol: Symbol) {
    }

    /**
     * Weight is set to 0 so the fixed width takes effect; the cast requires the bar's parent to be
     * a LinearLayout.
     */
    private fun setViewWidth(view: View?, width: Int) {
        if (view == null) {
            return
        }
        val layoutParams: LinearLayout.LayoutParams =
            view.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 0f
        layoutParams.width = width
        view.layoutParams = layoutParams
        LogUtils.DEBUG.d(getPushName(), "width=$width")
    }

    /**
     * Each read builds a new PushParameter over the current indexList with a fresh listener, so
     * clearAndRegister always subscribes the latest list.
     */
    private val pushParameter: WebSocketContract.PushParameter
        get() = WebSocketContract.PushParameter(
            indexList, 1,
            object : WebSocketContract.SimplePushAdapter() {
                override fun onQuoteListPush(list: MutableList<out Symbol>, requestCode: Int) {
                    // Pushes are dropped when there are no indexes, when pushes are intercepted,
                    // or when the fragment is hidden.
                    if (indexList.isNotEmpty() && !isNeedInterceptPush && isFragmentShown) {
                        post(Runnable {
                            // Quotes go only to page 0 of the index cards.
                            indexAdapter?.updateQuotePushing(list, 0)
                        })
                        // The subclass hook runs at once on the push thread, not through post.
                        this@AbsMarketItemFragment.onQuoteListPush(list, requestCode)
                    }
                }
            }
        )

    /**
     * Subclass hook for index quote pushes that passed the filters in pushParameter.
     */
    open fun onQuoteListPush(list: List<Symbol>, requestId: Int) {}

    /*-------------------------------------------推送回调end--------------------------------------------*/
    override fun onFragmentShown(initDone: Boolean) {
        super.onFragmentShown(initDone)
        if (initDone) {
            // When initData skipped the requests, they run on every show; within this class,
            // requestUpEvenDown is called only from here.
            if (!needRequestDataFirstly) {
                requestIndex()
                requestUpEvenDown()
                requestQuotation()
            }

            // Re-selecting the current page calls onFragmentShown on the visible child, so it
            // refreshes whenever the parent is shown again.
            val index = indexStocksViewPager!!.currentItem
            onIndexStocksTabClicked(index, indexStocksTitleList[index])
            mPushHelper?.onFragmentShown()
        }
    }

    override fun onErrorReceived(type: Int) {

    }

    /**
     * Push handling is hidden only when init has finished, matching the shown path.
     */
    override fun onFragmentHidden(initDone: Boolean) {
        super.onFragmentHidden(initDone)
        if (initDone) {
            mPushHelper?.onFragmentHidden()
        }
    }

    /**
     * The push helper is destroyed with the view, though this fragment instance can outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The push helper is torn down whenever the view is destroyed.
        mPushHelper?.onDestroyView()
    }

    /**
     * Returns the prebuilt fragments by position, so the page count is the list size.
     */
    class IndexStocksPagerAdapter(
        fragmentManager: FragmentManager,
        var pager: List<BaseFragment>
    ) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return pager[position]
        }

        override fun getCount(): Int {
            return pager.size
        }
    }
}

/*
 * Hosts a stock detail page made of four child fragments (handicap, chart, quote and info panels)
 * kept in the child fragment manager under fixed tags. A presenter fetches quotation, finance,
 * warrant and up/down data, and quote, tick, broker and server-time pushes also come in.
 * Quotation, warrant, up/down, finance and quote-push results are turned into messages on a
 * main-looper Handler whose handleMessage fans the latest Symbol out to the matching children.
 * Tick, broker and server-time pushes go to the children directly. Scrolling switches the host's
 * title between code and price, and blocks quote pushes until scrolling stops. A clean-time
 * adapter given to the activity re-requests data at most once per minute.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.info.fragment.FinanceStockFragment
import com.cyvivio.app.main.market.chart.fragment.AbstractChartFragment
import com.cyvivio.app.main.market.chart.fragment.MethodChartFragment
import com.cyvivio.app.main.market.chart.fragment.StockChartFragment
import com.cyvivio.app.main.market.chart.presenter.IGetPagerData
import com.cyvivio.app.main.market.fragment.page.AbsCommonStockFragment
import com.cyvivio.app.main.market.fragment.page.AbsHandicapFragment
import com.cyvivio.app.main.market.fragment.page.RelativeFuturesStockFragment
import com.cyvivio.app.main.market.fragment.page.TeletextFragment
import com.cyvivio.app.main.market.presenter.PagerDetailPresenter
import com.cyvivio.app.main.market.presenter.QuotationContract
import com.cyvivio.app.main.market.quotation.CleanContract
import com.cyvivio.app.main.market.quotation.CleanLimitAdapter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.BrokerSet
import com.cyvivio.app.main.market.quotation.entity.Finance
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.market.quotation.entity.OtherStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant
import com.cyvivio.app.main.market.quotation.entity.TickPush
import com.cyvivio.app.main.market.quotation.entity.UpDownNum
import com.cyvivio.app.main.market.util.IActivityCallback
import com.cyvivio.app.main.market.util.IUpdateBrokerPushView
import com.cyvivio.app.main.market.util.IUpdateQuotePushView
import com.cyvivio.app.main.market.util.IUpdateTickPushView
import com.cyvivio.app.main.market.util.Intercept
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.market.widget.CommonDetailTitleHandler
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.main.market.widget.NewSwipeRefreshLayout
import com.cyvivio.common.BUtils
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.SwipeRefreshAdapter
import com.velvono.common.IRefresh
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.ThreadUtils
import dz.astock.huiyang.R
import java.util.ArrayList

/**
 * 通用的商品详情页面基类pager。
 * <p>
 * 通过childFragmentManager管理盘口、走势图、报价和资讯几个子页面。
 *
 * @see AbsCommonStockFragment
 */
abstract class AbsPagerFragment : AbsCommonStockFragment(), IRefresh, QuotationContract.IPagerDetailView, WebSocketContract.Push, Handler.Callback, IGetPagerData, Intercept {
    /**
     * Set in initLayout; setNeedIntercept dereferences it with !!, so it must not run before the
     * layout is initialised.
     */
    var scrollView: NewNestedScrollView? = null
    private var swipeRefreshLayout: NewSwipeRefreshLayout? = null

    // 涨跌幅触发回调监听器，只能是Activity类型
    private var mTriggerListener: QuotationContract.OnChangePctTriggerListener? = null
    // 实时推送的触发回调监听器，只能是Activity类型
    private var mPushTriggerListener: QuotationContract.OnPushTriggerListener? = null
    /**
     * Filled in onAttach only when the host activity implements IActivityCallback; otherwise it
     * stays null and menu notifications are skipped.
     */
    private var mActivityCallback: IActivityCallback? = null
    /**
     * Set by setPresenter from initData; requestSymbolQuotation uses it with !!, so no request may
     * run before initData.
     */
    private var mPresenter: QuotationContract.IPagerDetailPresenter? = null
    // 商品行情对象
    private var mSymbol: Symbol? = null

    /**
     * 记录正股价格，用于计算权证数据。
     */
    private var mStockSourcePrice = Double.NaN

    /**
     * 财务数据
     */
    private var mFinance: Finance? = null

    /**
     * True while the page is scrolled past the divide point and the title shows price and change;
     * handleMessage then re-sends the change percent on every push so the title stays current.
     */
    private var isChangeTitleCodeContent = false
    /**
     * Handed to the activity through setCleanableCallback; every market phase callback (clean,
     * call auction, after auction, trade) does the same throttled refresh of quotation and chart.
     */
    private val mCleanLimitAdapter: CleanLimitAdapter = object : CleanLimitAdapter() {
        override fun inCleanTimeImpl(context: Context, mi: MarketInfo, serverTime: String) {
            refresh()
        }

        override fun inCallAuctionTimeImpl(context: Context, mi: MarketInfo, serverTime: String) {
            refresh()
        }

        override fun inAfterCallAuctionTimeImpl(context: Context, mi: MarketInfo, serverTime: String) {
            refresh()
        }

        override fun inTradeTimeImpl(context: Context, mi: MarketInfo, serverTime: String) {
            refresh()
        }

        /**
         * 距上次刷新超过一分钟时刷新数据
         */
        private fun refresh() {
            // Both the quotation and the chart are reloaded, but only when needRefresh lets them
            // through.
            if (needRefresh()) {
                requestSymbolQuotation()
                refreshTrend()
            }
        }

        private fun needRefresh(): Boolean {
            // Example: onResume stamps T; a phase callback at T+30s returns false, one at T+61s
            // returns true and moves the stamp to T+61s, so the next refresh needs another full
            // minute.
            val now = System.currentTimeMillis()
            if (now - onResumeTimeBegin > 60 * 1000) {
                onResumeTimeBegin = now
                return true
            }
            return false
        }
    }
    /**
     * Shared between onResume, which resets it, and the clean adapter's throttle, which compares
     * against it and advances it.
     */
    private var onResumeTimeBegin: Long = 0

    // 财务对象
    private var mFinanceCallback: FinanceStockFragment.FinanceCallback? = null
    private var mTitleHandler: CommonDetailTitleHandler? = null

    private var mSwipeRefreshAdapter: SwipeRefreshAdapter? = null

    /**
     * 遮罩层，资讯布局层.
     */
    var mPagerShadowLayout: LinearLayout? = null
    var mInfoLayout: FrameLayout? = null
    /**
     * Created in onAttach on the main looper with this fragment as callback, so handleMessage
     * always runs on the main thread whatever thread the presenter results arrive on.
     */
    private var mPushHandler: Handler? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe casts leave a listener null when the host context does not implement its interface,
        // and every later use is guarded for null.
        mTriggerListener = context as? QuotationContract.OnChangePctTriggerListener
        mPushTriggerListener = context as? QuotationContract.OnPushTriggerListener
        mActivityCallback = context as? IActivityCallback
        mPushHandler = Handler(Looper.getMainLooper(), this)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.DEBUG.d(
                TAG, "onResume() isFragmentShown=" + isFragmentShown)
        // Restarts the one-minute throttle window of mCleanLimitAdapter, so a clean-time refresh
        // cannot follow right after resuming.
        onResumeTimeBegin = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        LogUtils.DEBUG.d(
                TAG, "onPause()")
    }

    override fun onSaveInstanceState(outState: Bundle) {}
    fun setTitleHandler(titleHandler: CommonDetailTitleHandler?) {
        mTitleHandler = titleHandler
    }

    override fun getLayoutResource(): Int {
        return com.cyvivio.R.layout.activity_market_stock_detail_pager
    }

    /**
     * Looks up the refresh and scroll views, wires the pull-to-refresh adapter with this fragment
     * as the refresh target, and installs the scroll listener that drives title switching and push
     * interception.
     */
    override fun initLayout(view: View) {
        val swipeRefreshLayout = view.findViewById<NewSwipeRefreshLayout>(R.id.swipe_refresh_layout_id)
        val scrollView = view.findViewById<NewNestedScrollView>(com.cyvivio.R.id.scrollview_id)
        swipeRefreshLayout.setColorSchemeColors(BUtils.getColorByAttr(
                view.context, com.cyvivio.R.attr.swipe_refresh_color))
        mSwipeRefreshAdapter = SwipeRefreshAdapter(swipeRefreshLayout, handler, this)
        scrollView.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            // Latches the upward crossing so the code title is sent once per crossing; the
            // downward branch clears it again.
            private var isTouchDividePoint2Up = false
            override fun onScrollBottom(view: View, l: Int, t: Int, oldl: Int, oldt: Int) {
                onScrollBottomForChild(view, l, t, oldl, oldt)
            }

            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // 滚动过程中拦截推送
                setNeedInterceptPush(true)
                val infoFragment = fragmentByInfoTag
                infoFragment?.setNeedInterceptPush(true)
                // Example with a divide point of 165px: scrolling up from 200 to 150 sends the
                // code title once; scrolling down from 150 to 170 sends price and percent, and
                // every further downward step past 165 sends them again.
                val dividePoint = BUtils.dp2px(55f)
                // 向上滚回分界点以内时标题显示代码，向下越过分界点时显示价格和涨跌幅
                if (oldt > t) {
                    if (t <= dividePoint && !isTouchDividePoint2Up) {
                        isTouchDividePoint2Up = true
                        isChangeTitleCodeContent = false
                        if (mTriggerListener != null && mStock != null) {
                            mTriggerListener!!.onStockCodeTriggered(mStock.code)
                        }
                    }
                } else {
                    // Requires mStock because changePctTriggered reads its price, change and
                    // decimals.
                    if (t > oldt && t >= dividePoint && mStock != null) {
                        isTouchDividePoint2Up = false
                        isChangeTitleCodeContent = true
                        if (mTriggerListener != null) {
                            changePctTriggered(mTriggerListener!!, mStock)
                        }
                    }
                }
                // Subclass hook runs after the title logic on every scroll change.
                onScrollChangedForChild(l, t, oldl, oldt)
            }

            /**
             * scroll.滚动结束之后取消推送拦截。
             *
             * @param view 暂无用
             * @param t 暂无用
             */
            override fun onScrollStopped(view: View, t: Int) {
                // Re-enables pushes for this page and the info child; updates dropped during the
                // scroll are not replayed, so the panels catch up on the next push.
                setNeedInterceptPush(false)
                val infoFragment = fragmentByInfoTag
                infoFragment?.setNeedInterceptPush(false)
            }
        })
        this.swipeRefreshLayout = swipeRefreshLayout
        this.scrollView = scrollView
        mPagerShadowLayout = view.findViewById(com.cyvivio.R.id.pager_shadow_layout_id)
        mInfoLayout = view.findViewById(com.cyvivio.R.id.info_layout_id)
    }


    private val fragmentByInfoTag: BaseFragment?
        /**
         * 获取资讯子页面
         *
         * @return Fragment
         */
        get() {
            // childFragmentManager throws when the fragment is not attached, so a detached page
            // answers null instead.
            if (!isAdded) {
                return null
            }
            val f = childFragmentManager.findFragmentByTag(INFO)
            return if (f is BaseFragment) {
                f
            } else null
        }

    /**
     * 滚动到底部时子类的处理
     */
    protected open fun onScrollBottomForChild(view: View, l: Int, t: Int, oldl: Int, oldt: Int) {}

    /**
     * 滚动位置变化时子类的处理
     */
    protected open fun onScrollChangedForChild(l: Int, t: Int, oldl: Int, oldt: Int) {}

    /**
     * Builds the price and signed percent text for the title using the stock's decimal count,
     * colouring by the sign of the change.
     */
    private fun changePctTriggered(listener: QuotationContract.OnChangePctTriggerListener, symbol: BaseStock) {
        val dec = symbol.dec
        // When the current price is illegal (for example before the first trade) the last close is
        // shown instead, so the title never shows an invalid price.
        val price = if (QuoteUtils.illegal(symbol.price)) symbol.lastClose else symbol.price
        val pct = symbol.changePct
        val color = BUtils.getColor(
                context, symbol.change, com.cyvivio.R.attr.app_subtitle)
        val percentWithSign = QuoteUtils.getPercentWithSign(pct, dec)
        listener.onChangePctTriggered(
                QuoteUtils.getPrice(price, dec),
                percentWithSign,
                color)
    }

    /**
     * The presenter is set first because setPresenter may already issue requests; children are
     * created next, and when data is wanted at creation the clean callback is registered and
     * onFragmentShown runs on a later post.
     */
    override fun initData() {
        setPresenter(PagerDetailPresenter(this))
        initFragments()
        if (needGetDataCreating) {
            setCleanableCallback()
            post(Runnable { onFragmentShown() })
        }
    }

    /**
     * init ChildFragmentManager with fragments.
     */
    private fun initFragments() {
        // Each child is added only when its tag is missing, so children restored by the fragment
        // manager are kept, not duplicated.
        val transaction = childFragmentManager.beginTransaction()
        if (childFragmentManager.findFragmentByTag(TAXIS) == null) {
            val taxisFragment = createTaxisFragment(mStock)
            if (taxisFragment != null) {
                taxisFragment.setArguments(createBundle())
                // The handicap child is added while the others use replace, which also clears any
                // untagged fragment in their container.
                transaction.add(com.cyvivio.R.id.taxis_layout_id, taxisFragment, TAXIS)
            }
        }
        if (childFragmentManager.findFragmentByTag(CHART) == null) {
            val chartFragment = createChartFragment(mStock)
            if (chartFragment != null) {
                chartFragment.setArguments(createBundle())
                transaction.replace(com.cyvivio.R.id.chart_layout_id, chartFragment, CHART)
            }
        }
        // When the subclass gives no teletext child its container is hidden so it takes no space;
        // it is shown again when a child exists.
        if (childFragmentManager.findFragmentByTag(TELETEXT) == null) {
            val teletextFragment = createTeletextFragment(mStock)
            if (teletextFragment != null) {
                teletextFragment.setArguments(createBundle())
                transaction.replace(com.cyvivio.R.id.teletext_layout_id, teletextFragment, TELETEXT)
                val rootView = view
                if (rootView != null) {
                    val viewById = rootView.findViewById<View>(com.cyvivio.R.id.teletext_layout_id)
                    if (viewById != null) {
                        viewById.visibility = View.VISIBLE
                    }
                }
            } else {
                val rootView = view
                if (rootView != null) {
                    val viewById = rootView.findViewById<View>(com.cyvivio.R.id.teletext_layout_id)
                    if (viewById != null) {
                        viewById.visibility = View.GONE
                    }
                }
            }
        }
        // International indexes never get an info child, so their info container is always hidden.
        if (childFragmentManager.findFragmentByTag(INFO) == null) {
            //国际指数不能添加资讯布局的Fragments
            var infoFragment: BaseFragment? = null
            if (!Stocks.isInternationalIndex(mStock.marketId)) {
                infoFragment = createInfoFragment(mStock)
            }
            if (infoFragment != null) {
                infoFragment.setArguments(createBundle())
                transaction.replace(com.cyvivio.R.id.info_layout_id, infoFragment, INFO)
                val rootView = view
                if (rootView != null) {
                    val viewById = rootView.findViewById<View>(com.cyvivio.R.id.info_layout_id)
                    if (viewById != null) {
                        viewById.visibility = View.VISIBLE
                    }
                }
            } else {
                val rootView = view
                if (rootView != null) {
                    val viewById = rootView.findViewById<View>(com.cyvivio.R.id.info_layout_id)
                    if (viewById != null) {
                        viewById.visibility = View.GONE
                    }
                }
            }
        }
        // Commits even after state is saved; a commit lost in that case is redone on the next
        // initFragments because the tags are still missing.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 创建图表的fragment.
     *
     * @param stock
     * @return Fragment
     */
    private fun createChartFragment(stock: BaseStock): AbstractChartFragment {
        LogUtils.DEBUG.i(TAG, "createChartFragment($stock) from:$mPageFrom")
        // The "Methods" page source gets the method chart; any other or null source gets the stock
        // chart.
        return if (TextUtils.equals(mPageFrom, "Methods")) MethodChartFragment() else StockChartFragment()
    }

    /**
     * create bundle data.
     *
     * @return Bundle
     */
    private fun createBundle(): Bundle {
        // Every child receives the same stock, the creation flag and this page's position under
        // the keys "object", "what" and "arg".
        val bundle = Bundle()
        bundle.putParcelable("object", mStock)
        bundle.putBoolean("what", needGetDataCreating)
        bundle.putInt("arg", mPosition)
        return bundle
    }

    private fun setCleanableCallback() {
        // Only activities implementing CleanableCallback get the adapter; for others market phase
        // changes trigger no refresh.
        if (mActivity != null && mActivity is CleanContract.CleanableCallback) {
            val callback = mActivity as CleanContract.CleanableCallback
            callback.setCleanable(mCleanLimitAdapter)
        }
    }

    private fun finishRefreshing() {
        // Posted because presenter results may arrive off the main thread; mSwipeRefreshAdapter is
        // created in initLayout, so this must not run earlier.
        handler.post { mSwipeRefreshAdapter!!.finishRefreshing() }
    }

    /**
     * swipeRefresh的下拉刷新操作
     */
    override fun onRefresh(refreshLayout: View) {
        requestSymbolQuotation()
        // 子页面如果实现了刷新接口则一并刷新
        refreshFragments()
    }

    /**
     * Only the first symbol is used: it is merged into mStock and kept as mSymbol, which every
     * later push and handleMessage update reads.
     */
    override fun updateSymbolQuotation(list: List<Symbol>) {
        finishRefreshing()
        if (list.isNotEmpty()) {
            mStock.copy(list[0])
            // 保存symbolQuotation
            mSymbol = list[0]
            val symbol = list[0]
            post {
                // 标题为空时用商品名称填充
                if (mTitleHandler != null) {
                    val codeTitle = mTitleHandler!!.title
                    // A title of "--", or one that is blank after trimming spaces and control
                    // characters, is replaced by the symbol's display name; a null title is left
                    // alone.
                    if ("--" == codeTitle || (codeTitle != null && TextUtils.isEmpty(codeTitle.trim { it <= ' ' }))) {
                        mTitleHandler!!.setTitle(TransferUtils.transferName(context, symbol))
                    }
                }
                if (mPushTriggerListener != null) {
                    mPushTriggerListener?.onPushTriggered(symbol)
                }
            }
            // Sent with a null payload, so handleMessage refreshes the handicap, chart and
            // teletext panels from mSymbol but skips the chart's push-list update.
            val message = Message.obtain()
            message.what = MSG_WHAT_PUSH
            message.obj = null
            mPushHandler!!.sendMessage(message)
        }
    }

    override fun updateSymbolWarrant(symbolWarrant: SymbolWarrant?) {
        // The warrant can be calculated only after updateWarrantOtherData has stored the
        // underlying price; until then mStockSourcePrice is NaN and the raw warrant is passed on.
        if (symbolWarrant != null && !java.lang.Double.isNaN(mStockSourcePrice)) {
            symbolWarrant.calculate(mStockSourcePrice)
        }
        finishRefreshing()
        val message = Message.obtain()
        message.what = MSG_WHAT_DATA
        message.obj = symbolWarrant
        mPushHandler!!.sendMessage(message)
    }

    /**
     * 更新涨跌家数.
     *
     * @param upDownNum 涨跌家数
     */
    override fun updateMarketUpDown(upDownNum: UpDownNum?) {
        finishRefreshing()
        val message = Message.obtain()
        message.what = MSG_WHAT_DATA
        message.obj = upDownNum
        mPushHandler!!.sendMessage(message)
    }

    /**
     * 获取从财务方面的数据.
     *
     * @param finance Finance object.
     */
    override fun updateFinanceData(finance: Finance?) {
        // Kept for getFinance and merged into mSymbol later in handleMessage; the finance callback
        // receives the same value, even a null one.
        mFinance = finance
        finishRefreshing()
        val message = Message.obtain()
        message.what = MSG_WHAT_DATA
        message.obj = finance
        mPushHandler!!.sendMessage(message)
        mFinanceCallback?.onFinanceUpdate(finance)
    }

    /**
     * 获取Symbol数据对象
     *
     * @return Symbol
     */
    override fun getSymbol(): Symbol? {
        return mSymbol
    }

    /**
     * 获取Finance数据对象
     *
     * @return Finance
     */
    override fun getFinance(): Finance? {
        return mFinance
    }

    override fun setPresenter(presenter: QuotationContract.IPagerDetailPresenter) {
        mPresenter = presenter
        if (needGetDataCreating) {
            // 请求数据并刷新子页面
            requestSymbolQuotation()
            refreshFragments()
        }
    }

    /**
     * Falls back to the application context when the fragment has no activity, so callers always
     * get a non-null context.
     */
    override fun getViewContext(): Context {
        return if (mActivity != null) {
            mActivity
        } else {
            BUtils.getApp()
        }
    }

    /**
     * 当本页面显示的时候，初始化加载图表等数据.
     */
    override fun onFragmentShown(isInitDone: Boolean) {
        super.onFragmentShown(isInitDone)
        if (isInitDone) {
            // The global resume-after-pause flag is read once and then cleared, so only the first
            // page shown after a resume treats it as a resume.
            doingFragmentShown(Constant.isActivityResumeAfterPause())
            Constant.setActivityResumeAfterPause(false)
            mActivityCallback?.notifyMenuChanged(true)
        }
        LogUtils.DEBUG.d(
                TAG, "onFragmentShown() " + mStock)
    }

    /**
     * 抽取加载数据的逻辑.
     *
     * @param isFromResume 是否从暂停状态恢复
     */
    private fun doingFragmentShown(isFromResume: Boolean) {
        setCleanableCallback()
        // The quotation request starts at once, while the children are told to show 300ms later.
        requestSymbolQuotation()

        // 延迟300ms后显示子页面
        handler.postDelayed({ showFragments(isFromResume) }, 300)
    }

    /**
     * 请求网络数据.
     */
    private fun requestSymbolQuotation() {
        // Only market id and code are sent, so the request does not depend on later changes to
        // mStock.
        val stock: SimpleStock = SimpleStock(mStock.marketId, mStock.code)
        val needQuote = SubscribeUtils.needQuote(context, stock.marketId)
        ThreadUtils.requestSync(Runnable {
            mPresenter!!.requestSymbolQuotation(stock, needQuote)
            // Without quote access for this market only the basic quotation is asked for; finance,
            // up/down and warrant data need it.
            if (!needQuote) {
                return@Runnable
            }
            mPresenter!!.requestFinanceData(stock)
            val blockId = Stocks.getSpecialBlockIdBy(stock)
            // Block markets use the trade code parsed as an int; otherwise a special block id
            // other than -1 is used; only then do indexes request market-wide counts, with
            // StockType.HK_GEMI mapped to the fixed market id 2031.
            if (Stocks.isBlockMarket(stock.marketId)) {
                mPresenter!!.requestBlockUpDown(NumberUtils.toInt(mStock.tradeCode))
            } else if (blockId != -1) {
                mPresenter!!.requestBlockUpDown(blockId)
            } else if (Stocks.isIndex(stock.marketId)) {
                val marketId = if (stock == StockType.HK_GEMI) 2031 else stock.marketId
                mPresenter!!.requestMarketUpDown(marketId)
            }
            // Warrants also ask for warrant data, which comes back through updateSymbolWarrant.
            if (Stocks.isWarrant(stock.marketId)) {
                mPresenter!!.requestSymbolWarrant(stock)
            }
        })
    }

    /**
     * 刷新走势图
     */
    private fun refreshTrend() {
        // Only a chart child that implements OnRefreshListener is reloaded; otherwise nothing
        // happens.
        val chartFragment = childFragmentManager.findFragmentByTag(CHART)
        if (chartFragment is SwipeRefreshLayout.OnRefreshListener) {
            chartFragment.onRefresh()
        }
    }

    /**
     * 刷新股票相关信息
     */
    fun refresh() {
        // Delayed by one second, and any exception is printed and swallowed so a detached page
        // does not crash the posted task.
        handler.postDelayed({
            try {
                requestSymbolQuotation()
                refreshTrend()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * 刷新实现了刷新接口的子页面.
     */
    private fun refreshFragments() {
        // Children are refreshed in tag order; those not implementing OnRefreshListener, or
        // missing, are skipped.
        val tags = arrayOf(
                TAXIS,
                CHART,
                TELETEXT,
                INFO
        )
        for (tag in tags) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            if (fragment is SwipeRefreshLayout.OnRefreshListener) {
                fragment.onRefresh()
            }
        }
    }

    /**
     * 显示相应的子页面.
     *
     *
     * resume时，只刷新走势图
     *
     * @param isFromResume 是否是从暂停状态恢复走这里
     */
    private fun showFragments(isFromResume: Boolean) {
        // Runs 300ms after being posted, so the page may have been detached in between.
        if (!isAdded) {
            return
        }
        val tags = arrayOf(
                TAXIS,
                CHART,
                TELETEXT,
                INFO
        )
        for (tag in tags) {
            val fragment = childFragmentManager.findFragmentByTag(tag)
            // After a resume the chart only reloads through refreshFromPauseToResume, while the
            // other children get the normal onFragmentShown.
            if (isFromResume && TextUtils.equals(tag, CHART)) {
                if (fragment is AbstractChartFragment) {
                    fragment.refreshFromPauseToResume()
                }
            } else {
                if (fragment is BaseFragment) {
                    fragment.onFragmentShown()
                }
            }
        }
    }

    /**
     * @return 当前子页面列表中的盘口对象
     */
    private val fragmentByTaxisTag: AbsHandicapFragment?
        get() {
            if (!isAdded) {
                return null
            }
            val f = childFragmentManager.findFragmentByTag(TAXIS)
            return if (f is AbsHandicapFragment) {
                f
            } else null
        }


    /**
     * 盘口Fragment不存在时不做更新。
     *
     * @param symbol   Symbol object
     * @param upDownNum UpDownNum object
     * @param finance  Finance object
     * @param warrant  SymbolWarrant object
     */
    private fun updateHandicapFragment(symbol: Symbol?, upDownNum: UpDownNum?, finance: Finance?, warrant: SymbolWarrant?) {
        // All updates run in one posted block and each payload reaches the handicap only when both
        // it and the handicap child exist; the child is looked up when the block runs.
        post {
            val handicapFragment = fragmentByTaxisTag
            if (symbol != null && handicapFragment != null) {
                handicapFragment.updateView(symbol)
            }
            if (upDownNum != null && handicapFragment != null) {
                handicapFragment.updateView(upDownNum)
            }
            if (finance != null && handicapFragment != null) {
                handicapFragment.updateView(finance)
            }
            if (warrant != null && handicapFragment != null) {
                handicapFragment.updateView(warrant)
            }
        }
    }

    /**
     * @param symbol Symbol object
     */
    private fun updateStockChartFragment(symbol: Symbol?) {
        if (!isAdded) {
            return
        }
        // Gives the chart the current symbol; the push-list overload below gives it the raw pushed
        // list.
        val f = childFragmentManager.findFragmentByTag(CHART)
        if (f is AbstractChartFragment) {
            f.updateView(symbol)
        }
    }

    /**
     * 推送走势图单独的一个推送方法
     *
     * @param symbolList 推送数据
     */
    private fun updateStockChartFragment(symbolList: List<Symbol>?) {
        if (!isAdded) {
            return
        }
        val f = childFragmentManager.findFragmentByTag(CHART)
        if (f is IUpdateQuotePushView) {
            f.updatePushList(symbolList)
        }
    }

    /**
     * 更新报价页面。
     *
     * @param symbol 实时报价数据推送
     */
    private fun updateTeletextFragment(symbol: Symbol?) {
        if (!isAdded) {
            return
        }
        val teletextFragment = childFragmentManager.findFragmentByTag(TELETEXT)
        if (teletextFragment is TeletextFragment) {
            teletextFragment.updateView(symbol)
        }
    }

    /**
     * Ticks go to whichever of the teletext and chart children implement IUpdateTickPushView; the
     * push is dropped when detached or when this market has no quote access.
     */
    override fun onTickListPush(list: List<TickPush>, requestCode: Int) {
        if (!isAdded || !SubscribeUtils.needQuote(context,
                        mStock.marketId)) {
            return
        }
        post {
            val teletextFragment = childFragmentManager.findFragmentByTag(TELETEXT)
            if (teletextFragment is IUpdateTickPushView) {
                teletextFragment.updateTickPushList(list)
            }
            val watchTrendFragment = childFragmentManager.findFragmentByTag(CHART)
            if (watchTrendFragment is IUpdateTickPushView) {
                watchTrendFragment.updateTickPushList(list)
            }
        }
    }

    /**
     * 接收行情推送，更新各子页面。
     *
     * @param list        可能会包含N条数据
     * @param requestCode 请求码
     */
    override fun onQuoteListPush(list: List<Symbol>, requestCode: Int) {
        if (!SubscribeUtils.needQuote(context, mStock.marketId)) {
            return
        }
        // Pushes are ignored until the first quotation has set mSymbol, because updates are merged
        // into it.
        if (mSymbol == null) {
            return
        }
        // 滚动过程中不做更新处理。
        if (isNeedInterceptPush) {
            return
        }
        // Only entries for this page's stock are merged, into both mSymbol and mStock, but the
        // whole list is forwarded for the chart.
        for (value in list) {
            if (mStock.isSameAs(value)) {
                mSymbol!!.copyPush(value)
                mStock.copyPush(value)
            }
        }
        val message = Message.obtain()
        message.what = MSG_WHAT_PUSH
        message.obj = list
        mPushHandler!!.sendMessage(message)
    }

    override fun onBrokerSetPush(set: BrokerSet) {
        // Checked again inside the posted block because the page can be detached before the block
        // runs.
        if (!isAdded || !SubscribeUtils.needQuote(context, mStock.marketId)) return
        post {
            val fragment = if (isAdded) childFragmentManager.findFragmentByTag(TELETEXT) else null
            if (fragment is IUpdateBrokerPushView) {
                fragment.updateBrokerPush(set)
            }
        }
    }

    /**
     * Forwarded only when a handicap child is attached; otherwise the server time is dropped.
     */
    override fun onServerTimePush(serverTime: String) {
        val fragmentByTaxisTag = fragmentByTaxisTag
        fragmentByTaxisTag?.updateServerTimePush(serverTime)
    }

    /**
     * MSG_WHAT_PUSH refreshes every panel from mSymbol; MSG_WHAT_DATA carries one payload type for
     * the handicap. Returning true marks the message as handled, and other message codes fall
     * through as unhandled.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_WHAT_PUSH) {
            // 更新盘口面板
            updateHandicapFragment(mSymbol, null, null, null)
            // 更新走势面板
            updateStockChartFragment(mSymbol)
            // 更新报价面板
            updateTeletextFragment(mSymbol)
            if (msg.obj is List<*>) {
                // 更新走势图页面
                val pushList: List<Symbol> = msg.obj as List<Symbol>
                updateStockChartFragment(pushList)
            }
            if (mTriggerListener != null && isChangeTitleCodeContent) {
                changePctTriggered(mTriggerListener!!, mStock)
            }
            return true
        }
        if (msg.what == MSG_WHAT_DATA) {
            // 更新盘口面板, Finance, Warrant
            if (msg.obj is SymbolWarrant) {
                updateHandicapFragment(mSymbol, null, null, msg.obj as SymbolWarrant)
            } else if (msg.obj is UpDownNum) {
                updateHandicapFragment(mSymbol, msg.obj as UpDownNum, null, null)
            } else if (msg.obj is Finance) {
                // Finance is merged into mSymbol first, so the handicap sees it both in the symbol
                // and as a separate payload.
                mSymbol?.copy(msg.obj as Finance)
                updateHandicapFragment(mSymbol, null, msg.obj as Finance, null)
            }
            return true
        }
        return false
    }

    /**
     * Touch interception is applied to both the scroll view and the refresh layout, so the host
     * can stop both from taking gestures.
     */
    override fun setNeedIntercept(needIntercept: Boolean) {
        // 设置触摸拦截
        scrollView!!.touchInterceptHelper.setNeedIntercept(needIntercept)
        swipeRefreshLayout!!.touchInterceptHelper.setNeedIntercept(needIntercept)
    }

    /**
     * 更新相关联的商品列表.
     *
     * @param stocks List<OtherStock>
     */
    fun updateRelativeFuturesStockList(stocks: List<OtherStock>) {
        if (!isAdded) {
            return
        }
        val infoFragment = childFragmentManager.findFragmentByTag(INFO)
        // The relative stock list is delivered only when the info child is a
        // RelativeFuturesStockFragment; each OtherStock is reduced to its SimpleStock.
        if (infoFragment is RelativeFuturesStockFragment) {
            val simpleStocks: MutableList<SimpleStock> = ArrayList(stocks.size)
            for (stock in stocks) {
                simpleStocks.add(stock.simpleStock)
            }
            // deliver marketId and code to RelativeFuturesStock Stock
            infoFragment.updateStocks(simpleStocks)
        }
    }

    /**
     * 更新权证正股数据，计算价内价外因子
     */
    fun updateWarrantOtherData(symbol: Symbol) {
        // A NaN price falls back to the last close; the stored value is also used by later
        // updateSymbolWarrant calls.
        mStockSourcePrice = if (java.lang.Double.isNaN(symbol.price)) symbol.lastClose else symbol.price
        // With no quotation yet there is no warrant to recalculate, and only the underlying price
        // is kept.
        if (mSymbol != null) {
            val warrant = mSymbol!!.getSymbolWarrant()
            warrant.calculate(mStockSourcePrice)
            val message = Message.obtain()
            message.what = MSG_WHAT_DATA
            message.obj = warrant
            mPushHandler!!.sendMessage(message)
        }
    }

    /**
     * 页面更换的时候，检查相关联的商品列表.
     */
    fun removeRelativeFuturesStockFragment(stock: BaseStock?) {
        // Runs 50ms later inside a try, so a failure only logs the stock's market id, code and
        // name.
        handler.postDelayed({
            try {
                val manager = childFragmentManager
                val infoFragment = manager.findFragmentByTag(INFO)
                if (infoFragment is RelativeFuturesStockFragment) {
                    LogUtils.DEBUG.e(TAG, "删除INFO对应的fragment!")
                }
            } catch (e: Exception) {
                if (stock != null) {
                    LogUtils.DEBUG.e(TAG, "删除当前商品[" + stock.marketId + "," + stock.code + "," + stock.name + "]对应的相关联期货列表布局异常。", e)
                } else {
                    LogUtils.DEBUG.e(TAG, "删除当前商品（null）相关联期货列表布局异常。", e)
                }
            }
        }, 50)
    }

    /**
     * @param stock
     * @return TaxisFragment
     */
    protected abstract fun createTaxisFragment(stock: BaseStock): AbsHandicapFragment

    /**
     * @param stock
     * @return InfoFragment
     */
    protected abstract fun createInfoFragment(stock: BaseStock): BaseFragment?

    /**
     * @param stock
     * @return TeletextFragment
     */
    protected abstract fun createTeletextFragment(stock: BaseStock): BaseFragment?

    companion object {
        private const val TAG = "AbsPagerFragment"
        // Message codes for handleMessage: a quote update that touches all panels, or a single
        // data payload for the handicap.
        private const val MSG_WHAT_PUSH = 1
        private const val MSG_WHAT_DATA = 2

        // 子页面的tag
        private const val TAXIS = "taxis"
        private const val CHART = "chart"
        private const val TELETEXT = "teletext"
        private const val INFO = "info"
    }
}

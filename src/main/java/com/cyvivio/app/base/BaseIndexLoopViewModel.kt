/*
 * Rotates through three fixed index stocks and loads the current one's quote. It separately loads
 * one expanded index's detail, intraday trend and up/even/down counts through a
 * MarketItemPresenter. Everything is exposed as LiveData, and live pushes are merged into the held
 * quotes. A loaded quote from either path goes to updatePush, which registers mPushAdapter for
 * that single symbol. Pushes are then copied into whichever held Symbol matches and reposted, and
 * also drive a trend refresh. The host must report its visibility through setFragmentStatus.
 * Rotation requests only run while the status is FLAG_ON_SHOWN.
 */
package com.cyvivio.app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.presenter.IUpdateMarketItem
import com.cyvivio.app.main.market.presenter.MarketItemPresenter
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.PointSupplement
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.StockType
import com.cyvivio.app.main.market.quotation.SymbolMark
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.common.BUtils
import com.cyvivio.common.listener.Callback
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils

class BaseIndexLoopViewModel : ViewModel() {

    /**
     * 索引记录
     */
    var mCurrentIndex = 0

    /**
     * Filled once in init; the insertion order is the rotation order.
     */
    private val indexStockList = ArrayList<SimpleStock>()

    /**
     * 当前轮播指数行情
     */
    val indexQuoteDetail = MutableLiveData<Symbol>()

    private val quotePresenter = QuotationPresenter()

    /**
     * Carries the trend from the presenter callback, and is reposted after each push-driven trend
     * update.
     */
    val trendUpdateHelper = MutableLiveData<TrendHelper>()

    /**
     * Last trend received from the presenter; while it is null, pushes skip the trend refresh.
     */
    private var trendHelper: TrendHelper? = null

    val multipleTrendHelper = MutableLiveData<Map<Int, TrendHelper>>()

    /**
     * 当前显示状态
     */
    private var mViewFlag = 0

    /**
     * 扩展指数
     */
    val expandIndexQuoteDetail = MutableLiveData<Symbol>()

    val upEvenDown = MutableLiveData<UpEvenDown>()

    /**
     * 行情推送
     */
    private var mPushHelper: PushHelper? = null

    /**
     * Only the first Symbol of each push list is examined; a matching held quote is updated in
     * place and the same object is posted again.
     */
    private val mPushAdapter = object : WebSocketContract.SimplePushAdapter() {
        override fun onQuoteListPush(list: List<Symbol>?, requestCode: Int) {
            if (list.isNullOrEmpty()) {
                return
            }
            val curDetail = list.get(0)
            indexQuoteDetail.value?.let {
                if (it.isSameAs(curDetail)) {
                    it.copyPush(curDetail)
                    indexQuoteDetail.postValue(it)
                }
            }

            expandIndexQuoteDetail.value?.let {
                if (it.isSameAs(curDetail)) {
                    it.copyPush(curDetail)
                    expandIndexQuoteDetail.postValue(it)
                }
                // The trend refresh runs only for a push of the expanded quote's own code.
                if (trendHelper != null && it.isSameAs(curDetail)) {
                    // The trend update gets a new Symbol with the pushed market, code and fields,
                    // rather than one of the objects held in the LiveData.
                    val symbol = Symbol().apply {
                        market = curDetail.market
                        code = curDetail.code
                        copyPush(curDetail)
                    }
                    trendHelper?.updateOneDayTrendPush(BUtils.getApp(), symbol,
                        object : Callback {
                            override fun nextStep(code: Int, msg: String?) {
                                // Reposts the helper whatever code the update reports, so
                                // observers redraw after every push.
                                trendUpdateHelper.postValue(trendHelper)
                            }
                        })
                }
            }
        }
    }

    private var indexPresenter: MarketItemPresenter? = null

    /**
     * 当前涨跌家数正在请求的股指
     */
    var currentReqUpDownStock: SimpleStock? = null

    init {
        indexStockList.add(StockType.HS_SHSZI)
        indexStockList.add(StockType.HS_SZGEM)
        indexStockList.add(StockType.HS_SZSZI)
        // Created and started here; later lifecycle calls come only through setFragmentStatus.
        mPushHelper = PushHelper("index_push", 1)
        mPushHelper?.onCreate()

        indexPresenter = MarketItemPresenter("home_index", object : IUpdateMarketItem {
            override fun onUpdateDayUpEvenDown(upEvenDown: UpEvenDown?, code: Int) {
                upEvenDown?.let {
                    this@BaseIndexLoopViewModel.upEvenDown.postValue(it)
                }
            }

            override fun onUpdateQuotation(item: Symbol?, code: Int, msg: String?) {
                item?.let {
                    // Posting the expanded detail also moves the push subscription to this symbol.
                    this@BaseIndexLoopViewModel.expandIndexQuoteDetail.postValue(it)
                    updatePush(it)
                }
            }

            override fun onErrorReceived(type: Int) {

            }

            override fun onUpdateTrendData(trend: TrendHelper?, code: Int, msg: String?) {
                // Stored even when null, which turns off push trend refreshes; observers then get
                // a placeholder TrendHelper instead of nothing.
                this@BaseIndexLoopViewModel.trendHelper = trend
                if (trend != null) {
                    this@BaseIndexLoopViewModel.trendUpdateHelper.postValue(trend)
                } else {
                    this@BaseIndexLoopViewModel.trendUpdateHelper.postValue(
                        TrendHelper(
                            null,
                            0.0,
                            true
                        )
                    )
                }
            }

            override fun updateStockIndex(list: List<BaseStock>?) {

            }

            override fun onUpdateAllDayUpEvenDown(
                data: MutableList<UpEvenDown>?,
                stockCnt: Int,
                code: Int,
                msg: String?
            ) {

            }

            override fun requestUpEvenDown() {
                // Does nothing until requestUpEvenDown has been called at least once.
                currentReqUpDownStock?.let {
                    requestUpEvenDown(it)
                }
            }
        })
    }

    /**
     * Only the presenter is released here; the push helper's onDestroy runs via
     * setFragmentStatus(FLAG_ON_DESTROY).
     */
    override fun onCleared() {
        indexPresenter?.clear()
    }

    fun setFragmentStatus(flag: Int) {
        mViewFlag = flag
        // Other flag values are stored but trigger no push helper call.
        when (flag) {
            FLAG_ON_HIDDEN -> {
                mPushHelper?.onFragmentHidden()
            }
            FLAG_ON_SHOWN -> {
                mPushHelper?.onFragmentShown()
            }
            FLAG_ON_DESTROY -> {
                mPushHelper?.onDestroy()
            }
        }
    }

    /**
     * 切换索引指数
     */
    fun switchIndexStock() {
        // With three stocks, index 2 becomes 3 and wraps to 0.
        mCurrentIndex++
        if (mCurrentIndex >= indexStockList.size) {
            mCurrentIndex = 0
        }
        // When hidden, the index still advances but nothing is requested.
        if (mViewFlag == FLAG_ON_SHOWN) {
            requestCurrentIndexQuote()
        }
    }

    /**
     * 请求索引指数
     */
    fun requestCurrentIndexQuote() {
        val simpleStock = indexStockList.get(mCurrentIndex)
        quotePresenter.requestSymbolQuotation(mutableListOf(simpleStock),
            object : IUpdatable<Symbol> {
                override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                    // Takes only the first element, assuming a non-null list is not empty; empty
                    // results and errors leave the previous quote in place.
                    list?.let {
                        indexQuoteDetail.postValue(it[0])
                        updatePush(it[0])
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {

                }

                override fun onUpdateError(code: Int, msg: String?) {

                }

            })
    }

    /**
     * Sends a one-symbol list, so the subscription follows whichever quote, rotating or expanded,
     * arrived last.
     */
    private fun updatePush(symbol: Symbol) {
        val list = ArrayList<SymbolMark>()
        list.add(SymbolMark(symbol.market, symbol.code))
        mPushHelper?.apply {
            clearAndRegister(
                WebSocketContract.PushParameter(list, 1,
                    mPushAdapter
                )
            )
        }
    }

    fun requestIndexAndUpEvenDown(simpleStock: SimpleStock) {
        indexPresenter?.requestSymbolDetail(BUtils.getApp(), simpleStock)
        requestUpEvenDown(simpleStock)
    }

    fun requestUpEvenDown(simpleStock: SimpleStock) {
        currentReqUpDownStock = simpleStock
        // The current time divided by 1000 is passed as the date, so each call asks for today's
        // counts.
        val date = DateTimeUtils.getCurrentTime() / 1000
        indexPresenter?.requestDayUpEvenDownList(date, simpleStock)
    }

    fun isExpandIndexQuoteNeedInit(): Boolean {
        // True only while rotation sits on the first stock and no expanded detail has been posted
        // yet.
        return mCurrentIndex == 0 && expandIndexQuoteDetail?.value == null
    }

    /**
     * The market id is mapped through MarketUtils and checked against CleanTimer's server time
     * rather than the device clock.
     */
    fun isTradeTime(market: Int = SH_NET_FLOW_MARKET): Boolean {
        return PointSupplement.getInstance()
            .isTradeTime(
                MarketUtils.get(market),
                CleanTimer.getInstance().serverTime
            )
    }

    companion object {
        /**
         * 当前Fragment是显示的
         */
        const val FLAG_ON_SHOWN = 0

        /**
         * 当前Fragment隐藏了
         */
        const val FLAG_ON_HIDDEN = 1

        /**
         * 当Fragment销毁了
         */
        const val FLAG_ON_DESTROY = 2

        /**
         * 沪深泸市场
         */
        const val SH_NET_FLOW_MARKET = 0
    }
}

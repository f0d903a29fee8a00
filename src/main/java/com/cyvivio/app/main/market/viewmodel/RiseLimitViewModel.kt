/*
 * Tracks the market's daily up/even/down counts, their trend, and comparison curves for a set of
 * indexes, and exposes each as LiveData. requestAllUpEvenDown asks risePresenter for the
 * current-day and all-day lists for hsStock. The results come back through the IUpdateMarketItem
 * callbacks, which post them to upEvenDown and upEvenDownTrend. requestCompareIndexTrends first
 * fetches quotes for every index, then requests trend data one index at a time, rescales each
 * curve to change against the previous close, and posts the whole map when the queue runs out.
 */
package com.cyvivio.app.main.market.viewmodel

import android.content.Context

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
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.common.BUtils
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils

class RiseLimitViewModel : ViewModel() {

    /**
     * Fixed stock passed to both up/even/down requests.
     */
    private val hsStock = SimpleStock(999, "101")
    /**当日涨平跌*/
    val upEvenDown = MutableLiveData<UpEvenDown>()
    /**趋势情况*/
    val upEvenDownTrend = MutableLiveData<List<UpEvenDown>>()
    /**
     * Keyed by each SimpleStock's sortId; the LinkedHashMap keeps entries in request order.
     */
    val compareTrendList = MutableLiveData<Map<Int, TrendHelper>>()
    val compareSymbolList = MutableLiveData<List<Symbol>>()

    private val quotePresenter = QuotationPresenter()

    /**
     * Only the day and all-day up/even/down callbacks and requestUpEvenDown do work; the other
     * callbacks ignore their data.
     */
    private var risePresenter: MarketItemPresenter? = MarketItemPresenter("home_index", object: IUpdateMarketItem {
        override fun updateStockIndex(stockList: List<BaseStock>?) {

        }

        override fun onUpdateQuotation(stock: Symbol?, reqType: Int, msg: String?) {
        }

        override fun onUpdateTrendData(trendHelper: TrendHelper?, reqType: Int, msg: String?) {

        }

        override fun onUpdateDayUpEvenDown(upEvenDown: UpEvenDown?, reqType: Int) {
            if (upEvenDown != null) {
                // A null result is dropped, so observers keep the previous value; postValue can be
                // called from any thread.
                this@RiseLimitViewModel.upEvenDown.postValue(upEvenDown)
            }
        }

        override fun onUpdateAllDayUpEvenDown(
            list: List<UpEvenDown>?,
            type: Int,
            reqType: Int,
            msg: String?
        ) {
            // Null and empty both become a fresh empty list, so observers never receive null.
            if (list == null || list.isEmpty()) {
                upEvenDownTrend.postValue(ArrayList())
            } else {
                upEvenDownTrend.postValue(list)
            }
        }

        // The presenter can ask for a refresh, which re-runs both up/even/down requests.
        override fun requestUpEvenDown() {
            requestAllUpEvenDown()
        }

        override fun onErrorReceived(priority: Int) {

        }

    })

    /**
     * Releases the presenter when the view model is destroyed.
     */
    override fun onCleared() {
        risePresenter?.clear()
    }

    fun requestAllUpEvenDown() {
        // Both requests use the same timestamp, converted to seconds by dividing by 1000.
        val current = DateTimeUtils.getCurrentTime() / 1000
        risePresenter?.requestDayUpEvenDownList(current,hsStock)
        risePresenter?.requestAllDayUpEvenDownList(current,hsStock)
    }

    fun isTradeTime(): Boolean {
        // Checks trading hours against server time from CleanTimer, not the device clock.
        return PointSupplement.getInstance().isTradeTime(MarketUtils.get(1),CleanTimer.getInstance().getServerTime())
    }

    /**
     * 请求指数对比曲线
     * @param stockList 待对比曲线的指数
     */
    fun requestCompareIndexTrends(stockList: List<SimpleStock>) {
        // Empty input posts an empty map at once, so observers are not left waiting.
        if (stockList.isEmpty()) {
            compareTrendList.postValue(LinkedHashMap())
            return
        }
        val context: Context = BUtils.getApp() as Context
        // Mutable copy used as a request queue, so the caller's list is left unchanged.
        val reqList = ArrayList<SimpleStock>()
        stockList.forEach {
            reqList.add(it)
        }
        val symbolList = ArrayList<Symbol>()
        // stock is the index being requested now; the callback reads it, so it must be advanced
        // before each next request.
        var stock = reqList.removeAt(0)
        val curveMap = LinkedHashMap<Int, TrendHelper>()
        val callback = object : IUpdatable<TrendHelper> {
            override fun onUpdateDataList(list: MutableList<TrendHelper>?, reqType: Int, msg: String?) {
                if (list != null) {
                    // Only the first TrendHelper is used, stored under the current stock's sortId.
                    curveMap[stock.sortId] = list[0]
                    //转为涨幅
                    val ssPriceList = ArrayList<Double>()
                    var lastClose = 0.0
                    // lastClose comes from the quotes fetched earlier, matched by code; if there
                    // is no match it stays 0.0.
                    symbolList.forEach { s ->
                        if (stock.code == s.code) {
                            lastClose = s.lastClose
                        }
                    }
                    list[0].parseTimeSharingPrice().forEach {
                        // With lastClose 10.0, a price of 10.5 gives (10.5 - 10.0) / 10.0 = 0.05;
                        // with lastClose 0.0 every point becomes 0.0.
                        val ssPrice = if (lastClose == 0.0) {
                            0.0
                        } else {
                            (it.toDouble() - lastClose) / lastClose
                        }
                        ssPriceList.add(ssPrice)
                    }
                    // The curve's prices are replaced in place by the ratios, with an empty list
                    // as the second argument.
                    list[0].replacePriceData(ssPriceList, ArrayList())

                }

                // Passing this to the next request reuses the same callback, so requests run one
                // after another and the map is posted only after the last one.
                if (reqList.isEmpty()) {
                    compareTrendList.postValue(curveMap)
                } else {
                    stock = reqList.removeAt(0)
                    quotePresenter.requestTrendData(context,stock, this)
                }
            }

            // A stock with no data is skipped and the chain moves on.
            override fun onUpdateEmptyList(displayText: String?) {
                if (reqList.isEmpty()) {
                    compareTrendList.postValue(curveMap)
                } else {
                    stock = reqList.removeAt(0)
                    quotePresenter.requestTrendData(context,stock, this)
                }
            }

            // Any error ends the chain and posts an empty map, dropping curves already collected.
            override fun onUpdateError(errorCode: Int, errorMsg: String?) {
                compareTrendList.postValue(LinkedHashMap())
            }
        }
        // Quotes come first so lastClose is known. The trend chain starts whatever the outcome,
        // but after an empty or failed quote every ratio is 0.0.
        quotePresenter.requestSymbolQuotation(stockList, object : IUpdatable<Symbol> {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                list?.run {
                    symbolList.addAll(this)
                    // The raw quote list is also posted for the UI.
                    compareSymbolList.postValue(this)
                }
                quotePresenter.requestTrendData(context, stock, callback)
            }

            override fun onUpdateEmptyList(msg: String?) {
                quotePresenter.requestTrendData(context, stock, callback)
            }

            override fun onUpdateError(code: Int, msg: String?) {
                quotePresenter.requestTrendData(context, stock, callback)
            }

        })
    }

}

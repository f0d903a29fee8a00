/*
 * Fetches trend data for a fixed list of stocks one request at a time, turns each price point into
 * a flow value by subtracting it from a constant, and adds the per-stock values into one combined
 * curve. Both request methods run the same chain. Each callback stores the current stock's result,
 * then pops the next stock and sends the next request with itself as listener, so requests run in
 * sequence and only the last callback posts. Results go to multipleTrendHelper keyed by curve
 * color and to trendHelperMap keyed by position, which getFundHistoryData reads back.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.PointSupplement
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.common.BUtils
import com.velvono.common.IUpdatable
import com.velvono.util.LogUtils
import java.util.Collections

class NorthFundViewModel : ViewModel() {

    /**
     * Emits maps from curve color to TrendHelper: the combined curve under the first color and the
     * stock curves under their assigned colors. An empty map is posted when no colors or stocks
     * are given.
     */
    val multipleTrendHelper = MutableLiveData<Map<Int, TrendHelper>>()

    /**
     * Caches helpers by position, not color: key 0 holds the combined curve and keys 1, 2, ...
     * hold the stocks in request order. Later requests overwrite entries, but nothing removes
     * them.
     */
    private val trendHelperMap = mutableMapOf<Int, TrendHelper>()

    private val quotePresenter = QuotationPresenter()

    /**
     * Rebuilds a color-keyed map by pairing curveColorList[i] with trendHelperMap[i]. Colors with
     * no cached helper at that position are skipped, and the result is empty before any request
     * has finished.
     */
    fun getFundHistoryData(curveColorList: List<Int>): Map<Int, TrendHelper> {
        if (curveColorList.isEmpty()) {
            return emptyMap()
        }
        val map = mutableMapOf<Int, TrendHelper>()
        if (trendHelperMap.isNotEmpty()) {
            curveColorList.forEachIndexed { index, i ->
                val trendHelper = trendHelperMap[index]
                if (trendHelper != null) {
                    map[i] = trendHelper
                }
            }
        }
        return map
    }

    /**
     * 北向资金流入
     */
    fun requestFundFlowIn(curveColorList: List<Int>) {
        if (curveColorList.isEmpty()) {
            // An empty map is still posted so that observers receive a result.
            multipleTrendHelper.postValue(emptyMap())
            return
        }
        val stockList = mutableListOf<SimpleStock>()
        val currentColor = curveColorList[0]
        val curveCount = curveColorList.size
        // Assigns each stock the color it will be keyed by. With colors [A, B, C] the first stock
        // gets B, the second gets C and any further stock gets -1. With only [A, B] the second
        // stock also gets -1.
        Stocks.northFlowInStocks.forEachIndexed { index, simpleStock ->
            simpleStock.sortId = if (index == 0 && curveCount > 1) {
                curveColorList[1]
            } else if (index == 1 && curveCount > 2) {
                curveColorList[2]
            } else {
                -1
            }
            stockList.add(simpleStock)
        }
        var cacheMapIndex = 1
        // Only the first stock is requested directly; the rest stay in stockList and are requested
        // one by one from the callback.
        var stock = if (stockList.isNotEmpty()) stockList.removeAt(0) else null
        if (stock == null) {
            multipleTrendHelper.postValue(mutableMapOf())
            return
        }
        val marketInfo = MarketUtils.get(0)
        // A null or empty session list turns off the time filter below, so every non-null price
        // point is kept.
        val ocTimeList = marketInfo?.ocTimeList
        val map = mutableMapOf<Int, TrendHelper>()
        // 当前时间内的所有北向资金之和
        val sumFlowInList = mutableListOf<Double>()
        var sumTrendHelper: TrendHelper? = null
        val updatable = object : IUpdatable<TrendHelper> {
            override fun onUpdateDataList(dataList: List<TrendHelper>?, code: Int, msg: String?) {
                if (dataList != null) {
                    // Read before this stock's values are added, so 0 means this is the first
                    // stock to return data.
                    val size = sumFlowInList.size
                    stock?.let {
                        map[it.sortId] = dataList[0]
                        val north: MutableList<Double> = mutableListOf()
                        val priceList = dataList[0].parseTimeSharingPrice()
                        val trendTimeList = dataList[0].trendTimeList
                        // Keeps a point only when its time t lies in a session window from open+1
                        // to close+1. For example, with open 0 and close 240, times 1 through 241
                        // are kept. Null prices are dropped.
                        trendTimeList.forEachIndexed { index, t ->
                            if (ocTimeList.isNullOrEmpty()) {
                                priceList[index]?.apply {
                                    val price = this.toDouble()
                                    val value = calculateHSNetFundFlow(price)
                                    north.add(value)
                                }
                            } else {
                                ocTimeList.forEach {
                                    if (it.open + 1 <= t && it.close + 1 >= t) {
                                        priceList[index]?.apply {
                                            val price = this.toDouble()
                                            val value = calculateHSNetFundFlow(price)
                                            north.add(value)
                                        }
                                    }
                                }
                            }
                        }
                        // The stock's helper receives the converted values in place of its prices,
                        // so the posted stock curves show flow values.
                        dataList[0].replacePriceData(north, ocTimeList)
                        // cacheMapIndex was incremented before this request was sent, so it
                        // matches this stock's position in the original list.
                        trendHelperMap[cacheMapIndex] = dataList[0]
                        // A copy of the latest stock's helper becomes the template for the
                        // combined curve. Its price data is replaced once every stock has
                        // answered.
                        sumTrendHelper = dataList[0].copy()
                        if (north.isNotEmpty()) LogUtils.DEBUG.e("north_flow_in", "stock=$stock[max=${Collections.max(north)}, min=${Collections.min(north)}]," +
                                " last=${north[north.size - 1]}")
                        // The first stock fills the sum. Later stocks are added element by
                        // element, but only up to that first length: [3, 5, 7] followed by [1, 2,
                        // 4, 9] gives [4, 7, 11], and the 9 is dropped.
                        if (size == 0) {
                            sumFlowInList.addAll(north)
                        } else {
                            north.forEachIndexed { ifs, nums -> if (ifs < size) sumFlowInList[ifs] += nums }
                        }
                    }
                }
                // Only when no stocks remain is the combined curve stored at position 0 and under
                // the first color, and the whole map posted. Otherwise the next stock is popped
                // and requested with this same listener.
                if (stockList.isEmpty()) {
                    // If no stock returned data, sumFlowInList is empty here and the logged last
                    // element is null.
                    LogUtils.DEBUG.e("north_flow_in", "sum_last=${sumFlowInList.lastOrNull()}")
                    sumTrendHelper?.replacePriceData(sumFlowInList, ocTimeList)
                    sumTrendHelper?.apply {
                        trendHelperMap[0] = this
                        map[currentColor] = this
                    }
                    multipleTrendHelper.postValue(map)
                } else {
                    stock = stockList.removeAt(0)
                    cacheMapIndex++
                    quotePresenter.requestTrendData(BUtils.getApp(), stock!!, this)
                }
            }

            // A stock with no data adds nothing to the map, the sums or the cache, but it still
            // advances the chain so the remaining stocks are requested.
            override fun onUpdateEmptyList(msg: String?) {
                if (stockList.isEmpty()) {
                    multipleTrendHelper.postValue(map)
                } else {
                    stock = stockList.removeAt(0)
                    cacheMapIndex++
                    quotePresenter.requestTrendData(BUtils.getApp(), stock!!, this)
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                LogUtils.DEBUG.e("north_flow_in", "code=$code, msg=$msg")
            }
        }
        // Starts the chain, so for one call only one request is in flight at a time.
        quotePresenter.requestTrendData(BUtils.getApp(), stock!!, updatable)
    }

    /**
     * 南向资金流入
     */
    fun requestFundSouthFlowIn(curveColorList: List<Int>) {
        if (curveColorList.isEmpty()) {
            multipleTrendHelper.postValue(emptyMap())
            return
        }
        val stockList = mutableListOf<SimpleStock>()
        val currentColor = curveColorList[0]
        val curveCount = curveColorList.size
        Stocks.southFlowInStocks.forEachIndexed { index, simpleStock ->
            simpleStock.sortId = if (index == 0 && curveCount > 1) {
                curveColorList[1]
            } else if (index == 1 && curveCount > 2) {
                curveColorList[2]
            } else {
                -1
            }
            stockList.add(simpleStock)
        }
        var cacheMapIndex = 1
        var stock = if (stockList.isNotEmpty()) stockList.removeAt(0) else null
        if (stock == null) {
            multipleTrendHelper.postValue(mutableMapOf())
            return
        }
        // Runs the same chain as requestFundFlowIn, but against the session list of market 2002.
        // That list must exist and hold at least two sessions.
        val marketInfo = MarketUtils.get(2002)
        val ocTimeList = marketInfo!!.ocTimeList
        // The closing times of the first two sessions are set to 240 and 480 before filtering,
        // which fixes the upper bounds of the windows used below.
        ocTimeList[0].close = 240
        ocTimeList[1].close = 480
        val map = mutableMapOf<Int, TrendHelper>()
        // 当前时间内的所有南向资金之和
        val sumFlowInList = mutableListOf<Double>()
        var sumTrendHelper: TrendHelper? = null
        val updatable = object : IUpdatable<TrendHelper> {
            override fun onUpdateDataList(dataList: List<TrendHelper>?, code: Int, msg: String?) {
                if (dataList != null) {
                    val size = sumFlowInList.size
                    stock?.let {
                        map[it.sortId] = dataList[0]
                        val north: MutableList<Double> = mutableListOf()
                        val priceList = dataList[0].parseTimeSharingPrice()
                        val trendTimeList = dataList[0].trendTimeList
                        trendTimeList.forEachIndexed { index, t ->
                            if (ocTimeList.isNullOrEmpty()) {
                                priceList[index]?.apply {
                                    val price = this.toDouble()
                                    val value = calculateHSNetFundFlow(price)
                                    north.add(value)
                                }
                            } else {
                                ocTimeList.forEach {
                                    if (it.open + 1 <= t && it.close + 1 >= t) {
                                        priceList[index]?.apply {
                                            val price = this.toDouble()
                                            val value = calculateHSNetFundFlow(price)
                                            north.add(value)
                                        }
                                    }
                                }
                            }
                        }
                        dataList[0].replacePriceData(north, ocTimeList)
                        trendHelperMap[cacheMapIndex] = dataList[0]
                        sumTrendHelper = dataList[0].copy()
                        if (north.isNotEmpty()) LogUtils.DEBUG.e("north_flow_in", "stock=$stock[max=${Collections.max(north)}, min=${Collections.min(north)}]," +
                                " last=${north[north.size - 1]}")
                        if (size == 0) {
                            sumFlowInList.addAll(north)
                        } else {
                            north.forEachIndexed { ifs, nums -> if (ifs < size) sumFlowInList[ifs] += nums }
                        }
                    }
                }
                if (stockList.isEmpty()) {
                    LogUtils.DEBUG.e("north_flow_in", "sum_last=${sumFlowInList.lastOrNull()}")
                    sumTrendHelper?.replacePriceData(sumFlowInList, ocTimeList)
                    sumTrendHelper?.apply {
                        trendHelperMap[0] = this
                        map[currentColor] = this
                    }
                    multipleTrendHelper.postValue(map)
                } else {
                    stock = stockList.removeAt(0)
                    cacheMapIndex++
                    quotePresenter.requestTrendData(BUtils.getApp(), stock!!, this)
                }
            }

            override fun onUpdateEmptyList(msg: String?) {
                if (stockList.isEmpty()) {
                    multipleTrendHelper.postValue(map)
                } else {
                    stock = stockList.removeAt(0)
                    cacheMapIndex++
                    quotePresenter.requestTrendData(BUtils.getApp(), stock!!, this)
                }
            }

            override fun onUpdateError(code: Int, msg: String?) {
                LogUtils.DEBUG.e("north_flow_in", "code=$code, msg=$msg")
            }
        }
        quotePresenter.requestTrendData(BUtils.getApp(), stock!!, updatable)
    }

    /**
     * 判断是否是交易时间
     */
    fun isTradeTime(market: Int = 0): Boolean {
        // Checks the market's session info against the server time from CleanTimer. The default
        // market 0 is the same one requestFundFlowIn filters by.
        return PointSupplement.getInstance()
            .isTradeTime(MarketUtils.get(market), CleanTimer.getInstance().serverTime)
    }

    /**
     * Subtracts the price point from 52,000. A point of 51,500 becomes 500, and any point above
     * 52,000 gives a negative value.
     */
    private fun calculateHSNetFundFlow(m: Double): Double {
        return 52_000 - m
    }
}

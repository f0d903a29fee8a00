/*
 * Fetches percent-change rankings of the stocks in an index's market, either as a one-off request
 * through QuotationPresenter or as a three-minute ranking over an optional websocket. The
 * companion turns an index stock into a market type number and a list of market scopes that limit
 * each request. Websocket events reach update, which parses ranking replies into BaseStock rows.
 * handleWebSocketResult then fills in name and price with a second detail request before passing
 * the rows to the callback. The socket is only created and connected in init when
 * needCreateWsConnection is true, and onClear closes it without retry.
 */
package com.cyvivio.app.main.market.presenter

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.velvono.common.IUpdatable
import com.velvono.common.UpdatableAdapter
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.LogUtils
import org.json.JSONObject

class IndexStocksPresenterKt(needCreateWsConnection: Boolean = false,
                             var name: String,
                             var callback: IIndexStocksCallback?) {

    companion object {
        val WS_ADDRESS = APIConfig.getBigOrderServerWebSocketPath()

        /**
         * Builds the market scope list from getMarketType. For example, marketId 0 with code
         * "000688" gives type 3 and only SimpleStock(7, ""). An unrecognised market gives type 0
         * and all four scopes 1, 7, 1001 and 1008.
         */
        fun getMarkets(stock: SimpleStock): List<SimpleStock> {
            return when(getMarketType(stock)) {
                0 -> {
                    arrayListOf(SimpleStock(1, ""),
                            SimpleStock(7, ""),
                            SimpleStock(1001, ""),
                            SimpleStock(1008, "")
                    )
                }
                1 -> {
                    arrayListOf(SimpleStock(1, ""),
                            SimpleStock(7, ""))
                }
                2 -> {
                    arrayListOf(SimpleStock(1001, ""),
                            SimpleStock(1008, ""))
                }
                3 -> {
                    arrayListOf(SimpleStock(7, ""))
                }
                4 -> {
                    arrayListOf(SimpleStock(1008, ""))
                }
                else -> {
                    arrayListOf(SimpleStock(0, ""))
                }
            }
        }

        /**
         * Maps the index stock to a ranking market type, distinguishing special index codes
         */
        fun getMarketType(stock: SimpleStock): Int {
            // Traced: marketId 1000 with "399006" returns 4, and any other 1000 code returns 2.
            // Any marketId other than 0 or 1000 falls through to 0.
            when(stock.marketId) {
                0 -> {
                    return if("000688" == stock.code) {
                        3
                    } else {
                        1
                    }
                }

                1000 -> {
                    return if("399006" == stock.code) {
                        4
                    } else {
                        2
                    }
                }
            }
            return 0
        }
    }

    /**
     * Stays null when no connection was requested, so every use below goes through a safe call.
     */
    private var wsPresenter: JSONObjectWebSocketManager? = null

    init {

        if(needCreateWsConnection) {
            // The name and observer are set before connect(), so state changes raised while
            // connecting already reach update.
            this.wsPresenter = JSONObjectWebSocketManager(name, WS_ADDRESS).apply {

                setName(this@IndexStocksPresenterKt.name)
                addObserver { _, arg -> this@IndexStocksPresenterKt.update(arg) }
                connect()
            }
        } else {
            this.wsPresenter = null
        }
    }

    fun onClear() {
        wsPresenter?.disconnectWithoutRetry()
    }

    fun requestSymbolPctRankingTop10(desc: Int, stock: SimpleStock) {
        requestSymbolPctRanking(desc, 0, 10, stock)
    }

    /**
     * Results arrive asynchronously through the anonymous IUpdatable. begin and count page the
     * ranking, and desc is passed through unchanged.
     */
    fun requestSymbolPctRanking(desc: Int, begin: Int, count: Int, stock: SimpleStock) {
        LogUtils.DEBUG.d(name, "requestSymbolPctRanking(begin=$begin, count=$count, stock=[$stock])")
        QuotationPresenter().requestSymbolRankingListPct(getMarkets(stock),
                desc, begin, count, object: IUpdatable<Symbol> {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {

                // A null or empty list, or a non-zero code, returns without calling the callback.
                // The empty and error handlers below do deliver an empty list instead.
                if(null == list || list.isEmpty()) {
                    return
                }

                if(0 != code) {
                    return
                }

                val result = ArrayList<BaseStock>(list.size)
                for(item in list) {
                    // Each Symbol becomes a BaseStock with market and code set before copy(item)
                    // runs.
                    result.add(BaseStock().apply {
                        marketId = item.market
                        this.code = item.code
                        copy(item)
                    })
                }

                callback?.onResultCallback(result)
            }

            override fun onUpdateEmptyList(msg: String?) {
                LogUtils.DEBUG.d(name, "msg=$msg")
                callback?.onResultCallback(emptyList())
            }

            override fun onUpdateError(code: Int, msg: String?) {
                LogUtils.DEBUG.d(name, "code=$code, msg=$msg")
                callback?.onResultCallback(emptyList())
            }

        })
    }

    fun request3MinutesSymbolPctRankingTop10(desc: Int, stock: SimpleStock) {
        request3MinutesSymbolPctRanking(desc, 0, 10, stock)
    }

    /**
     * When the socket is not connected, the request is dropped and only a reconnect is started.
     * The caller must ask again, for example after onWsOpen. Without a socket, neither branch does
     * anything.
     */
    fun request3MinutesSymbolPctRanking(desc: Int, begin: Int, count: Int, stock: SimpleStock) {
        val reqType = getMarketType(stock)
        if(wsPresenter?.isConnected() == true) {
            val request = RequestUtils.getIndexStocksPctListRequest(0,
                    reqType, desc, begin, count).toString()
            wsPresenter?.sendRequest(request)
            LogUtils.DEBUG.d(name, "req=$request")

        } else {

            wsPresenter?.reconnect()
        }
    }

    /**
     * Observer entry point for the websocket. OPEN and CLOSE states are matched by identity, and
     * JSON frames are dispatched on their ReqType. Any other argument or ReqType is ignored.
     */
    private fun update(arg: Any?) {

        when {
            arg === JSONObjectWebSocketManager.WSCState.OPEN -> {
                LogUtils.DEBUG.i(name, ">>open()")
                callback?.onWsOpen()
            }

            arg === JSONObjectWebSocketManager.WSCState.CLOSE -> LogUtils.DEBUG.i(name, ">>close()")

            arg is JSONObject -> {

                LogUtils.DEBUG.i(name, ">>receive>>" + arg.toString())

                when(arg.optInt("ReqType")) {

                    // Only ReqType 1269 replies are parsed here.
                    1269 -> {

                        val data = arg.optJSONObject("Data")
                        if (null != data) {
                            // CurCount only sizes the lists. The rows actually added follow
                            // HSSortLists, so a missing array or null entries give fewer rows.
                            val count = data.optInt("CurCount")
                            val result = ArrayList<BaseStock>(count)
                            val reqStocks = ArrayList<SimpleStock>(count)

                            val stocks = data.optJSONArray("HSSortLists")

                            if (null != stocks) {
                                val iCount = stocks.length()
                                for (i in 0 until iCount) {
                                    val obj = stocks.optJSONObject(i)
                                    if (null != obj) {
                                        val market = obj.optInt("Market")
                                        val code = obj.optString("Code")
                                        // The ranking value is stored in buyPrice0 on each row.
                                        val value = obj.optDouble("Value")

                                        result.add(BaseStock(market, code).apply {
                                            buyPrice0 = value
                                        })
                                        reqStocks.add(SimpleStock(market, code))
                                    }
                                }
                            }

                            handleWebSocketResult(result, reqStocks)
                        } else {

                            // Empty lists make handleWebSocketResult return at once, so a reply
                            // without Data never reaches the callback.
                            handleWebSocketResult(emptyList(), emptyList())
                        }
                    }
                }
            }
        }
    }



    /**
     * Adds name and price to the ranking rows by requesting symbol details for the same stocks. An
     * empty stock list returns without any callback.
     */
    private fun handleWebSocketResult(resultList: List<BaseStock>, stocks: List<SimpleStock>) {

        if(stocks.isEmpty()) {
            return
        }

        QuotationPresenter().requestSymbolDetail(stocks, true, object: UpdatableAdapter<Symbol>() {

            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {

                // Rows are matched by stock.key against the detail map. A row with no match keeps
                // its blank name and price, and the list order stays that of the ranking.
                val map = TransferUtils.transferListToMap(list)
                for(stock in resultList) {

                    (map[stock.key])?.let {
                        val symbol = it as Symbol
                        stock.name = symbol.name
                        stock.price = symbol.price
                    }
                }

                callback?.onResultCallback(resultList)
            }

            // On an empty or failed detail reply, the rows are still delivered, only without names
            // and prices.
            override fun onUpdateEmptyList(msg: String?) {
                callback?.onResultCallback(resultList)
            }

            override fun onUpdateError(code: Int, msg: String?) {
                callback?.onResultCallback(resultList)
            }

        })
    }

    /**
     * onWsOpen fires on every OPEN state the socket reports. onResultCallback receives rows from
     * both the one-off and the websocket paths.
     */
    interface IIndexStocksCallback {

        fun onWsOpen()

        fun onResultCallback(list: List<BaseStock>?)
    }
}

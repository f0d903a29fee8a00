/*
 * Gets limit-up style stock lists over a websocket and publishes them as quoted BaseStocks. The
 * socket connects in init. requestStockList builds a request for the chosen category and sends it,
 * or stores it in resendReq and reconnects. On OPEN the observer sends that stored request once.
 * Responses with ReqType 1274 are parsed into SimpleStocks. requestStockQuoteDetails then fetches
 * their quotes and posts them to stockList.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.velvono.common.IUpdatable
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.LogUtils

import java.util.Observable
import java.util.Observer

import org.json.JSONObject

class SpecifyStocksViewModel : ViewModel() {

    /**
     * The TYPE_ values are passed to requestStockList and also sent inside the request as its
     * reqType.
     */
    companion object {
        private const val WS_NAME = "rise_observe"
        /**涨停*/
        const val TYPE_RISE_LIMIT = 60666
        /**封跌停*/
        const val TYPE_FALL_LIMIT = 60667
        /**封涨停*/
        const val TYPE_TO_RISE_LIMIT = 60668
        /**连续涨停*/
        const val TYPE_CONTINUE_RISE_LIMIT = 60669
    }

    val stockList = MutableLiveData<List<BaseStock>>()
    private val quotePresenter = QuotationPresenter()
    /**
     * Holds at most one pending request, and an empty string means none; a later unsent request
     * overwrites an earlier one.
     */
    private var resendReq = ""

    private val wsPresenter = object : JSONObjectWebSocketManager(WS_NAME, APIConfig.getBigOrderServerWebSocketPath()) {
    }

    override fun onCleared() {
        // Disconnects without retry, so the socket does not reconnect after the view model is
        // gone.
        wsPresenter.disconnectWithoutRetry()
    }

    init {
        // The observer is registered before connect() so the first OPEN state reaches it.
        wsPresenter.addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                if (arg == JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i(WS_NAME,">>open()")
                    // The pending request is sent and then cleared, so later reconnects do not
                    // resend it.
                    if (resendReq != "") {
                        wsPresenter.sendRequest(resendReq)
                        LogUtils.DEBUG.i(WS_NAME,">>重连后发送==>>$resendReq")
                        resendReq = ""
                    }
                } else if (arg == JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(WS_NAME,">>close()")
                } else if (arg is JSONObject) {
                    LogUtils.DEBUG.i(WS_NAME,">>receive>>$arg")
                    val json = arg
                    // optInt returns 0 for a missing key, so a response without Status passes the
                    // status == 0 check.
                    val reqType = json.optInt("ReqType")
                    val reqId = json.optInt("ReqID")
                    val status = json.optInt("Status")
                    val msg = json.optString("Msg")

                    // Only type 1274 responses with status 0 and a Data array are handled;
                    // everything else is only logged.
                    if (reqType == 1274) {
                        if (status == 0) {
                            val dataArr = json.optJSONArray("Data")
                            if (dataArr != null) {
                                val dataLen = dataArr.length()
                                val codeList = ArrayList<SimpleStock>()

                                for (i in 0 until dataLen) {
                                    val data = dataArr.optJSONObject(i)
                                    val code = data.optString("Code")
                                    val name = data.optString("Name")
                                    val market = data.optInt("Market")
                                    val type = data.optInt("Type")
                                    // Only market and code are kept from each entry.
                                    codeList.add(SimpleStock(market,code))
                                }
                                // Each response triggers a new quote lookup, whose result replaces
                                // stockList.
                                requestStockQuoteDetails(codeList)
                            }
                        }
                    }
                }
            }
        })
        wsPresenter.connect()
    }

    /**请求股票行情*/
    fun requestStockQuoteDetails(reqList: List<SimpleStock>) {
        quotePresenter.requestSymbolQuotation(reqList, object : IUpdatable<Symbol> {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                // Built fresh for every response; a null list posts an empty list.
                val baseStockList = ArrayList<BaseStock>()
                list?.let {
                    it.forEach { symbol ->
                        val baseStock = BaseStock()
                        // Each Symbol becomes a new BaseStock through copyOnly, keeping the quote
                        // order.
                        baseStock.copyOnly(symbol)
                        baseStockList.add(baseStock)
                    }
                }

                stockList.postValue(baseStockList)
            }

            // Empty results and errors leave stockList unchanged.
            override fun onUpdateEmptyList(msg: String?) {
            }

            override fun onUpdateError(code: Int, msg: String?) {
            }

        })
    }

    fun requestStockList(reqType: Int) {
        // For example, TYPE_FALL_LIMIT gives stockType 2, limitUpType 1 and ascending 0. Any
        // unlisted reqType falls to the else branch and gets the continuous-limit settings.
        var stockType = 1
        var limitUpType = 1
        var ascending = 1
        when (reqType) {
            TYPE_RISE_LIMIT -> {
                // 涨停
                stockType = 1
                limitUpType = 1
                ascending = 1
            }
            TYPE_FALL_LIMIT -> {
                // 封跌停 下降前n只
                stockType = 2
                limitUpType = 1
                ascending = 0
            }
            TYPE_TO_RISE_LIMIT -> {
                // 封涨停
                stockType = 1
                limitUpType = 5
                ascending = 1
            }
            else -> {
                // 连续涨停
                stockType = 1
                limitUpType = 2
                ascending = 1
            }
        }
        // reqType is included in the request alongside the mapped settings.
        val reqStr = RequestUtils.getLimitUpStocksRequest(stockType, limitUpType, 0, -1, true, reqType, 4, ascending)

        // When disconnected, the request is stored and reconnect() is called; the OPEN branch of
        // the observer sends it.
        if (wsPresenter.isConnected) {
            wsPresenter.sendRequest(reqStr)
            LogUtils.DEBUG.i(WS_NAME,">>send==>>$reqStr")
        } else {
            resendReq = reqStr
            wsPresenter.reconnect()
            LogUtils.DEBUG.e(WS_NAME,"==连接已断开，请求未发送==")

        }
    }


}

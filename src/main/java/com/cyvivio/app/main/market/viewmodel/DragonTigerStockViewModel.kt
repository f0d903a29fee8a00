/*
 * Drives a dragon-tiger list (龙虎榜) screen over its own WebSocket plus QuotationPresenter, and
 * publishes the results as LiveData. The socket is created and connected when the ViewModel is
 * built, and onCleared closes it without retry. A 3002 reply carrying a stock list makes the
 * observer pick one entry at random. It then requests that stock's quote and candles through the
 * presenter, and its seat list over the socket. A 3003 reply is split into buy and sell seats.
 * While the socket is down, the most recent request waits in resendReq and is sent on the next
 * OPEN.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.main.market.chart.entity.KLineBean
import com.cyvivio.app.main.market.entity.LhbDepartment
import com.cyvivio.app.main.market.entity.LhbStock
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.util.ServerManager
import com.velvono.common.IUpdatable
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import java.util.Observable
import java.util.Observer
import java.util.Random
import org.json.JSONObject

class DragonTigerStockViewModel: ViewModel() {
    val buyDepartmentList = MutableLiveData<List<LhbDepartment>>()
    val sellDepartmentList = MutableLiveData<List<LhbDepartment>>()
    val symbol = MutableLiveData<Symbol>()
    val updateMap = MutableLiveData<Map<String,String>>()
    val klineList = MutableLiveData<List<KLineBean>>()
    private val onListMap: Map<String, String> = LinkedHashMap()
    private val quotePresenter = QuotationPresenter()
    /**
     * Holds at most one pending request, and "" means nothing is pending. A newer request made
     * while disconnected replaces an older one. It is declared above wsPresenter so it is already
     * initialised when the observer, registered while wsPresenter is built, first reads it.
     */
    private var resendReq: String = ""
    private val wsPresenter = object : JSONObjectWebSocketManager(WS_NAME, ServerManager.lhbWSServer) {}.apply {
        addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                if (arg === JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i(WS_NAME, ">>open()")
                    // The parked request is sent once and then cleared, so a later reopen does not
                    // send it again.
                    if (resendReq != "") {
                        this@apply.sendRequest(resendReq)
                        LogUtils.DEBUG.i(WS_NAME, ">>重连后发送==>>$resendReq")
                        resendReq = ""
                    }
                } else if (arg === JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(WS_NAME, ">>close()")
                } else if (arg is JSONObject) {
                    LogUtils.DEBUG.i(WS_NAME, ">>receive>>$arg")
                    val root = arg as JSONObject
                    val reqType = root.optInt("ReqType")
                    val reqID = root.optInt("ReqID")
                    val status = root.optInt("Status")
                    val msg = root.optString("Msg")
                    when (reqType) {
                        3003 -> { //获取席位列表
                            if (status == 0) {
                                // If Data is missing, or Status is non-zero, nothing is posted and
                                // both seat lists keep their last values.
                                val jsData = root.optJSONArray("Data") ?: return
                                LogUtils.DEBUG.i("龙虎榜数据：" + jsData.toString())
                                val dataList = JsonUtil.jsonToBeanList(jsData, LhbDepartment::class.java)
                                val buyList = ArrayList<LhbDepartment>()
                                val sellList = ArrayList<LhbDepartment>()
                                for (department in dataList) {
                                    // net is derived here; for example, buy 500 and sell 200 give
                                    // net 300.
                                    department.net = department.buy - department.sell
                                    // Only rankType 1 goes to the buy list. Every other value,
                                    // such as 0 or 2, goes to the sell list.
                                    if (department.rankType == 1) {
                                        buyList.add(department)
                                    } else {
                                        sellList.add(department)
                                    }
                                }
                                // Sorts ascending by rankType. The sort is stable, so seats with
                                // equal rankType keep the order the server sent.
                                buyList.sortWith { o1: LhbDepartment, o2: LhbDepartment -> o1.rankType - o2.rankType }
                                sellList.sortWith { o1: LhbDepartment, o2: LhbDepartment -> o1.rankType - o2.rankType }
                                buyDepartmentList.postValue(buyList)
                                sellDepartmentList.postValue(sellList)
                            }
                        }
                        3002 -> { //龙虎榜股票列表
                            if (status == 0) {
                                val jsData = root.optJSONArray("Data") ?: return
                                val len = jsData.length()
                                if (len == 0) return
                                // Picks one entry uniformly at random; for example, len 5 gives
                                // pos in 0..4. Repeated loads can therefore show different stocks.
                                val pos = Random().nextInt(len)
                                val lhbStock = JsonUtil.jsonToBeanList(jsData, LhbStock::class.java)[pos] ?: return
                                val stock = SimpleStock(lhbStock.market, lhbStock.code)
                                // Both follow-up requests use the same picked entry. The quote and
                                // candles go through QuotationPresenter, and the seat list goes
                                // back over this socket.
                                requestStockInfo(stock)
                                requestDepartmentList(lhbStock.lhbId)
                            }
                        }
                    }
                }
            }
        })
        connect()
    }

    companion object {
        const val WS_NAME = "dragon_tiger_list"
        const val KEY_ON_LIST_DATE = "on_list_date"
        const val KEY_ON_LIST_REASON = "on_list_reason"
    }

    override fun onCleared() {
        wsPresenter.disconnectWithoutRetry()
    }

    /**
     * Requests the Lhb list for the current trade day, worked out from market 0's info and
     * CleanTimer's server time. MarketUtils.get(0) must not return null, or the !! throws.
     */
    fun requestBuySellDepartment() {
        val info = MarketUtils.get(0)
        val tradeDate: String
        tradeDate = run {
            val cleanTimer = CleanTimer.getInstance()
            info!!.getCurrentTradeDay(cleanTimer.serverTime)
        }
        LogUtils.DEBUG.e(WS_NAME, "tradeDate=$tradeDate")
        // Adds eight hours (28,800,000 ms) to the date's millisecond value, then divides by 1000
        // to get seconds. For example, 1,700,000,000,000 ms becomes 1,700,028,800 s.
        val timestamp = (DateTimeUtils.getDate(tradeDate) + 3600 * 8 * 1000) / 1000
        val req = RequestUtils.getLhbList(timestamp, 666)
        if (wsPresenter.isConnected) {
            wsPresenter.sendRequest(req)
            LogUtils.DEBUG.e(WS_NAME, "send=>>$req")
        } else {
            // When disconnected, the request is parked and a reconnect is started; the observer's
            // OPEN branch sends it.
            resendReq = req
            wsPresenter.reconnect()
        }
    }

    /**
     * Called from the 3002 handler with the picked stock's lhbId. It uses the same send-or-park
     * pattern, so it can overwrite a parked list request.
     */
    fun requestDepartmentList(lhbID: Int) {
        val req = RequestUtils.getLhbDetail(lhbID, 667)
        if (wsPresenter.isConnected) {
            wsPresenter.sendRequest(req)
            LogUtils.DEBUG.e(WS_NAME, "send=>>$req")
        } else {
            resendReq = req
            wsPresenter.reconnect()
        }
    }

    fun requestStockInfo(simpleStock: SimpleStock) {
        quotePresenter.requestSymbolQuotation(mutableListOf(simpleStock), object : IUpdatable<Symbol> {
            override fun onUpdateDataList(dataList: List<Symbol>?, reqId: Int, subReqId: String?) {
                if (dataList != null) {
                    // Only the first symbol is used. Quote errors and empty replies are ignored,
                    // so symbol keeps its last value.
                    val data = dataList[0]
                    symbol.postValue(data)
                }
            }

            override fun onUpdateError(errCode: Int, errMsg: String?) {}
            override fun onUpdateEmptyList(reqId: String?) {}
        })
        val timer = CleanTimer.getInstance()
        quotePresenter.requestKlineData(simpleStock, 150, 1, 10, timer.serverTime, object : IUpdatable<KlineDataSet> {
            override fun onUpdateDataList(dataList: List<KlineDataSet>?, reqId: Int, subReqId: String?) {
                val kLineBeans = ArrayList<KLineBean>()
                if (dataList != null) {
                    // Only the first data set's klines are converted. Each keeps its time
                    // formatted as yyyy-MM-dd, plus its open, high, low, close and previous-close
                    // prices.
                    for (candleLineBean in dataList[0].klines) {
                        kLineBeans.add(KLineBean(candleLineBean.getTime("yyyy-MM-dd"), candleLineBean.openPrice, candleLineBean.heightPrice, candleLineBean.lowPrice, candleLineBean.closePrice, candleLineBean.yesterdayPrice))
                    }
                }
                // A null dataList still posts an empty list, as the error and empty callbacks do,
                // so observers always get a value back.
                klineList.postValue(kLineBeans)
            }

            override fun onUpdateError(errCode: Int, errMsg: String?) {
                klineList.postValue(ArrayList())
            }

            override fun onUpdateEmptyList(reqId: String?) {
                klineList.postValue(ArrayList())
            }
        })
    }
}

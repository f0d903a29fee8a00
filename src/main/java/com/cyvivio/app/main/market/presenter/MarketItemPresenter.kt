/*
 * Keeps one websocket connection to the big-order server, opened when the presenter is built, and
 * turns its events into calls on the listener. The connection's observer reacts to three things:
 * OPEN asks the listener to issue its up/even/down request, CLOSE is only logged, and JSON replies
 * with ReqType 1260 become lists of UpEvenDown records. The requestDayUpEvenDownList and
 * requestAllDayUpEvenDownList methods send type 0 or type 3 requests over the same socket, and
 * that type decides which listener callback the reply reaches. Quotation and trend data do not use
 * the socket; they go through a fresh QuotationPresenter on each call.
 */
package com.cyvivio.app.main.market.presenter

import android.content.Context

import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.velvono.common.IUpdatable
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class MarketItemPresenter(var name: String, var listener: IUpdateMarketItem?) {

    //大单服务器接口，统一使用websocket
    private val wsPresenter = object: JSONObjectWebSocketManager(name, APIConfig.getBigOrderServerWebSocketPath()){}.apply {
        // The observer gets either a WSCState value or a parsed JSONObject; any other argument is
        // ignored.
        addObserver { _, arg ->
            if(arg == JSONObjectWebSocketManager.WSCState.OPEN){
                LogUtils.DEBUG.i(this@MarketItemPresenter.name, ">>open()")
                // Requests made while the socket was down were not sent (see
                // requestUpEvenDownList), so asking the listener to request again on each OPEN is
                // what gets data flowing after a connect or reconnect.
                this@MarketItemPresenter.listener?.requestUpEvenDown()
            }else if(arg == JSONObjectWebSocketManager.WSCState.CLOSE){
                LogUtils.DEBUG.i(this@MarketItemPresenter.name, ">>close()")
            }else if(arg is JSONObject){
                LogUtils.DEBUG.i(this@MarketItemPresenter.name, ">>receive>>$arg")
                val json = arg
                // optInt yields 0 when the key is missing, so such a message matches no branch of
                // the when and is dropped silently.
                val reqType = json.optInt("ReqType")
                val status = json.optInt("Status")
                val msg = json.optString("Msg")
                when(reqType){
                    //涨跌家数列表
                    1260 -> {
                        val dataJson = json.optJSONObject("Data")
                        if (dataJson != null) {
                            val market = dataJson.optInt("Market")
                            val code = dataJson.optString("Code")
                            val type = dataJson.optInt("Type")
                            val staticListData = dataJson.optJSONArray("StaticList")
                            if (staticListData != null) {
                                val staticList =
                                    JsonUtil.jsonToBeanList(staticListData, UpEvenDown::class.java)
                                //待更新的数据
                                val listForUpdate = arrayListOf<UpEvenDown>()
                                // Null when StaticList is an empty array; nothing is kept then.
                                val last = staticList.lastOrNull()
                                // The formatter uses the default time zone, so "same day" means
                                // the same calendar day on the device's local clock.
                                val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                // Each parsed item is changed in place, so any market, code or
                                // type values it carried are replaced by the ones from Data.
                                staticList.forEach {
                                    it.market = market
                                    it.code = code
                                    it.type = type
                                    //只保留与最后一条同一天的数据
                                    if (last != null && match(last.time, it.time, formatDate)) {
                                        listForUpdate.add(it)
                                    }
                                }
                                // For type 0 only the first kept item is delivered. Any other
                                // type, and also type 0 with nothing kept, goes to
                                // onUpdateAllDayUpEvenDown, which may then receive an empty list
                                // together with the reply's Status and Msg.
                                if (type == 0 && listForUpdate.isNotEmpty()) {
                                    this@MarketItemPresenter.listener?.onUpdateDayUpEvenDown(listForUpdate[0], type)
                                } else {
                                    this@MarketItemPresenter.listener?.onUpdateAllDayUpEvenDown(
                                        listForUpdate,
                                        type,
                                        status,
                                        msg
                                    )
                                }
                            }
                        } else {
                            // A reply without Data reports error 1, unlike requestIndex, whose
                            // failures report 0.
                            this@MarketItemPresenter.listener?.onErrorReceived(1)
                        }
                    }
                }
            }

        }
    }

    /**
     * Connecting here means listener callbacks can start as soon as the object exists.
     */
    init {
        wsPresenter.connect()
    }

    /**
     * The times are seconds since the epoch, multiplied by 1000 to get the milliseconds that Date
     * expects; for example, 90 becomes 90000 ms.
     */
    private fun match(moment1: Long, moment2: Long, formatDate: SimpleDateFormat): Boolean{
        val date1 = Date(moment1 * 1000)
        val date2 = Date(moment2 * 1000)
        return formatDate.format(date1) == formatDate.format(date2)
    }

    /**
     * Disconnects without a retry; because the socket is created with the presenter, it is not
     * reopened here.
     */
    fun clear(){
        wsPresenter.disconnectWithoutRetry()
    }

    /**
     * On an empty or failed reply the listener still gets a list, three empty stocks from
     * BaseStock.createEmptyList(3), so the index views always receive three entries; a failure
     * also reports error 0.
     */
    fun requestIndex(stocks: List<SimpleStock>){
        ThreadUtils.requestSync(Runnable {
            val presenter = QuotationPresenter()
            presenter.requestSymbolQuotation(stocks, object : IUpdatable<Symbol> {
                override fun onUpdateDataList(list: List<Symbol>, code: Int, msg: String?) {
                    val transferStocks = TransferUtils.transferSymbol(list)
                    listener?.updateStockIndex(transferStocks)
                }

                override fun onUpdateEmptyList(msg: String?) {
                    listener?.updateStockIndex(BaseStock.createEmptyList(3))
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    listener?.updateStockIndex(BaseStock.createEmptyList(3))
                    listener?.onErrorReceived(0)
                }

            })
        })
    }

    /**
     * Type 0 makes the reply take the single-record path of the 1260 handler.
     */
    fun requestDayUpEvenDownList(time: Long, stock: SimpleStock){
        requestUpEvenDownList(0, time, stock)
    }

    /**
     * Type 3 makes the reply take the full-list path of the 1260 handler.
     */
    fun requestAllDayUpEvenDownList(time: Long, stock: SimpleStock){
        requestUpEvenDownList(3, time, stock)
    }

    private fun requestUpEvenDownList(type: Int, time: Long, stock: SimpleStock){
        // The request text is built on the calling thread; only the send runs through ThreadUtils.
        val req = RequestUtils.getUpEvenDownListRequest(type, time, stock).toString()
        LogUtils.DEBUG.d(name, "request>>$req")
        ThreadUtils.requestSync(Runnable {
            if (wsPresenter.isConnected) {
                wsPresenter.sendRequest(req)
            } else {
                // The request is not sent in this case; it is only sent again if the listener
                // re-requests after the reconnect's OPEN.
                wsPresenter.reconnect()
            }
        })
    }

    /**
     * Does nothing if the stock or the context is null. Otherwise it starts two separate requests,
     * symbol detail and trend, and each one reports to its own listener callback.
     */
    fun requestSymbolDetail(context: Context?, stock: SimpleStock?) {
        stock?.let {
            if (context == null) return
            val presenter = QuotationPresenter()
            presenter.requestSymbolDetail(arrayListOf(it), true, object : IUpdatable<Symbol> {
                override fun onUpdateDataList(list: List<Symbol>?, code: Int, msg: String?) {
                    // Only the first symbol is passed on; the request holds a single stock.
                    listener?.onUpdateQuotation(list?.get(0), code, msg)
                }

                override fun onUpdateEmptyList(msg: String?) {
                    // An empty result uses the fixed code 2018 here, and the trend callback below
                    // does the same.
                    listener?.onUpdateQuotation(null, 2018, msg)
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    listener?.onUpdateQuotation(null, code, msg)
                }

            })
            LogUtils.DEBUG.e("qa", "[${it.marketId}, ${it.code}]")
            presenter.requestTrendData(context, it, object : IUpdatable<TrendHelper> {
                override fun onUpdateDataList(list: List<TrendHelper>?, code: Int, msg: String?) {
                    val trend = list?.get(0)
                    listener?.onUpdateTrendData(trend, code, msg)
                }

                override fun onUpdateEmptyList(msg: String?) {
                    listener?.onUpdateTrendData(null, 2018, msg)
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    listener?.onUpdateTrendData(null, code, msg)
                }

            })
        }
    }
}

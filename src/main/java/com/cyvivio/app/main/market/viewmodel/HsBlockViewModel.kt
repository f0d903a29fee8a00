/*
 * Keeps three lists of stock blocks (industry, concept and area) up to date over one WebSocket and
 * hands them to observers through LiveData. When the socket reports OPEN, requestAll sends a
 * ranking request for each of the block ids 33000, 32000 and 31000, each tagged with its own
 * request id. A 1203 reply with status 0 gives up to six block ids, which are sent straight back
 * as a detail request under the same request id. A 1201 reply is parsed into HotStock objects,
 * stored in blockMap and posted to the LiveData whose request id matches.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.HotStock
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.PointSupplement
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

class HsBlockViewModel : ViewModel() {
    companion object {
        private const val WS_NAME = "HS_BLOCK"
        /**
         * Caps how many block ids are taken from a 1203 reply.
         */
        private const val MAX_COUNT = 6
        /**
         * Each ranking request is tagged with one of these ids, and the ReqID of a 1201 reply
         * picks which LiveData receives the list.
         */
        private const val REQ_INDUSTRY = 3
        private const val REQ_CONCEPT = 5
        private const val REQ_AREA = 4
    }

    val industryList = MutableLiveData<List<HotStock>>()
    val conceptList = MutableLiveData<List<HotStock>>()
    val areaList = MutableLiveData<List<HotStock>>()
    /**
     * Keeps the last parsed list, keyed by the ReqID of the 1201 reply.
     */
    private val blockMap = mutableMapOf<Int, MutableList<HotStock>>()

    private val wsPresenter: JSONObjectWebSocketManager
            = object : JSONObjectWebSocketManager(WS_NAME, APIConfig.getBigOrderServerWebSocketPath()) {}

    init {
        // The observer gets both socket state changes and incoming JSON messages, and updates
        // LiveData with postValue, which may be called off the main thread.
        wsPresenter.addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                // States are compared by identity, so only the manager's own OPEN and CLOSE
                // objects match.
                if (arg === JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i(WS_NAME, ">>open()")
                    requestAll()
                } else if (arg === JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(WS_NAME, ">>close()")
                } else if (arg is JSONObject) {
                    LogUtils.DEBUG.i(WS_NAME, ">>receive>>$arg")
                    // optInt gives 0 for a missing field, so a message without a ReqType matches
                    // neither branch and is ignored.
                    val reqType = arg.optInt("ReqType")
                    val reqId = arg.optInt("ReqID")
                    val status = arg.optInt("Status")
                    val msg = arg.optString("Msg")

                    if (reqType == 1203) {
                        // 股票板块信息 返回状态
                        if (status == 0) {
                            val array = arg.optJSONArray("Data")
                            array?.let { ary ->
                                val blockIdList = mutableListOf<Int>()

                                // A reply with ten blocks gives a count of 6, one with four gives
                                // 4, and an empty array sends no detail request.
                                val count = ary.length().coerceAtMost(MAX_COUNT)
                                if (count > 0) {
                                    for (i in 0 until count) {
                                        val block = ary.optJSONObject(i)
                                        val blockId = block.optInt("BlockID")
                                        blockIdList.add(blockId)
                                    }

                                    // The ReqID of the reply is passed on, so the detail reply is
                                    // routed to the same list as the ranking it came from.
                                    requestRankingDetail(blockIdList, reqId)
                                }
                            }
                        }
                    } else if (reqType == 1201) {
                        // 股票板块涨跌信息
                        val blockList = mutableListOf<HotStock>()
                        val array = arg.optJSONArray("Data")
                        array?.let {
                            val count = it.length()
                            val list = mutableListOf<HotStock>()

                            // A new list is filled for every reply, so the list object already
                            // posted to LiveData is never changed.
                            blockList.clear()
                            for (i in 0 until count) {
                                val obj = it.optJSONObject(i)
                                // Each element is turned back into a JSON string and mapped onto
                                // HotStock.
                                val data = JsonUtil.jsonToBean(obj.toString(), HotStock::class.java)
                                blockList.add(data)
                            }

                            // 保存
                            blockMap[reqId] = blockList
                            // post value
                            when (reqId) {
                                REQ_AREA -> {
                                    areaList.postValue(blockList)
                                }
                                REQ_CONCEPT -> {
                                    conceptList.postValue(blockList)
                                }
                                REQ_INDUSTRY -> {
                                    industryList.postValue(blockList)
                                }
                            }

                        }
                    }
                }
            }
        })
        // The observer is attached before connect, so an OPEN state raised by the connection
        // reaches it.
        wsPresenter.connect()

        blockMap[33000] = mutableListOf()
        blockMap[32000] = mutableListOf()
        blockMap[31000] = mutableListOf()
    }

    override fun onCleared() {
        wsPresenter.disconnect()
    }

    /**
     * 加载数据
     *
     * [blockId] 板块id，目前支持3个行业板块, 33000 行业，32000 概念，31000 地域
     */
    fun requestBlockRanking(blockId: Int = 33000) {
        // If the socket is down, the request is neither sent nor kept; reconnect is called
        // instead.
        ThreadUtils.requestSync {
            if (wsPresenter.isConnected()) {
                // 33000 行业，32000 概念，31000 地域
                val reqId = when(blockId) {
                    33000 -> REQ_INDUSTRY
                    32000 -> REQ_CONCEPT
                    31000 -> REQ_AREA
                    else -> 0
                }

                val ws = RequestUtils.getBlockRanking(blockId, 1, 1, MAX_COUNT, 201, reqId)
                LogUtils.DEBUG.i(WS_NAME, ">>send>>$ws")
                wsPresenter.sendRequest(ws)
            }
            else {
                wsPresenter.reconnect()
            }
        }
    }

    /**
     * Asks for the details of the block ids taken from a 1203 reply and reuses that reply's
     * request id; when the socket is down it reconnects instead of sending.
     */
    private fun requestRankingDetail(blockIdList: List<Int>, reqId: Int) {
        ThreadUtils.requestSync {
            if (wsPresenter.isConnected()) {
                val ws = RequestUtils.getBlockDetails(blockIdList.toIntArray(), reqId)
                LogUtils.DEBUG.i(WS_NAME, ">>send>>$ws")
                wsPresenter.sendRequest(ws)
            }
            else {
                wsPresenter.reconnect()
            }
        }
    }

    /**
     *  加载全部数据
     */
    fun requestAll() {
        // 33000 行业，32000 概念，31000 地域
        requestBlockRanking(33000)
        requestBlockRanking(32000)
        requestBlockRanking(31000)
    }

    /**
     * 是否交易时间
     */
    fun isTradeTime(market: Int = 0) : Boolean {
        // Checks whether the server time from CleanTimer falls within the trading time of the
        // market that MarketUtils gives for this code.
        return PointSupplement.getInstance().isTradeTime(
            MarketUtils.get(market),
            CleanTimer.getInstance().serverTime)
    }

}

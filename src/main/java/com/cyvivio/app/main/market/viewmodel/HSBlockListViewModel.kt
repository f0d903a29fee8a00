/*
 * Loads a ranked list of blocks over a WebSocket in two steps and posts it as LiveData for a UI. A
 * 1203 reply holds only block IDs, and those IDs are sent back in a detail request. The HotStock
 * objects from the 1201 reply are then posted to blockList, tagged with that reply's ReqID.
 * Connection state is mirrored into status as STATUS_OPEN or STATUS_STANDBY. The socket connects
 * at construction and is closed without retry in onCleared.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.HotStock
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.util.Resource
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

class HSBlockListViewModel: ViewModel() {
    companion object {
        //无连接
        const val STATUS_STANDBY = 0
        //打开连接
        const val STATUS_OPEN = 11
        /**
         * Passed as the request ID so a first-page result can be told apart from a load-more one
         * when it reaches blockList.
         */
        const val REQ_NORMAL = 7
        const val REQ_MORE = 996
        private const val WS_NAME = "HS_BLOCK_LIST"
        /**
         * Page size used by every ranking request.
         */
        private const val COUNT = 40
    }

    val status = MutableLiveData<Int>()
    val blockList = MutableLiveData<Resource<List<HotStock>>>()

    private val wsPresenter = object : JSONObjectWebSocketManager(WS_NAME, APIConfig.getBigOrderServerWebSocketPath()) {}.apply {
        addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                if (arg === JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i(WS_NAME, ">>open()")
                    status.postValue(STATUS_OPEN)
                } else if (arg === JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(WS_NAME, ">>close()")
                    status.postValue(STATUS_STANDBY)
                } else if (arg is JSONObject) {
                    LogUtils.DEBUG.i(WS_NAME, ">>receive>>$arg")
                    val root = arg
                    val reqType = root.optInt("ReqType")
                    val reqID = root.optInt("ReqID")
                    // This local status shadows the status LiveData. Inside this branch, the name
                    // means the reply's Status code.
                    val status = root.optInt("Status")
                    val msg = root.optString("Msg")
                    when (reqType) {
                        1203 -> {//获取板块榜单ID列表
                            if (status == 0) {
                                val jsData = root.optJSONArray("Data") ?: return
                                val list = ArrayList<Int>()
                                val len = jsData.length()
                                // An empty ID list skips the detail request and posts an empty
                                // success directly, so observers still get a result.
                                if (len > 0) {
                                    for (i in 0 until len) {
                                        val ob = jsData.optJSONObject(i)
                                        val blockId = ob.optInt("BlockID")
                                        list.add(blockId)
                                    }
                                    // Forwards the incoming ReqID so the later detail reply can be
                                    // matched to the request that started the chain.
                                    requestRankingDetail(list, reqID)
                                } else {
                                    blockList.postValue(Resource.success(reqID, ArrayList()))
                                }
                            }
                        }
                        1201 -> {//获取板块榜单详情列表
                            // Unlike 1203, Status is not checked here. A missing Data array posts
                            // nothing.
                            val list = ArrayList<HotStock>()
                            val jsData = root.optJSONArray("Data")
                            if (jsData != null) {
                                val len = jsData.length()
                                for (i in 0 until len) {
                                    val ob = jsData.optJSONObject(i)
                                    val stock = JsonUtil.jsonToBean(ob.toString(), HotStock::class.java)
                                    list.add(stock)
                                }
                                blockList.postValue(Resource.success(reqID, list))
                            }
                        }
                    }
                }
            }
        })
        connect()
    }

    override fun onCleared() {
        wsPresenter.disconnectWithoutRetry()
    }

    /**
     * Fetches the first page, from begin 1 with COUNT rows. If the socket is down, it only starts
     * a reconnect and drops the request, so callers should retry once status reports STATUS_OPEN.
     */
    fun requestBlockRanking(blockId: Int = 33000, type: Int, desc: Int) {
        ThreadUtils.requestSync(Runnable {
            if (wsPresenter.isConnected) {
                val req = RequestUtils.getBlockRanking(blockId, desc, 1, COUNT, type, REQ_NORMAL)
                LogUtils.DEBUG.i(WS_NAME, ">>send>>$req")
                wsPresenter.sendRequest(req)
            } else {
                wsPresenter.reconnect()
            }
        })
    }

    /**
     * Works like requestBlockRanking but starts at the caller's begin and is tagged REQ_MORE. A
     * request made while disconnected is likewise dropped, not retried.
     */
    fun requestMoreBlockRanking(begin: Int, blockId: Int, type: Int, desc: Int) {
        ThreadUtils.requestSync(Runnable {
            if (wsPresenter.isConnected) {
                val req = RequestUtils.getBlockRanking(blockId, desc, begin, COUNT, type, REQ_MORE)
                LogUtils.DEBUG.i(WS_NAME, ">>send>>$req")
                wsPresenter.sendRequest(req)
            } else {
                wsPresenter.reconnect()
            }
        })
    }

    /**
     * Second step of the two-step load, called only from the 1203 handler. The ID list is sent as
     * an int array.
     */
    private fun requestRankingDetail(blockIdList: List<Int>, reqId: Int) {
        ThreadUtils.requestSync(Runnable {
            if (wsPresenter.isConnected) {
                val req = RequestUtils.getBlockDetails(blockIdList.toIntArray(), reqId)
                LogUtils.DEBUG.i(WS_NAME, ">>send>>$req")
                wsPresenter.sendRequest(req)
            } else {
                wsPresenter.reconnect()
            }
        })
    }
}

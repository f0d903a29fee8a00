/*
 * Drives a strategy stock-pick screen over a websocket. Construction opens the connection, and
 * each time it reports OPEN the tab titles are loaded and handed to the listener. Callers then ask
 * for one title type's picks with requestSjAiStrategyStockList. The server's ReqType 1207 pushes
 * are parsed into SjStrategyData items, which requestStrategyStockList fills with name, price,
 * last close and change percent from QuotationPresenter before passing them to the listener. Empty
 * pushes go to onUpdateEmptyList and non-zero-status pushes go to onUpdateError. The companion
 * holds a lazily built, process-wide title table and lookups from a type value to its BSTitle or
 * function code.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.text.TextUtils
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.market.chart.utils.IndexMathTool
import com.cyvivio.app.main.market.feature.FeatureUtils
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.common.BUtils
import com.velvono.common.Callback
import com.velvono.common.IUpdatable
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.QuoteUtils
import com.velvono.util.ThreadUtils
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

/**
 * The listener is a nullable var, and every callback goes through listener?., so events that
 * arrive while it is null are dropped.
 */
class SjStrategyPresenter(
    var listener: ISjStrategyListener?
) {

    /**
     * Tab titles in display order. getBSTitle and getTypeItems both index into this list, so a
     * position in one matches the other.
     */
    val titleList: MutableList<BSTitle>? = ArrayList()
    private val titleSparseArray = HashMap<Long, BSTitle>()
    /**
     * Reset to zero for every push before it is passed on as the first retryCount, so each push
     * gets one quote retry.
     */
    private var retryGettingQuoteCount = 0

    private var mWsPresenter: WsStrategyPresenter? = null

    init {
        // The observer is attached before connect() is called, so state changes raised by connect
        // reach it.
        mWsPresenter = WsStrategyPresenter()
        mWsPresenter!!.addObserver(object : Observer {
            override fun update(observable: Observable?, arg: Any) {
                // Every OPEN, including one after a reconnect, reloads the titles and passes true
                // so the listener also refreshes its list.
                if (arg == JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i("云帆选股池", ">>open()")
                    requestTitleList(true)
                } else if (arg == JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i("云帆选股池", ">>close()")
                } else if (arg is JSONObject) {
                    val jsonObject = arg
                    // optInt returns 0 for an absent key, so a message without Status is treated
                    // as a success below.
                    val reqType = jsonObject.optInt("ReqType")
                    val status = jsonObject.optInt("Status")
                    val message = jsonObject.optString("Msg")
                    if (reqType == 1207) {  // 智能选股推送
                        LogUtils.DEBUG.i("云帆选股池", "data>>$arg")

                        try {
                            val data = arg.optJSONObject("Data")
                            val body = data?.optJSONArray("Body")
                            // Type and Time default to 0 when Data is missing. They are passed
                            // unchanged to every listener callback below.
                            val iType = data?.optLong("Type") ?: 0L
                            val timeTx = data?.optLong("Time") ?: 0L
                            val list = ArrayList<SjStrategyData>()
                            val len = body?.length() ?: 0
                            for (i in 0 until len) {
                                val bodyData = body?.optJSONObject(i)
                                // Missing fields fall back to market -1 and a NaN price, and the
                                // item is still added rather than skipped.
                                val market = bodyData?.optInt("Market") ?: -1
                                val code = bodyData?.optString("Code") ?: ""
                                var hitTime = bodyData?.optString("HitTime")
                                hitTime = hitTime ?: ""
                                val hitPrice = bodyData?.optDouble("HitPrice") ?: Double.NaN
                                val hitTimeLong = DateTimeUtils.getDate(hitTime, "yyyy-MM-dd HH:mm:ss")

                                val item = SjStrategyData(
                                    market,
                                    code,
                                    hitTime,
                                    hitPrice,
                                    hitTimeLong = hitTimeLong
                                )
                                list.add(item)
                            }

                            retryGettingQuoteCount = 0
                            // Items with status 0 go to a quote lookup, and an empty body with
                            // status 0 is reported as empty. Any non-zero status is an error, even
                            // if items arrived.
                            if (list.isNotEmpty() && status == 0) {
                                requestStrategyStockList(
                                    list,
                                    iType,
                                    timeTx,
                                    message,
                                    retryGettingQuoteCount
                                )
                            } else if (list.isEmpty() && status == 0) {
                                listener?.onUpdateEmptyList(iType, timeTx, message)
                            } else {
                                listener?.onUpdateError(iType, timeTx, status, message)
                            }
                        } catch (e: Exception) {
                            // A parse failure reports type and time as 0, because the values read
                            // inside the try are out of scope here.
                            listener?.onUpdateError(0, 0, status, message)
                        }
                    }
                }
            }
        })
        mWsPresenter!!.connect()
    }

    fun requestTitleList(needUpdateList: Boolean) {
        ThreadUtils.requestSync {
            try {
                // getTitles returns the shared companion list. addAll copies its elements into
                // titleList, so the clear on the next lines never empties the cached TITLES.
                val list = getTitles()
                for (title in list) {
                    titleSparseArray[title.newType] = title
                }

                titleList!!.clear()
                titleList.addAll(list)
                titleSparseArray.clear()

                listener?.setTitleList(titleList, needUpdateList)
            } catch (e: Exception) {
                // Failures are only logged, and the listener is not told.
                LogUtils.DEBUG.e(TAG, e.message)
            }
        }
    }

    fun requestSjAiStrategyStockList(type: Long, timeSecond: Long) {
        ThreadUtils.requestSync {
            LogUtils.DEBUG.d("云帆选股池", "mWsPresenter=${mWsPresenter!!.isConnected()}")
            if (mWsPresenter!!.isConnected()) {
                // timeSecond arrives in milliseconds, so 90000 becomes 90 before the request is
                // built.
                val sec = timeSecond / 1000
                val req = RequestUtils.getAiStrategyRequest(type, sec)
                mWsPresenter!!.sendRequest(req)

                LogUtils.DEBUG.d("云帆选股池", "req=$req")
            } else {
                // When disconnected, the request is not queued and only a reconnect is started.
                // The OPEN that follows reloads the titles rather than resending this request.
                mWsPresenter!!.reconnect()
            }
        }
    }

    fun isServerReady(): Boolean {
        return if (mWsPresenter != null) {
            mWsPresenter!!.isConnected
        } else {
            false
        }
    }

    /**
     * Stops the socket without the manager's automatic retry, unlike reconnect.
     */
    fun disconnect() {
        if (mWsPresenter != null) {
            mWsPresenter!!.disconnectWithoutRetry()
        }
    }

    /**
     * 请求数据
     */
    private fun requestStrategyStockList(list: List<SjStrategyData>,
                                         type: Long, timeSecond: Long,
                                         message: String, retryCount: Int? = 0) {
        // The quote request needs only market and code. The same SjStrategyData objects are then
        // filled in place.
        val reqList = ArrayList<SimpleStock>(list.size)
        for (data in list) {
            reqList.add(SimpleStock(data.market, data.code))
        }
        val quotePre = QuotationPresenter()
        quotePre.requestSymbolDetail(reqList, true, object : IUpdatable<Symbol> {
            override fun onUpdateDataList(symbols: MutableList<Symbol>?, code: Int, msg: String?) {
                val map = TransferUtils.transferListToMap(symbols)
                for (data in list) {
                    // Items whose key is absent from the reply keep only their pushed fields and
                    // are still delivered.
                    val s = map[Stocks.getKey(data.market, data.code)]
                    if (s != null) {
                        data.name = s.name
                        data.price = s.price
                        data.lastClose = s.getRealLastClose(BUtils.getApp())
                        // The change percent compares the current price with the real last close
                        // returned for the app context.
                        data.riseRate = QuoteUtils.getChangPercent(data.price, data.lastClose)
                    }
                }
                // True marks a completed quote merge. The failure paths send the same list with
                // false and its fields unfilled.
                listener?.onUpdateDataList(list, true, type, timeSecond, 0, message)
            }

            override fun onUpdateEmptyList(msg: String?) {
                // retryCount starts at 0, so the first empty reply retries once with 1. The second
                // empty reply, or a null count, delivers the list unfilled. Example: 0, then retry
                // with 1, then empty again, then onUpdateDataList with false.
                if (retryCount == null || retryCount != 0) {
                    listener?.onUpdateDataList(list, false, type, timeSecond, 0, message)
                } else {
                    requestStrategyStockList(list, type, timeSecond, message, retryCount + 1)
                }
            }

            override fun onUpdateError(code: Int, error: String?) {
                // Errors follow the same single-retry rule as empty replies.
                if (retryCount == null || retryCount != 0) {
                    listener?.onUpdateDataList(list, false, type, timeSecond, 0, message)
                } else {
                    requestStrategyStockList(list, type, timeSecond, message, retryCount + 1)
                }
            }
        })
    }

    /**
     * A linear search that returns the first index whose non-empty entry equals text, or -1. A
     * null or empty array gives -1, and empty entries never match. For example, ["a", "", "b"]
     * with "b" gives 2.
     */
    fun findItem(items: Array<String>?, text: String?): Int {
        if (items != null && items.isNotEmpty()) {
            var i = 0
            val n = items.size
            while (i < n) {
                val item = items[i]
                if (!TextUtils.isEmpty(item)) {
                    if (TextUtils.equals(item, text)) {
                        return i
                    }
                }
                i++
            }
        }
        return -1
    }

    /**
     * Out-of-range positions, including -1 from findItem, yield null instead of throwing.
     */
    fun getBSTitle(position: Int): BSTitle? {
        return if (titleList != null && position >= 0 && position < titleList.size) {
            titleList[position]
        } else {
            null
        }
    }

    /**
     * Names come in titleList order, so an index chosen from this array can be passed straight to
     * getBSTitle.
     */
    fun getTypeItems(): Array<String?>? {
        if (titleList != null) {
            val len = titleList.size
            val items = arrayOfNulls<String>(len)
            for (i in 0 until len) {
                items[i] = titleList[i].name
            }
            return items
        }
        return null
    }

    fun isTitleListEmpty(): Boolean {
        return titleList!!.size == 0
    }

    /**
     * result is invoked only with non-null data, so on a null MarketInfo the caller gets no call
     * at all.
     */
    fun getMarketInfo(c: Context, marketId: Int, result: (MarketInfo)->Unit) {
        QuotationPresenter().requestMarketInfo(c, marketId, object : Callback<MarketInfo> {
            override fun nextStep(data: MarketInfo?, code: Int, msg: String?) {
                if (data != null) {
                    result.invoke(data)
                }
            }
        })
    }

    /**
     * A websocket client bound to the path from APIConfig. All its behaviour comes from
     * JSONObjectWebSocketManager.
     */
    class WsStrategyPresenter : JSONObjectWebSocketManager("智能选股", APIConfig.getBigOrderServerWebSocketPath()) {

    }

    companion object {

        val TAG: String = "云帆智能选股"

        /**
         * Built once, on the first getTitles call, and shared by every presenter instance.
         */
        private val TITLES = ArrayList<BSTitle>()

        /**
         * The four parallel tables are read by the same index i, so entry i of each belongs to one
         * title. All four must keep ten entries in the same order, or the loop reads past a
         * shorter one.
         */
        fun getTitles(): List<BSTitle> {
            if (TITLES.isEmpty()) {
                val title = arrayOf("一箭三雕", "短线精选", "超跌反弹", "机构拉抬", "洗盘结束",
                        "游击涨停", "逆势强龙", "热门强龙", "强势调整", "机构优选")

                val newBSType = longArrayOf(8589959176L,
                        536870912L,
                        524288L,
                        2147483648L,
                        256L,
                        512L,
                        1024L,
                        137438953472L,
                        131072L,
                        1073741824L)

                val list = arrayListOf(arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP),
                        arrayListOf(IndexMathTool.SKILL_DXCP)
                )

                // The first sub-skill list is created with the list itself, and the other nine are
                // appended below, giving ten in title order.
                val subList = arrayListOf(arrayListOf("操盘提醒", "庄家抬轿"))
                subList.add(arrayListOf("操盘提醒", "庄家抬轿"))
                subList.add(arrayListOf("超跌反弹"))
                subList.add(arrayListOf("机构拉抬"))
                subList.add(arrayListOf("洗盘结束"))
                subList.add(arrayListOf("游击涨停"))
                subList.add(arrayListOf("逆势强龙"))
                subList.add(arrayListOf("成交量"))
                subList.add(arrayListOf("三线狙底", "红黄共振"))
                subList.add(arrayListOf("成交量"))

                for (i in 0 until title.size) {
                    TITLES.add(BSTitle(title[i], newBSType[i], list[i], subList[i]))
                }
            }
            return TITLES
        }

        /**
         * When no title has this newType, an empty BSTitle is returned rather than null, so a miss
         * cannot be detected by a null check.
         */
        fun find(newType: Long): BSTitle {
            for (value in getTitles()) {
                if (value.newType == newType) {
                    return value
                }
            }

            return BSTitle()
        }

        /**
         * Only the type values 629136 and 629137 build a real title. The first takes its index and
         * sub-skills from FeatureUtils, and the second takes them from getSkills. Any other type
         * gives an empty BSTitle.
         */
        fun newType(name: String, type: Long, indexType: Int): BSTitle {
            return if (type == 629136L) {
                BSTitle(name, type, arrayListOf(FeatureUtils.getIndexIdBy(indexType)), FeatureUtils.getSubSkills(indexType))
            } else if (type == 629137L) {
                val skills = getSkills(type, indexType)
                BSTitle(name, type, skills[0], skills[1])
            } else {
                BSTitle()
            }
        }

        /**
         * Returns two lists, skills then sub-skills, only when type is 629137. Otherwise the list
         * is empty and skills[0] would throw, but newType calls this only with 629137.
         */
        private fun getSkills(type: Long, indexType: Int): List<List<String>> {
            val list = ArrayList<List<String>>(2)
            if (type == 629137L) {
                list.add(arrayListOf(IndexMathTool.SKILL_DXCP))
                // The second list holds the sub-skills; an unlisted indexType gets the same default as
                // FeatureUtils.getSubSkills.
                when (indexType) {
                    1, 2, 3, 9, 10 -> list.add(arrayListOf("操盘提醒", "庄家抬轿"))
                    4 -> list.add(arrayListOf("三线狙底", "红黄共振"))
                    5 -> list.add(arrayListOf("红黄共振", "趋势跟踪"))
                    6, 7 -> list.add(arrayListOf("成交量", "MACD"))
                    11 -> list.add(arrayListOf("成交量"))
                    else -> list.add(arrayListOf("操盘提醒", "庄家抬轿"))
                }
            }
            return list
        }

        /**
         * Maps each of the ten type values in the title table to its function code. Any other
         * value falls to the else branch and returns an empty string.
         */
        fun getFunCodeByType(indexType: Long): String {
            return when (indexType) {
                8589959176L -> "yjsd"
                536870912L -> "dtxg"
                524288L -> "tsxg-cdft"
                1073741824L -> "xgc-jgyx"
                2147483648L -> "xgc-tsxg-jglt2"
                256L -> "tsxg-xpjs"
                1024L -> "tsxg-nsql"
                512L -> "tsxg-yjzt"
                137438953472L -> "rmql"
                131072L -> "qstz"
                else -> {
                    ""
                }
            }
        }
    }

}

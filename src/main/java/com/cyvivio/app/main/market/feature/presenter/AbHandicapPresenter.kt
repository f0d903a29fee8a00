/*
 * Fetches "AB" handicap volume data and abnormal fund lists over a dedicated websocket, plus
 * quotes and K-line data through QuotationPresenter, and hands every result to two listener
 * interfaces. Outgoing work goes through doing(), and doSend() only logs whether the send went
 * out. Replies come back as JSONObject through update(), which dispatches on ReqType 1254 (volume
 * data) or 1255 (fund list). Volume data is cached per day, stock and days in mDataCache. K-line
 * sets are cached in mKlineCache, and mKeyObject remembers the last volume request so its reply
 * can be stored under the right key. Set listeners before requesting, because callbacks to an
 * unset listener are dropped.
 */
package com.cyvivio.app.main.market.feature.presenter

import android.content.Context
import android.util.Pair
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.entity.AbHandicapData
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.Stocks
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.SubscribeUtils
import com.velvono.common.Callback
import com.velvono.common.IUpdatable
import com.velvono.common.KeyMark
import com.velvono.common.UpdatableAdapter
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.DateTimeUtils
import com.velvono.util.ListUtils
import com.velvono.util.LogUtils
import com.velvono.util.ThreadUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

class AbHandicapPresenter: Observer {

    /**
     * Declares "status" and "Msg" as its status keys, the same fields update() reads. It reports
     * twice the base payload length: a base of 1000 becomes 2000.
     */
    class AbHandicapWebSocketManager(name: String) : JSONObjectWebSocketManager(name, APIConfig.getBigOrderServerWebSocketPath()) {

        override fun getStatusMessageKeys(): Array<String> = arrayOf("status", "Msg")

        override fun getPayloadLength(): Int = (super.getPayloadLength() * 2f).toInt()
    }

    /**
     * getKey() has the same date_code_days shape as the private getKey(). Stock "600000" with days
     * 5 gives "D_600000_5" for date string D, so entries written through this object are found by
     * the other.
     */
    class Key : KeyMark {

        var days = 0
        var date = ""
        var stockCode = ""

        override fun getKey(): String = "${this.date}_${this.stockCode}_${this.days}"

    }

    // 数据缓存
    private var mDataCacheDay: String? = null
    private val mQuotePresenter = QuotationPresenter()
    /**
     * An entry counts as a hit only while mDataCacheDay equals today's date string. A new day
     * clears the map on the next volume request.
     */
    private val mDataCache: MutableMap<String, AbHandicapData> = mutableMapOf()
    /**
     * Keys are stockKey_klineType_days_date. The date suffix means yesterday's sets are simply
     * never looked up again.
     */
    internal val mKlineCache: MutableMap<String, KlineDataSet> = mutableMapOf()
    /**
     * Mutable, and rewritten by every volume request. The 1254 reply handler reads it when the
     * reply arrives, not when the request was sent.
     */
    private val mKeyObject = Key()

    private var abHandicapWebSocketManager = AbHandicapWebSocketManager("abHandicap")
    private var isDestroy = false

    init {
        // Without this registration, update() would never receive websocket replies.
        abHandicapWebSocketManager.addObserver(this)
    }

    fun quitSafely() {
        isDestroy = true
        // Tears down the shared manager. Later calls to doSend() still target this same manager
        // instance.
        abHandicapWebSocketManager.disconnectWithoutRetry()
    }

    /**
     * Empties both caches but leaves mDataCacheDay as it is, so the next volume request does not
     * log a date mismatch.
     */
    fun clean() {
        mKlineCache.clear()
        mDataCache.clear()
    }

    private var iABHandicap: AbHandicapContract.IABHandicap? = null
    private var iAbnormalFund: AbHandicapContract.IAbnormalFund? = null

    fun setIABHandicap(iabHandicap: AbHandicapContract.IABHandicap?) {
        iABHandicap = iabHandicap
    }

    fun setIAbnormalFund(_iAbnormalFund: AbHandicapContract.IAbnormalFund) {
        iAbnormalFund = _iAbnormalFund
    }

    /**
     * 获取详情
     */
    fun requestQuotationInThread(context: Context, stock: BaseStock) {
        // Work is handed to doing(). The private requestQuotation() reports back through
        // iABHandicap.onBaseStockReceived.
        doing(Runnable {
            requestQuotation(context, stock)
        })
    }

    /**
     * 获取成交量列表（品种分时）
     */
    fun requestVolumeListByDaysInThread(marketId: Int, stockCode: String, days: Int) {
        // Uses the unpadded "yyyy-M-d" pattern, so this string must be built the same way
        // everywhere a key is compared.
        val dateString = getDateString()
        val key = getKey(days, stockCode, dateString)
        val data = mDataCache[key]
        // Recorded before sending so handleAbHandicapData() can cache the reply under this stock,
        // days and date.
        mKeyObject.date = dateString
        mKeyObject.stockCode = stockCode
        mKeyObject.days = days
        // A same-day cached copy is sent to the listener first. The fresh request below is still
        // sent afterwards.
        if (data != null && dateString == mDataCacheDay) {
            iABHandicap?.onChartDataCacheReceived(data, days)
        }

        // mDataCacheDay changes only after a successful reply, so until one arrives every call
        // with a new date lands here. The clear runs only while the map holds entries.
        if (mDataCacheDay != dateString) {
            if (mDataCache.isNotEmpty()) {
                LogUtils.DEBUG.e("AB盘缓存的日期[${mDataCacheDay}]与当前的日期[${dateString}]不匹配，需要清空缓存重新请求")
                mDataCache.clear()
            }
        }

        doing(Runnable {
            val abHandicapRequest = RequestUtils.getAbHandicapRequest(marketId, stockCode, days)
            // The reply does not come back through this call; it arrives later in update() as
            // ReqType 1254.
            doSend(abHandicapRequest)
        })
    }

    private fun requestQuotation(context: Context, stock: BaseStock) {
        // 获取详情
        val stock1 = SimpleStock(stock.marketId, stock.code)
        val callback = object : IUpdatable<Symbol> {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, error: String?) {
                // Copies the first Symbol. The high goes into buyPrice0 and the low into
                // sellPrice0, with NaN when the list is null.
                val baseStock = BaseStock()
                baseStock.copyOnly(list?.get(0))
                baseStock.buyPrice0 = (list?.get(0)?.high ?: Double.NaN)
                baseStock.sellPrice0 = list?.get(0)?.low ?: Double.NaN
                iABHandicap?.onBaseStockReceived(baseStock)
            }

            override fun onUpdateEmptyList(msg: String?) {
                // An empty list and an error both deliver a blank BaseStock, so the listener hears
                // back in every case.
                iABHandicap?.onBaseStockReceived(BaseStock())
            }

            override fun onUpdateError(code: Int, msg: String?) {
                iABHandicap?.onBaseStockReceived(BaseStock())
            }
        }
        // SubscribeUtils decides per market whether to use the quotation request, which takes a
        // one-element list, or the detail request.
        if (SubscribeUtils.needQuote(context, stock1.marketId)) {
            val list: MutableList<SimpleStock> = ArrayList()
            list.add(stock1)
            mQuotePresenter.requestSymbolQuotation(list, callback)
        } else {
            mQuotePresenter.requestSymbolDetail(stock1, callback)
        }
    }

    private fun getDateString(): String {
        return SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(Date())
    }

    private fun getKey(days: Int, stockCode: String, date: String): String {
        // Produces date_code_days, for example "D_600000_5", matching Key.getKey().
        return "${date}_${stockCode}_$days"
    }

    /**
     * 获取AB盘列表
     */
    fun requestAbnormalFundListInThread(context: Context, marketId: Int,
                                        pageStart: Int = 0, pageSize: Int = 20, type: Int, sortType: Int,
                                        listCode: List<Pair<Int, String>>) {
        doing(Runnable {
            // marketId -1 means the user's own optional list, and in that case listCode is
            // ignored. If the helper holds no stocks yet, the groups are queried first and the
            // stocks are read again inside onQueryGroup before sending.
            if (marketId == -1) {// 自选
                val findItems = NewOptionalPresenter.getHelper().getAllStocks()
                if (findItems.isNullOrEmpty()) {
                    val sessionCode = AccountUtil.getSessionCode(context)
                    val contract = object : SimpleNewOptionalContract() {
                        override fun onQueryGroup(list: List<NewOptionalGroup>, code: Int, error: String?) {
                            val allStocks = NewOptionalPresenter.getHelper().getAllStocks()
                            val list1 = getListCode(allStocks)
                            val req = RequestUtils.getAbnormalFundListRequest(marketId, pageStart, pageSize, type, sortType, list1)
                            doSend(req)
                        }
                    }
                    NewOptionalPresenter(sessionCode, contract).queryGroup()
                } else {
                    val list1 = getListCode(findItems)
                    val req = RequestUtils.getAbnormalFundListRequest(marketId, pageStart, pageSize, type, sortType, list1)
                    doSend(req)
                }
            } else {// 其它
                // Any other market uses the caller's (market, code) pairs as given.
                val req = RequestUtils.getAbnormalFundListRequest(marketId, pageStart, pageSize, type, sortType, listCode)
                doSend(req)
            }
        })
    }

    /**
     * Converts each SimpleStock into a (marketId, code) pair, keeping the order. An empty input
     * gives an empty list.
     */
    private fun getListCode(list: List<SimpleStock>): List<Pair<Int, String>> {
        val list1: MutableList<Pair<Int, String>> = ArrayList()
        for (simpleStock in list) {
            list1.add(Pair(simpleStock.marketId, simpleStock.code))
        }
        return list1
    }

    private fun doSend(req: String) {
        // Status 0 only means the send went out. The response data arrives separately through
        // update().
        abHandicapWebSocketManager.sendRequest(req, object : Callback<String> {
            override fun nextStep(data: String?, status: Int, message: String?) {
                if (status == 0) {
                    LogUtils.DEBUG.d("AbHandicap", "请求发送成功\n${req}\n$message")
                } else {
                    LogUtils.DEBUG.d("AbHandicap", "请求发送失败\n${req}\n$message")
                }
            }
        })
    }

    /**
     * 获取K线数据：有当天的缓存时先回调缓存，再重新请求并更新缓存
     */
    fun requestKlineBy(stock: SimpleStock, klineType: Int, days: Int, beginTime: String, endTime: String) {
        // For stock key "K", klineType 1 and days 5 the key is "K_1_5_D". getKlineCacheData() must
        // build it the same way.
        val key = "${stock.key}_${klineType}_${days}_${getDateString()}"
        val set = mKlineCache[key]
        LogUtils.DEBUG.d("AB盘", "K线数据key=$key")
        if (set != null) {
            // Any cached set is delivered right away. A fresh request follows whether or not a
            // cached set existed.
            iABHandicap?.onKlineDataCacheReceived(set, klineType, days)
        }
        doing(Runnable {
            val presenter = QuotationPresenter()
            presenter.requestKlineData(stock, 100, 1, klineType, 0, beginTime, endTime,
                object : IUpdatable<KlineDataSet> {
                    override fun onUpdateDataList(list: MutableList<KlineDataSet>?, code: Int, error: String?) {
                        // Only the first set is used. When it is non-null, the listener is
                        // notified and the set replaces the cache entry.
                        val set1 = list?.get(0)
                        if (set1 != null) {
                            iABHandicap?.onKlineDataReceived(set1, klineType, days)
                            this@AbHandicapPresenter.mKlineCache[key] = set1
                        }
                        LogUtils.DEBUG.d("AB盘", "拿到了K线数据$set1")
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                        // An empty result is reported with the fixed code 2018, the same code used
                        // for failed chart data.
                        iABHandicap?.onKlineDataErrorReceived(2018, msg)
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                        iABHandicap?.onKlineDataErrorReceived(code, msg)
                    }
                })
        })
    }

    private fun doing(runnable: Runnable) {
        // Every "InThread" method and requestKlineBy funnel their work through this single call.
        ThreadUtils.requestSync(runnable)
    }

    /**
     * 获取最新分时的第一个柱的时间，这个作为K线接口的开始时间
     */
    fun getBeginEndTime(code: String, days: Int): Array<String> {
        val abHandicapData = mDataCache[getKey(days, code, getDateString())]
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val volumeList = abHandicapData?.volumeList
        return if (!volumeList.isNullOrEmpty()) {
            // 按照时间升序排列
            val list = ArrayList(volumeList)
            // Sorts a copy in ascending time order so list[0] is the earliest bar, and the cached
            // list keeps its own order.
            list.sortWith { data1, data2 ->
                if (data1.time < data2.time) {
                    -1
                } else if (data1.time == data2.time) {
                    0
                } else {
                    1
                }
            }

            val timeZone = MarketUtils.getTimeZone()
            // Subtracts the market time-zone offset in hours: a zone of 8 removes 28,800,000 ms.
            // The result is the end time.
            val currentTimeMS = DateTimeUtils.getCurrentTime() - timeZone * 3600000

            val startTime = format.format(Date(currentTimeMS))
            // Bar times are treated as seconds, so 60 becomes 60000 ms. A zero time falls back to
            // DateTimeUtils.getZeroTime of the adjusted current time.
            var startTimeMS = list[0].time * 1000
            if (startTimeMS == 0L) {
                startTimeMS = DateTimeUtils.getZeroTime(currentTimeMS)
                arrayOf(format.format(Date(startTimeMS)), startTime)
            } else {
                arrayOf(format.format(Date(startTimeMS)), startTime)
            }
        } else {
            arrayOf("", "")
        }
    }

    /**
     * 查看是否有缓存数据
     */
    fun hasCacheData(days: Int, stockCode: String): Boolean {
        // Uses the same condition as the cache hit in requestVolumeListByDaysInThread(): an entry
        // exists and the cache day is today.
        val dateString = getDateString()
        val key = getKey(days, stockCode, getDateString())
        val data = mDataCache[key]
        return data != null && dateString == mDataCacheDay
    }

    fun getKlineCacheData(stockKey: String, klineType: Int, days: Int): KlineDataSet? {
        // stockKey must be the same value as SimpleStock.key used in requestKlineBy(), or the
        // lookup misses.
        val key = "${stockKey}_${klineType}_${days}_${getDateString()}"
        return mKlineCache[key]
    }

    override fun update(o: Observable?, arg: Any?) {
        // Anything that is not a JSONObject is ignored. Missing fields read as 0 or an empty
        // string through optInt and optString.
        if (arg != null && arg is JSONObject) {
            val status = arg.optInt("status")
            val msg = arg.optString("Msg")
            val reqType = arg.optInt("ReqType")
            val reqID = arg.optInt("ReqID")
            ThreadUtils.doSync(Runnable {
                when (reqType) {
                    1254 -> handleAbHandicapData(arg, status, msg, reqType, reqID)
                    // ReqTypes other than 1254 and 1255 are dropped without a callback.
                    1255 -> handleAbnormalFundData(arg, status, msg, reqType)
                }
            })
        }
    }

    private fun handleAbHandicapData(arg: JSONObject, status: Int, msg: String, reqType: Int, reqID: Int) {
        if (reqType != 1254) {
            return
        }
        // 手动将数据变成实体
        val array = arg.optJSONArray("Data")
        val data = AbHandicapData()
        // The reply's ReqID carries the days value, which is what the listeners receive as days.
        data.days = reqID
        if (array != null) {
            val list: MutableList<AbVolumePriceData> = ArrayList()
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                // Missing numeric fields become 0 for optLong and NaN for optDouble.
                val abVolumePriceData = AbVolumePriceData(
                    time = item.optLong("time"),
                    price = item.optDouble("price"),
                    buyNum = item.optLong("buy"),
                    sellNum = item.optLong("sell"),
                    buySellNum = item.optLong("buysell"),
                    otherNum = item.optLong("unmateched")
                )
                list.add(abVolumePriceData)
            }

            // Without a Data array volumeList stays unset, and listeners then get an empty list
            // from onVolumeListReceived.
            data.volumeList = list
        }

        if (status == 0) {
            // Caching requires only that days match the last request. The entry is stored under
            // whatever stock and date mKeyObject holds at that moment.
            if (mKeyObject.days == reqID) {
                // 设置整个缓存的是哪一天的数据
                mDataCacheDay = mKeyObject.date
                mDataCache[mKeyObject.getKey()] = data
            }
            iABHandicap?.onChartDataReceived(data)
            iABHandicap?.onVolumeListReceived(data.volumeList ?: emptyList(), reqID)
        } else {
            // Any non-zero status is reported with code 2018 and the server message.
            iABHandicap?.onChartDataErrorReceived(2018, msg)
        }
    }

    private fun handleAbnormalFundData(arg: JSONObject, status: Int, message: String, reqType: Int) {
        if (reqType != 1255) {
            return
        }
        if (status != 0) {
            // Here the listener receives the server's own status as the error code.
            iAbnormalFund?.onUpdateError(status, message)
            return
        }

        val array = arg.optJSONArray("Data")
        if (array != null) {
            val fundList = ArrayList<AbnormalFundData>()
            val stockList = ArrayList<SimpleStock>()
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                val data = jsonToBean(item)
                fundList.add(data)
                stockList.add(SimpleStock(data.market, data.code))
            }
            if (fundList.isNotEmpty()) {
                // The quote lookup starts before the list is delivered. Names are filled into
                // these same objects later, and onUpdateStockNames() signals when they arrive.
                requestQuotation(stockList, fundList)
                iAbnormalFund?.onUpdateDataList(fundList, 0, message)
            } else {
                iAbnormalFund?.onUpdateEmptyList(message)
            }
        } else {
            iAbnormalFund?.onUpdateEmptyList(message)
        }
    }

    private fun requestQuotation(
            list: MutableList<SimpleStock>,
            fundList: MutableList<AbnormalFundData>
    ) {
        mQuotePresenter.requestSymbolDetail(list, false, object : UpdatableAdapter<Symbol>() {
            override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, error: String?) {
                // Acts only on a non-empty list with code 0. Otherwise the fund entries keep their
                // blank names and no name update is signalled.
                if (!list.isNullOrEmpty() && code == 0) {
                    val map = ListUtils.toMap(list)
                    for (fundData in fundList) {
                        // Looks up each fund by Stocks.getKey(market, code). Entries without a
                        // matching Symbol are left unchanged.
                        val obj = map[Stocks.getKey(fundData.market, fundData.code)]
                        if (obj is Symbol) {
                            fundData.name = obj.name
                            fundData.twname = obj.twName
                            fundData.commoditycode = obj.commodityCode
                        }
                    }
                    iAbnormalFund?.onUpdateStockNames()
                }
            }
        })
    }

    /**
     * Maps server field names to AbnormalFundData, passing 0L as the first argument. Missing
     * numbers become 0 or NaN, and a missing code becomes an empty string.
     */
    private fun jsonToBean(itemObj: JSONObject): AbnormalFundData {
        val stockCode = itemObj.optString("code")
        val market = itemObj.optInt("market")
        val currentPrice = itemObj.optDouble("price")
        val riseRate = itemObj.optDouble("rise")
        val totalIn = itemObj.optLong("buyVol")
        val totalOut = itemObj.optLong("sellVol")
        val buyRate = itemObj.optDouble("buyRate")
        val sellRate = itemObj.optDouble("sellRate")
        val inFlow = itemObj.optDouble("captical")
        return AbnormalFundData(
            0L,
            code = stockCode,
            market = market,
            now = currentPrice,
            riselow = riseRate,
            buyvolume = totalIn,
            sellvolume = totalOut,
            buyrate = buyRate,
            sellrate = sellRate,
            moneyin = inFlow
        )
    }

    fun getMarketBy(requestType: Int): Int {
        // Turns a request type into a market id. -1 passes through as the optional-list marker
        // that requestAbnormalFundListInThread() checks, and unlisted types give 0.
        return when (requestType) {
            -1 -> -1
            1 -> 7700
            2 -> 2002
            3 -> 2007
            4 -> 2015
            5 -> 2010
            else -> 0
        }
    }

}

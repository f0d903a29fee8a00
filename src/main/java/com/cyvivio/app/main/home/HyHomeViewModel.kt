/*
 * Drives the home screen by loading banners, message badges, daily picks, reviews, expert picks,
 * investment chances, live streams, news, videos and focus news. Each request runs in
 * viewModelScope and publishes its result to a LiveData with postValue, and most failures re-post
 * the previous value or an empty list. The expert picks and investment chances are enriched in two
 * further steps: quotes come from QuotationPresenter, and industry block names come over a
 * websocket. The websocket observer writes industry names only into investChanceCache and then
 * re-posts chanceList. If the socket is down, the industry request is parked in wsResendReq and
 * sent on the next OPEN.
 */
package com.cyvivio.app.main.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.main.info.bean.DailyPicks
import com.cyvivio.app.main.info.bean.FinancialWisdomInvestment
import com.cyvivio.app.main.info.bean.NewsBean
import com.cyvivio.app.main.info.bean.RecordReview
import com.cyvivio.app.main.info.bean.SelectedStock
import com.cyvivio.app.main.info.bean.SelectionBean
import com.cyvivio.app.main.market.quotation.CleanTimer
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.PointSupplement
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.RequestUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.WebSocketContract
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.market.util.PushHelper
import com.cyvivio.app.main.user.bean.BannerInfo
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.BUtils
import com.cyvivio.common.remote.InfoApi
import com.cyvivio.common.remote.InfoService
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.common.remote.entity.LiveBean
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.util.ServerManager
import com.velvono.common.IUpdatable
import com.velvono.http.JSONObjectWebSocketManager
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import java.util.Observable
import java.util.Observer
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor connects the websocket and starts the push helper, and onCleared closes the
 * socket without retrying.
 */
class HyHomeViewModel : ViewModel() {
    // banner数据
    val bannerList = MutableLiveData<List<BannerInfo>>()

    // 新消息数量
    val msgBadgeNum = MutableLiveData<Int>().apply { value = 0 }
    /**
     * Starts at 0 and falls back to 0 on any failure in getNewMsgNumber.
     */
    val serviceBadgeNum = MutableLiveData<Int>().apply { value = 0 }

    // 每日精选数据
    val dailyFeatureList = MutableLiveData<List<DailyPicks>>()

    // 高手复盘数据
    val reviewList = MutableLiveData<List<RecordReview>>()

    /**
     * Receives financialWisdomInvestmentsListCache itself rather than a copy, so observers see
     * later in-place quote updates to its symbols.
     */
    val financialWisdomInvestmentsList = MutableLiveData<List<FinancialWisdomInvestment>>()
    /**
     * Rebuilt on every successful expert-picks response, before quotes arrive; the quote callback
     * then copies price data into the Symbol objects it holds.
     */
    private val financialWisdomInvestmentsListCache: ArrayList<FinancialWisdomInvestment> =
        ArrayList()

    // 投资机会
    val chanceList = MutableLiveData<List<SelectionBean>>()

    // 大V直播
    val liveList = MutableLiveData<List<LiveTeacher>>()

    /**
     * Filled by requestHomeVideo; a non-zero response code leaves it unchanged.
     */
    val videoList = MutableLiveData<List<LiveBean>>()

    /**
     * Can be posted as null when a successful response has no data.
     */
    val focusNewsAllContent = MutableLiveData<List<DailyPicks>>()

    /**
     * Whatever the outcome, the posted NewsBean carries the pageNum that was requested, so the
     * observer can tell which page answered.
     */
    val newsData = MutableLiveData<NewsBean>()

    /**
     * Shared by the expert-picks and investment-chance requests for quote lookups.
     */
    private val quotePresenter: QuotationPresenter = QuotationPresenter()
    /**
     * Holds at most three items, the newest of the merged early and trading picks. Both the quote
     * callback and the websocket observer mutate these entries in place before re-posting
     * chanceList.
     */
    private val investChanceCache = ArrayList<SelectionBean>()

    // 重连后待发送的请求
    private var wsResendReq: String = ""
    /**
     * Uses the default UserAuthApi instance for user info, banners, the H5 address and live lists.
     */
    private val api: UserAuthService =
        UserAuthService(UserAuthApi.getInstance())
    /**
     * Bound to ServerManager's server path at construction time, so a later change of path does
     * not reach this instance.
     */
    private val hxApi: UserAuthService =
        UserAuthService(UserAuthApi.create(ServerManager.getServerPath()))
    private val infoApi = InfoService(InfoApi.create())

    /**
     * 0 means not yet resolved; getNewMsgNumber fills it once from the user-info call.
     */
    private var userHxId = 0

    /**
     * onCreate is called in init, and its shown/hidden/destroy calls are driven by
     * setFragmentStatus.
     */
    private var mPushHelper: PushHelper? = PushHelper("index_push", 1)
    private var mPushAdapter: WebSocketContract.SimplePushAdapter =
        object : WebSocketContract.SimplePushAdapter() {
            override fun onQuoteListPush(list: List<Symbol?>?, requestCode: Int) {
                val hasChange = list != null && !list.isEmpty()
            }
        }

    /**
     * Connects to the big-order websocket path under the WS_NAME tag; messages reach the observer
     * registered in init.
     */
    private val wsPresenter: JSONObjectWebSocketManager =
        object : JSONObjectWebSocketManager(WS_NAME,
            APIConfig.getBigOrderServerWebSocketPath()) {
        }

    /**
     * The observer is registered before connect() is called, so the OPEN state and any pending
     * resend are handled by it.
     */
    init {
        mPushHelper?.onCreate()
        wsPresenter.addObserver(object : Observer {
            override fun update(o: Observable?, arg: Any) {
                // 连接成功回调
                if (arg === JSONObjectWebSocketManager.WSCState.OPEN) {
                    LogUtils.DEBUG.i(WS_NAME, ">>open()")
                    // A parked request is sent only if chanceList has been posted at least once.
                    // It is cleared after sending, so one reconnect replays it once.
                    if (wsResendReq != "" && chanceList.value != null) {
                        wsPresenter.sendRequest(wsResendReq)
                        LogUtils.DEBUG.e(WS_NAME, "重连之后，发送上一次请求=>>$wsResendReq")
                        wsResendReq = ""
                    }
                } else if (arg === JSONObjectWebSocketManager.WSCState.CLOSE) {
                    LogUtils.DEBUG.i(WS_NAME, ">>close()")
                } else if (arg is JSONObject) {
                    val res = arg
                    LogUtils.DEBUG.i(WS_NAME, ">>receive>>$res")
                    // opt* reads yield 0 or "" for missing keys, so a message without ReqType
                    // falls through every branch and is only logged.
                    val type = res.optInt("ReqType")
                    val reqId = res.optInt("ReqID")
                    val status = res.optInt("Status")
                    val msg = res.optString("Msg")
                    if (type == 1200) {
                        //获取行业、概念板块信息
                        if (status == 0) {
                            val data = res.optJSONArray("Data")
                            // A missing Data array returns from update without posting anything.
                            data ?: return
                            val count = data.length()
                            for (i in 0 until count) {
                                val item = data.optJSONObject(i)
                                val code = item.optString("Code")
                                val blockName = item.optString("BlockName")
                                // Every cached entry whose symbol code matches gets the block
                                // name; market is not compared. For example, two cached picks with
                                // code 600000 both receive the same BlockName.
                                for (b in investChanceCache) {
                                    val symbol = b.symbol
                                    if (symbol?.code == code) {
                                        b.industry = blockName
                                    }
                                }
                            }
                            // Posts the cache object itself, so the industry names written above
                            // are what observers read.
                            chanceList.postValue(investChanceCache)
                        }
                    }
                }
            }
        })
        wsPresenter.connect()
    }

    override fun onCleared() {
        wsPresenter.disconnectWithoutRetry()
    }

    private var mViewFlag = 0
    /**
     * A flag outside the three constants is stored but triggers no push-helper call.
     */
    fun setFragmentStatus(flag: Int) {
        mViewFlag = flag
        when (mViewFlag) {
            FLAG_ON_SHOWN -> {
                mPushHelper?.onFragmentShown()
            }
            FLAG_ON_HIDDEN -> mPushHelper?.onFragmentHidden()
            FLAG_ON_DESTROY -> mPushHelper?.onDestroy()
        }
    }

    /**
     * FLAG_ON_* values are the arguments expected by setFragmentStatus.
     */
    companion object {
        private const val WS_NAME = "hy_home"

        //沪深市场
        const val SH_NET_FLOW_MARKET = 0
        const val REQ_STOCKS_BLOCKS = 460
        const val REQ_STOCKS_INDUSTRY = 600
        const val FLAG_ON_SHOWN = 0
        const val FLAG_ON_HIDDEN = 1
        const val FLAG_ON_DESTROY = 2
    }

    /**
     * Two chained calls: resolve the user's ucId if unknown, then fetch the unread count for that
     * id.
     */
    fun getNewMsgNumber() {
        viewModelScope.launch {
            // If the user info has no customerInfo, userHxId stays 0 and the count request is sent
            // with "0".
            if (userHxId == 0) {
                try {
                    api.getUserInfo().let {
                        val customer = it.data.customerInfo
                        if (customer != null) {
                            userHxId = customer.ucId
                            AccountUtil.putUserInfo(BUtils.getApp(), customer)
                        }
                    }
                } catch (e: Exception) {
                    // A failed user-info call sets the badge to 0 and skips the count request
                    // entirely.
                    e.printStackTrace()
                    serviceBadgeNum.postValue(0)
                    return@launch
                }
            }
            try {
                hxApi.getHxNewMsgNum(userHxId.toString()).let {
                    serviceBadgeNum.postValue(it.data.total)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                serviceBadgeNum.postValue(0)
            }
        }
    }

    /**
     * Posts the unread total, or 0 if the call throws.
     */
    fun requestUnReadNum() {
        viewModelScope.launch {
            try {
                hxApi.getUnReadNum().let {
                    msgBadgeNum.postValue(it.data.totalCount)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                msgBadgeNum.postValue(0)
            }
        }
    }

    /**
     * Loads the type-1 banner list, then the H5 static address.
     */
    fun requestBannerList() {
        viewModelScope.launch {
            try {
                api.getBanner(1).let {
                    val l = ArrayList<BannerInfo>()
                    l.addAll(it.data)
                    bannerList.postValue(l)
                }
            } catch (t: Exception) {
                // On failure the previous banners are kept, or an empty list is posted on first
                // load. The return also skips the H5 address request.
                t.printStackTrace()
                bannerList.postValue(if (bannerList.value != null) bannerList.value else ArrayList())
                return@launch
            }

            // 请求H5地址
            api.getH5StaticAddress().let {
                if (it.isSuccess) ServerManager.setH5AddressImp(it.data)
            }
        }
    }

    fun requestDailyFeature() {
        viewModelScope.launch {
            try {
                infoApi.getDailyPicks().let {
                    val l = ArrayList<DailyPicks>()
                    // Only the first three items are kept, and each one's updatedTime is
                    // reformatted from the UTC-style pattern with a literal Z to "yyyy-MM-dd
                    // HH:mm:ss".
                    it.data?.forEachIndexed { index, item ->
                        if (index < 3){
                            item.updatedTime = DateTimeUtils.formatDate(
                                item.updatedTime,
                                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                "yyyy-MM-dd HH:mm:ss")
                            l.add(item)
                        }
                    }
                    dailyFeatureList.postValue(l)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                dailyFeatureList.postValue(if (dailyFeatureList.value != null) dailyFeatureList.value else ArrayList())
            }
        }
    }

    fun requestRecordReviewList(publishedGte: String) {
        viewModelScope.launch {
            try {
                infoApi.getRecordReviews(publishedGte).let {
                    val l = ArrayList<RecordReview>()
                    it.data?.forEachIndexed { index, item ->
                        if (index < 3){
                            // The symbol is the first element parsed from the item's stock JSON
                            // string. Malformed JSON or an empty array throws, which discards the
                            // whole batch in favour of the previous list.
                            item.symbol = (JsonUtil.jsonToBeanList(
                                JSONArray(item.stock),
                                SelectedStock::class.java
                            ))[0]
                            l.add(item)
                        }
                    }
                    reviewList.postValue(l)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                reviewList.postValue(if (reviewList.value != null) reviewList.value else ArrayList())
            }
        }
    }

    /**
     * The three parameters are passed unchanged to getFinancialWisdomInvestmentsPickDate.
     */
    fun requestFinancialWisdomInvestmentsList(
        period: String,
        pickDate: String,
        pickDate_gte: String,
    ) {
        viewModelScope.launch {
            try {
                infoApi.getFinancialWisdomInvestmentsPickDate(period, pickDate, pickDate_gte).let {
                    val l = ArrayList<FinancialWisdomInvestment>()
                    val requestList: ArrayList<SimpleStock> = ArrayList()
                    // An item left without a symbol, as when its stock array gives no first entry,
                    // is skipped, since its row shows the symbol.
                    it.data?.forEach { item ->
                        (JsonUtil.jsonToBeanList(
                            JSONArray(item.stock), SelectedStock::class.java
                        )).getOrNull(0)?.let { data ->
                            item.symbol = Symbol().apply {
                                market = data.market
                                code = data.code
                                name = data.name
                            }
                        }
                        item.symbol?.let { s ->
                            l.add(item)
                            requestList.add(SimpleStock(s.market, s.code))
                        }
                    }
                    // The cache is replaced before quotes arrive, so the quote callback always
                    // merges into the latest list.
                    financialWisdomInvestmentsListCache.clear()
                    financialWisdomInvestmentsListCache.addAll(l)
                    if (l.isNotEmpty()) {
                        // Only onUpdateDataList posts the list; if the quote request reports empty
                        // or an error, financialWisdomInvestmentsList is not posted for this
                        // response.
                        quotePresenter.requestSymbolQuotation(requestList, object : IUpdatable<Symbol> {
                            override fun onUpdateDataList(
                                dataList: MutableList<Symbol>?,
                                errorCode: Int,
                                errorMsg: String?,
                            ) {
                                if (dataList != null) {
                                    for (symbol in dataList) {
                                        for (b in financialWisdomInvestmentsListCache) {
                                            if (symbol.isSameAs(b.symbol)) {
                                                // copy writes the quoted fields into the cached
                                                // Symbol in place, so matching entries update
                                                // without rebuilding the list.
                                                b.symbol?.copy(symbol)
                                            }
                                        }
                                    }
                                }
                                financialWisdomInvestmentsList.postValue(financialWisdomInvestmentsListCache)
                            }

                            override fun onUpdateEmptyList(errorMsg: String?) {}
                            override fun onUpdateError(errorCode: Int, errorMsg: String?) {}
                        })
                        // The same stock list is sent for industry lookup over the websocket.
                        requestStockIndustry(requestList)
                    }else{
                        // With no usable items, the now-empty cache is posted right away.
                        financialWisdomInvestmentsList.postValue(financialWisdomInvestmentsListCache)
                    }

                }
            } catch (t: Exception) {
                t.printStackTrace()
                financialWisdomInvestmentsList.postValue(if (financialWisdomInvestmentsList.value != null) financialWisdomInvestmentsList.value else ArrayList())
            }
        }
    }

    /**
     * Merges early picks and trading picks, keeps the three newest, then fills in their quotes and
     * industry names.
     */
    fun requestInvestChanceList() {
        viewModelScope.launch {
            //早盘精选
            //盘中交易
            val early = ArrayList<SelectionBean>()
            try {
                infoApi.getEarlyPicks().let {
                    it.data?.forEach { item ->
                        val stock: SelectedStock? = JsonUtil.jsonToBeanList(
                            JSONArray(item.stock), SelectedStock::class.java
                        )[0]
                        if (stock != null) {
                            item.symbol = Symbol().apply {
                                market = stock.market
                                code = stock.code
                                name = stock.name
                            }
                        }
                        early.add(item)
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                // Early-pick failure clears the UI with an empty list and skips the trading call.
                chanceList.postValue(ArrayList())
                return@launch
            }

            val trade = ArrayList<SelectionBean>()
            try {
                infoApi.getTradingPicks().let {
                    it.data?.forEach { item ->
                        val stock: SelectedStock? = JsonUtil.jsonToBeanList(
                            JSONArray(item.stock), SelectedStock::class.java
                        )[0]
                        if (stock != null) {
                            item.symbol = Symbol().apply {
                                market = stock.market
                                code = stock.code
                                name = stock.name
                            }
                        }
                        trade.add(item)
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                // Trading-pick failure re-posts the existing cache unchanged.
                chanceList.postValue(investChanceCache)
                return@launch
            }

            val l = ArrayList<SelectionBean>()
            l.addAll(early)
            l.addAll(trade)
            // updatedTime values are compared as strings in descending order, which gives newest
            // first when all values share one fixed-width format. Every item needs a non-null
            // updatedTime here.
            l.sortWith { o1: SelectionBean, o2: SelectionBean? ->
                o2!!.updatedTime!!.compareTo(o1.updatedTime!!)
            }
            val requestList = ArrayList<SelectionBean>()
            val requestSymbolList = ArrayList<SimpleStock>()
            // Only the top three go forward; an item without a symbol is still shown but gets no
            // quote or industry request.
            l.forEachIndexed { index, item ->
                if (index < 3){
                    requestList.add(item)
                    if (item.symbol != null) {
                        requestSymbolList.add(SimpleStock(item.symbol!!.market, item.symbol!!.code))
                    }
                }
            }
            var hasChange = false

            // 判断数据是否发生改变
            if (investChanceCache.size == requestList.size) {
                for (i in investChanceCache.indices) {
                    if (investChanceCache[i].id != requestList[i].id) {
                        hasChange = true
                    }
                }
            } else {
                hasChange = true
            }
            if (hasChange) {
                investChanceCache.clear()
                investChanceCache.addAll(requestList)
                chanceList.postValue(requestList)
            }
            // Quotes and industry names are requested whether or not the list changed, so prices
            // refresh on every call.
            if (requestSymbolList.isNotEmpty()) {
                quotePresenter.requestSymbolQuotation(
                    requestSymbolList,
                    object : IUpdatable<Symbol> {
                        // Quotes are merged into investChanceCache, not requestList; when the list
                        // was unchanged, the cache still holds matching symbols.
                        override fun onUpdateDataList(
                            dataList: MutableList<Symbol>?,
                            errorCode: Int,
                            errorMsg: String?,
                        ) {
                            if (dataList != null) {
                                for (symbol in dataList) {
                                    for (b in investChanceCache) {
                                        if (symbol.isSameAs(b.symbol)) {
                                            b.symbol?.copy(symbol)
                                        }
                                    }
                                }
                            }
                            chanceList.postValue(investChanceCache)
                        }

                        override fun onUpdateEmptyList(errorMsg: String?) {}
                        override fun onUpdateError(errorCode: Int, errorMsg: String?) {}
                    })
                requestStockIndustry(requestSymbolList)
            }
        }
    }

    /**
     * Builds the request with REQ_STOCKS_INDUSTRY for the given stocks. When the socket is down, a
     * newer request overwrites any parked one, and only the last is replayed after reconnect.
     */
    private fun requestStockIndustry(stockList: List<SimpleStock>?) {
        val industryListReq = RequestUtils.getStockListFunds(
            stockList, REQ_STOCKS_INDUSTRY)
        if (wsPresenter.isConnected) {
            LogUtils.DEBUG.e(WS_NAME, "send=>>$industryListReq")
            wsPresenter.sendRequest(industryListReq)
        } else {
            wsResendReq = industryListReq
            wsPresenter.reconnect()
            LogUtils.DEBUG.e(WS_NAME, "插件连接失败，重连")
        }
    }

    /**
     * Only code 0 updates liveList. An empty list is posted as a fresh ArrayList, and anything
     * else, including null data, is posted as received.
     */
    fun requestLiveList() {
        viewModelScope.launch {
            try {
                api.getLiveList().let {

                    if (it.code == 0) {
                        if (it.data != null && it.data.isEmpty()) {
                            liveList.postValue(ArrayList())
                        } else {
                            liveList.postValue(it.data)
                        }
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                liveList.postValue(if (liveList.value != null) liveList.value else ArrayList())
            }
        }
    }

    /**
     * A failure and a null-data success both post an empty NewsBean tagged with pageNum.
     */
    fun requestGetNews(pageNum: Int) {
        viewModelScope.launch {
            try {
                hxApi.getNews(pageNum, 0, 20, 1, 1).let {
                    // Every answer carries the page asked for; a failed one comes without a list.
                    if (it.code == 0) {
                        if (it.data == null) {
                            newsData.postValue(NewsBean().also { n -> n.pageNum = pageNum })
                        } else {
                            newsData.postValue(it.data.also { n -> n.pageNum = pageNum })
                        }
                    } else {
                        newsData.postValue(NewsBean().also { n -> n.pageNum = pageNum })
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                newsData.postValue(NewsBean().also { n -> n.pageNum = pageNum })
            }
        }
    }

    /**
     * pageNum is passed as the pageSize argument, and teacherId and ucId are sent as 0.
     */
    fun requestHomeVideo(pageNum: Int) {
        viewModelScope.launch {
            try {
                hxApi.getVideoPageList(1, teacherId = 0, ucId = 0, pageSize = pageNum).let {
                    if (it.code == 0) {
                        if (it.data.list?.isEmpty() == true) {
                            videoList.postValue(ArrayList())
                        } else {
                            videoList.postValue(it.data.list)
                        }
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                videoList.postValue(if (videoList.value != null) videoList.value else ArrayList())
            }
        }
    }

    /**
     * On failure the current value is re-posted, which notifies observers again without changing
     * the data.
     */
    fun requestHomeFoceNews() {
        viewModelScope.launch {
            try {
                hxApi.getFocusNews(1).let {
                    if (it.code == 0) {
                        if (it.data == null) {
                            focusNewsAllContent.postValue(null)
                        } else {
                            focusNewsAllContent.postValue(it.data)
                        }
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                focusNewsAllContent.postValue(focusNewsAllContent.value)
            }
        }
    }

    /**
     * Uses CleanTimer's server time rather than the device clock, with the market mapped through
     * MarketUtils.get.
     */
    fun isTradeTime(market: Int = 0): Boolean {
        return PointSupplement.getInstance().isTradeTime(MarketUtils.get(market),
                CleanTimer.getInstance().serverTime)
    }

    /**
     * Wraps a JSON string as a request body with the application/json media type.
     */
    private fun toRequestBody(json: String): RequestBody {
        return json.toRequestBody("application/json".toMediaTypeOrNull())
    }
}

/*
 * Loads the home screen's data: two selection pools, daily reports and express news, each exposed
 * as LiveData for the UI to observe. Pool and report requests run as coroutines in viewModelScope,
 * reformat each item's timestamp and post Resource values. Each pool keeps a cache of its last
 * successful list. The cache is used to skip reposting an unchanged list and as a fallback on
 * network failure; after that, live quotes are requested and the list is reposted with prices
 * merged in. Express news goes through InfoModel callbacks, which look up the category id once and
 * reuse it. A strategy presenter created in init keeps dayTime in step with the market's trading
 * day, and onCleared disconnects it.
 */
package com.cyvivio.app.main.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvivio.app.main.info.bean.DailyReport
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTitlesBean
import com.cyvivio.app.main.info.bean.SelectedStock
import com.cyvivio.app.main.info.bean.SelectionBean
import com.cyvivio.app.main.info.model.InfoModel
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.common.BUtils
import com.cyvivio.common.remote.InfoApi
import com.cyvivio.common.remote.UserAuthApi
import com.cyvivio.common.remote.UserAuthService
import com.cyvivio.util.Resource
import com.cyvivio.util.Status
import com.cyvivio.util.ServerManager
import com.cyvivio.util.getCurrentDate
import com.cyvivio.util.getIntervalDate
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.util.Date

class HomeViewModel : ViewModel() {
    companion object {
        /**
         * The two Long keys are compared against the type value the strategy presenter hands to
         * its listener, to pick which LiveData receives the result.
         */
        const val DRAGON_TIGER_LIST = 8589959176L
        const val HIGH_VALUE_LIST = 536870912L
        /**
         * Posted as the Resource code in place of the page number when a page after the first has
         * nothing to show.
         */
        const val NO_MORE_EXPRESS = 99
    }

    /**
     * Stays -1 until the category lookup finds a match; once set, later calls go straight to the
     * news request.
     */
    private var expressId: Int = -1
    /**
     * Empty while page 1 has items dated today; otherwise it holds the fallback date. While it is
     * non-empty, pages after the first keep every item regardless of date.
     */
    private var expressDate: String = ""
    private var mReqType: Long = DRAGON_TIGER_LIST

    /**
     * Starts as the zero time for the current date plus 8 × 3,600,000 = 28,800,000 ms, and is
     * replaced when market info reports a different trading day.
     */
    private var dayTime: Long = DateTimeUtils.getZeroTime(Date()) + 8 * 3600000//当前交易日时间

    internal val infoApi = InfoApi.create()
    private val userApi = UserAuthService(UserAuthApi.getInstance())
    internal val quotePresenter = QuotationPresenter()

    val reportList = MutableLiveData<List<DailyReport>>()

    val dragonTigerList = MutableLiveData<Resource<List<SelectionBean>>>()
    val highValueList = MutableLiveData<Resource<List<SelectionBean>>>()
    val newsExpressList = MutableLiveData<Resource<List<InfoTabItemBean>>>()
    val msgBadgeNum = MutableLiveData(0)

    /**
     * Each cache holds the last list posted as success from the network. ArrayList.addAll copies
     * references, so the cache shares its SelectionBean objects with that posted list.
     */
    internal val dragonTigerCache: MutableList<SelectionBean> = ArrayList()
    internal val highValueCache: MutableList<SelectionBean> = ArrayList()

    private val infoModel = InfoModel()

    private var presenter: SjStrategyPresenter? = null

    init {
        // Only the empty and error callbacks post here, each with an empty list into the LiveData
        // chosen by type. Types matching neither constant are ignored.
        presenter = SjStrategyPresenter(object : ISjStrategyListener {
            override fun onUpdateDataList(list: MutableList<SjStrategyData>, hasQuote: Boolean, type: Long, time: Long, code: Int, msg: String?) {
                if (type == DRAGON_TIGER_LIST) {
                    val selectionList = ArrayList<SjStrategyData>()
                    list.forEachIndexed { index, bean ->
                        if (index < 3) {
                            selectionList.add(bean)
                        }
                    }
                } else if (type == HIGH_VALUE_LIST) {
                    val selectionList = ArrayList<SjStrategyData>()
                    list.forEachIndexed { index, bean ->
                        if (index < 3) {
                            selectionList.add(bean)
                        }
                    }
                }
            }

            override fun onUpdateEmptyList(type: Long, time: Long, msg: String?) {
                if (type == DRAGON_TIGER_LIST) {
                    dragonTigerList.postValue(Resource.success(0, ArrayList(), ""))
                }else if (type == HIGH_VALUE_LIST) {
                    highValueList.postValue(Resource.success(0, ArrayList(), ""))
                }
            }

            override fun onUpdateError(type: Long, time: Long, code: Int, msg: String?) {
                if (type == DRAGON_TIGER_LIST) {
                    dragonTigerList.postValue(Resource(Status.ERROR, code, ArrayList(), msg ?: ""))
                }else if (type == HIGH_VALUE_LIST) {
                    highValueList.postValue(Resource(Status.ERROR, code, ArrayList(), msg ?: ""))
                }
            }

            override fun setTitleList(list: MutableList<BSTitle>?, needUpdateList: Boolean) {}
        })
        presenter?.apply {
            // The trading day string is parsed with pattern "yyyy-M-d H:m:s" and shifted by
            // timeZone hours. For example, timeZone 8 adds 8 × 3,600,000 = 28,800,000 ms. An empty
            // trading day leaves dayTime untouched.
            getMarketInfo(BUtils.getApp(), 1) { marketInfo ->
                val td = marketInfo.currentTradeDay
                if ("" != td) {
                    val tdTime = DateTimeUtils.getUnixTime(td, "yyyy-M-d H:m:s") + marketInfo.timeZone * 3600000
                    LogUtils.DEBUG.d("HomeViewModel", "dayTime=$dayTime, newDayTime=$tdTime, td=$td")
                    //时间有未变化的先不更新数据了
                    if (tdTime != dayTime) {
                        dayTime = tdTime
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // Releases the presenter's connection when the ViewModel is destroyed.
        presenter?.disconnect()
    }

    fun requestDragonTigerList() {
        // Loading is posted before the coroutine starts, so observers see it at once. Its list is
        // empty.
        dragonTigerList.postValue(Resource.loading(ArrayList()))
        val selectionList = ArrayList<SelectionBean>()
        viewModelScope.launch {
            val netRes = try {
                infoApi.getDragonTigerPools()
            } catch (e: Exception) {
                // On a network failure, the last successfully loaded list is reposted as
                // success. This ends the loading state without clearing the screen.
                val listCached = ArrayList(dragonTigerCache)
                dragonTigerList.postValue(Resource.success(0, listCached, ""))
                return@launch
            }
            val simpleStockList = ArrayList<SimpleStock>()
            netRes.data?.apply {
                forEach {
                    // The stock field is parsed as a JSON array and only its first element is
                    // used. If the array is empty, the item keeps no symbol, adds no quote request
                    // and is still listed.
                    val selectedStock = JsonUtil.jsonToBeanList(JSONArray(it.stock), SelectedStock::class.java).getOrNull(0)
                    selectedStock?.also { ss ->
                        val symbol = Symbol()
                        symbol.market = ss.market
                        symbol.code = ss.code
                        symbol.name = ss.name
                        it.symbol = symbol
                        simpleStockList.add(SimpleStock(ss.market, ss.code))
                    }

                    // Rewrites the time from the T/Z pattern to a space-separated one; for
                    // example, a time part of 09:30:15.000 comes out as 09:30:15.
                    val time = DateTimeUtils.formatDate(it.updatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
                    it.updatedTime = time
                    selectionList.add(it)
                }
            }

            //列表未变化不再更新
            var differ = false
            // The lists count as unchanged only if sizes and ids match position by position. For
            // example, cached ids [1,2,3] against new [1,2,4] differ at index 2, and [1,2] against
            // [1,2,3] differ by size.
            if (dragonTigerCache.size == selectionList.size) {
                dragonTigerCache.forEachIndexed { i, v ->
                    if (v.id != selectionList[i].id) {
                        differ = true
                    }
                }
            } else {
                differ = true
            }
            // When the ids match, nothing is posted here, and the loading value stays until the
            // quote callback below reposts the list.
            if (differ) {
                dragonTigerCache.clear()
                dragonTigerCache.addAll(selectionList)
                dragonTigerList.postValue(Resource.success(0, selectionList))
            }

            // Quotes are requested only when at least one item yielded a market and code.
            if (simpleStockList.isNotEmpty()) {
                quotePresenter.requestSymbolQuotation(simpleStockList, object : IUpdatable<Symbol> {
                    override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                        list?.apply {
                            forEach { symbol ->
                                selectionList.forEach {
                                    // Matching is by Symbol.isSameAs. Pushed fields and lastClose
                                    // are copied into the item's own symbol, so the cached beans
                                    // see the same values.
                                    if (it.symbol?.isSameAs(symbol) == true) {
                                        it.symbol?.copyPush(symbol)
                                        it.symbol?.lastClose = symbol.lastClose
                                    }
                                }
                            }
                        }
                        // The whole list is reposted on every quote update. Empty and error quote
                        // results leave the last posted value in place.
                        dragonTigerList.postValue(Resource.success(0, selectionList))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                    }
                })
            }
        }
    }

    /**
     * Follows the same path as requestDragonTigerList: post loading, fetch, parse the first stock,
     * reformat the time, compare ids with highValueCache, then merge quotes.
     */
    fun requestHighValueList(time: Long = dayTime) {
        val selectionList = ArrayList<SelectionBean>()
        highValueList.postValue(Resource.loading(ArrayList()))
        viewModelScope.launch {
            val netRes = try {
                infoApi.getHighValuePools()
            } catch (e: Exception) {
                // On failure the last loaded list is reposted as success, so the loading state clears.
                val listCached = ArrayList(highValueCache)
                highValueList.postValue(Resource.success(0, listCached, ""))
                return@launch
            }
            val simpleStockList = ArrayList<SimpleStock>()
            netRes.data?.apply {
                forEach {
                    val selectedStock = JsonUtil.jsonToBeanList(JSONArray(it.stock), SelectedStock::class.java).getOrNull(0)
                    selectedStock?.also { ss ->
                        val symbol = Symbol()
                        symbol.market = ss.market
                        symbol.code = ss.code
                        symbol.name = ss.name
                        it.symbol = symbol
                        simpleStockList.add(SimpleStock(ss.market, ss.code))
                    }

                    val time = DateTimeUtils.formatDate(it.updatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
                    it.updatedTime = time
                    selectionList.add(it)
                }
            }

            //列表未变化不再更新
            var differ = false
            if (highValueCache.size == selectionList.size) {
                highValueCache.forEachIndexed { i, v ->
                    if (v.id != selectionList[i].id) {
                        differ = true
                    }
                }
            } else {
                differ = true
            }
            if (differ) {
                highValueCache.clear()
                highValueCache.addAll(selectionList)
                highValueList.postValue(Resource.success(0, selectionList))
            }

            if (simpleStockList.isNotEmpty()) {
                quotePresenter.requestSymbolQuotation(simpleStockList, object : IUpdatable<Symbol> {
                    override fun onUpdateDataList(list: MutableList<Symbol>?, code: Int, msg: String?) {
                        list?.apply {
                            forEach { symbol ->
                                selectionList.forEach {
                                    if (it.symbol?.isSameAs(symbol) == true) {
                                        it.symbol?.copyPush(symbol)
                                        it.symbol?.lastClose = symbol.lastClose
                                    }
                                }
                            }
                        }
                        highValueList.postValue(Resource.success(0, selectionList))
                    }

                    override fun onUpdateEmptyList(msg: String?) {
                    }

                    override fun onUpdateError(code: Int, msg: String?) {
                    }
                })
            }
        }
    }

    /**
     * 日报
     */
    fun requestReportList() {
        // Unlike the pools, no loading state is posted; the list goes out as a plain List, not a
        // Resource.
        viewModelScope.launch {
            val netRes = try {
                infoApi.getDailyReports()
            } catch (e: Exception) {
                // On failure, the current value is reposted, or an empty list if none was ever
                // set, so observers still get a callback.
                reportList.postValue(reportList.value ?: ArrayList())
                return@launch
            }

            val list = ArrayList<DailyReport>()
            // A null data field yields an empty list, and that empty list is still posted.
            netRes.data?.onEach {
                val time = DateTimeUtils.formatDate(it.updatedTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss")
                it.updatedTime = time
                list.add(it)
            }
            reportList.postValue(list)

            // The H5 address request runs only after the report fetch succeeded and its list was
            // posted; the address is stored only when the response reports success.
            val h5Res = userApi.getH5StaticAddress()
            if (h5Res.isSuccess()) {
                ServerManager.setH5AddressImp(h5Res.data)
            }
        }
    }

    /**
     * Each callback posts the result tagged with the requested page. Page 1 falls back to
     * yesterday's items when none are dated today, and later pages follow whatever expressDate
     * page 1 chose.
     */
    fun requestExpressNews(page: Int = 1) {
        val callback = object : IUpdatable<InfoTabItemBean> {
            override fun onUpdateDataList(list: MutableList<InfoTabItemBean>?, code: Int, msg: String?) {
                if (null != list && list.isNotEmpty()) {
                    val now = getCurrentDate()
                    val resultList = ArrayList<InfoTabItemBean>()
                    list.onEach {
                        // An item is kept if its date equals today. It is also kept when a
                        // fallback date is active and this is not page 1. For example, page 2
                        // after a fallback keeps every item, while page 2 with an empty
                        // expressDate keeps only today's.
                        if (DateTimeUtils.formatDate(it.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") == now || (expressDate != "" && page != 1)) {
                            // Kept items have their time cut to hours and minutes, so 09:30:15
                            // becomes 09:30.
                            val time = DateTimeUtils.formatDate(it.time, "yyyy-MM-dd HH:mm:ss", "HH:mm")
                            it.time = time
                            resultList.add(it)
                        }
                    }
                    if (resultList.isNotEmpty()) {
                        newsExpressList.postValue(Resource.success(page, resultList))
                        // A successful page 1 clears any earlier fallback, so later pages filter
                        // by today again.
                        if (page == 1) {
                            expressDate = ""
                        }
                    } else if (page == 1) {
                        // No item on page 1 is dated today, so the same list is filtered by the
                        // date from getIntervalDate(-1). This date sticks for the following pages.
                        // The result is posted even if it is empty.
                        expressDate = getIntervalDate(-1)
                        list.onEach {
                            if (DateTimeUtils.formatDate(it.time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") == expressDate) {
                                val time = DateTimeUtils.formatDate(it.time, "yyyy-MM-dd HH:mm:ss", "HH:mm")
                                it.time = time
                                resultList.add(it)
                            }
                        }
                        newsExpressList.postValue(Resource.success(page, resultList))
                    } else {
                        // A later page with no kept items posts code 99 instead of its page
                        // number. For example, page 3 with only older items and an empty
                        // expressDate posts an empty list under 99.
                        newsExpressList.postValue(Resource.success(NO_MORE_EXPRESS, resultList))
                    }
                } else {
                    // A null or empty list, an empty result and an error all post success with an
                    // empty list for the page. No error status reaches the UI.
                    newsExpressList.postValue(Resource.success(page, ArrayList()))
                }
            }

            override fun onUpdateEmptyList(msg: String?) {
                newsExpressList.postValue(Resource.success(page, ArrayList()))
            }

            override fun onUpdateError(code: Int, msg: String?) {
                newsExpressList.postValue(Resource.success(page, ArrayList()))
            }
        }
        // The category id is looked up only while it is unknown. If no entry is named "快讯",
        // expressId stays -1 and nothing is posted for this call.
        if (expressId == -1) {
            infoModel.requestCategory(1, object : IUpdatable<InfoTitlesBean> {
                override fun onUpdateDataList(list: MutableList<InfoTitlesBean>?, code: Int, msg: String?) {
                    list?.forEach {
                        if (it.name == "快讯") {
                            expressId = it.id.toInt()
                        }
                    }

                    if (expressId != -1) {
                        // Requests 10 items per page.
                        infoModel.requestNewsListByCategoryWithContent(expressId, page, 10, 0, callback)
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {
                    newsExpressList.postValue(Resource.success(page, ArrayList()))
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    newsExpressList.postValue(Resource.success(page, ArrayList()))
                }
            })
        } else {
            infoModel.requestNewsListByCategoryWithContent(expressId, page, 10, 0, callback)
        }
    }
}

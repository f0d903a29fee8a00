/*
 * Loads lists of picked stocks for display and publishes them through stockSelectionList.
 * requestList posts a JSON query to InfoApi for either the trading-picks or the early-picks
 * collection. It turns the first stock of each returned pick into an SjStrategyData and posts that
 * list. It then asks QuotationPresenter for quotes, writes price and last close into the same
 * objects and posts the list again. The SjStrategyPresenter listener also posts into the same
 * LiveData, and init replaces dayTime with the market's current trade day when one is reported.
 */
package com.cyvivio.app.main.market.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvivio.app.main.info.bean.SelectedStock
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.quotation.QuotationPresenter
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.common.BUtils
import com.cyvivio.common.remote.InfoApi
import com.cyvivio.util.inDouble
import com.velvono.common.IUpdatable
import com.velvono.util.DateTimeUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

class HySelectionViewModel : ViewModel() {
    val stockSelectionList = MutableLiveData<List<SjStrategyData>>()
    /**
     * Starts as the value of DateTimeUtils.getZeroTime for now plus 28800 * 1000 ms, which is 8
     * hours. It is overwritten in init once market info arrives.
     */
    private var dayTime: Long = (DateTimeUtils.getZeroTime(Date()) + 28800 * 1000)

    private val infoApi: InfoApi = InfoApi.create()
    private val quotePresenter = QuotationPresenter()

    /**
     * The listener ignores titles and copies each data list into a fresh ArrayList before posting.
     * Empty and error results both post an empty list, so observers clear their display in either
     * case. postValue is used, so these callbacks may come from any thread.
     */
    private var presenter: SjStrategyPresenter? = SjStrategyPresenter(object : ISjStrategyListener {
        override fun setTitleList(titleList: List<BSTitle>, supportCandleKline: Boolean) {
        }

        override fun onUpdateDataList(
            dataList: List<SjStrategyData>, needUpdateList: Boolean,
            requestTradeDay: Long, updateTime: Long, total: Int, title: String
        ) {
            val list = arrayListOf<SjStrategyData>()
            dataList.forEach {
                list.add(it)
            }
            stockSelectionList.postValue(list)
        }

        override fun onUpdateEmptyList(requestTradeDay: Long, updateTime: Long, msg: String) {
            stockSelectionList.postValue(arrayListOf())
        }

        override fun onUpdateError(requestTradeDay: Long, updateTime: Long, code: Int, msg: String) {
            stockSelectionList.postValue(arrayListOf())
        }
    })

    init {
        presenter?.apply {
            // A trade day is taken only when currentTradeDay is not the empty string. It is parsed
            // with the lenient "yyyy-M-d H:m:s" pattern and shifted by timeZone hours in
            // milliseconds; for example, timeZone 8 adds 28,800,000. dayTime is assigned only when
            // the result differs.
            getMarketInfo(BUtils.getApp(), 1) { market ->
                val currentTradeDay = market.currentTradeDay
                if ("" != currentTradeDay) {
                    val newDayTime =
                        DateTimeUtils.getUnixTime(currentTradeDay, "yyyy-M-d H:m:s") + market.timeZone * 3600 * 1000
                    LogUtils.DEBUG.d("HySelectionViewModel", "dayTime=$dayTime, newDayTime=$newDayTime, td=$currentTradeDay")
                    if (newDayTime != dayTime) {
                        dayTime = newDayTime
                    }
                }
            }
        }
    }

    /**
     * Disconnects the presenter when the ViewModel is cleared.
     */
    override fun onCleared() {
        presenter?.disconnect()
    }

    /**
     * A type of TYPE_TRADING queries trading-picks; any other value, TYPE_EARLY included, queries
     * early-picks. With an empty dataStart no date bounds are sent and all picks come back sorted
     * by published_at, newest first. Otherwise selected_date must be greater than dataStart and
     * less than the next day, as computed by plusDay.
     */
    fun requestList(type: Int, dataStart: String = "") {
        viewModelScope.launch {
            val result = try {
                when (type) {
                    //交易精选
                    TYPE_TRADING -> {
                        val json = JSONObject()
                        json.put("collection", "trading-picks")
                        val rawQuery = JSONObject()
                        rawQuery.put("_sort", "published_at:DESC")
                        if (dataStart.isNotEmpty()) {
                            // plusDay returns its input when parsing fails, so the !! does not
                            // throw on that path. In that case both bounds carry the same string.
                            rawQuery.put("selected_date_lt", plusDay(1, dataStart)!!)
                            rawQuery.put("selected_date_gt", dataStart)
                        }
                        json.put("rawQuery", rawQuery)
                        infoApi.getTradingPicks(toRequestBody(json.toString()))
                    }
                    else -> {
                        val json = JSONObject()
                        json.put("collection", "early-picks")
                        val rawQuery = JSONObject()
                        rawQuery.put("_sort", "published_at:DESC")
                        if (dataStart.isNotEmpty()) {
                            rawQuery.put("selected_date_lt", plusDay(1, dataStart)!!)
                            rawQuery.put("selected_date_gt", dataStart)
                        }
                        json.put("rawQuery", rawQuery)
                        LogUtils.DEBUG.i("调用了早盘精选：" + json.toString())
                        infoApi.getEarlyPicks(toRequestBody(json.toString()))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On a network or parse failure the current value, or an empty list if there is
                // none, is posted again. Observers are notified, but the data they show does not
                // change.
                stockSelectionList.postValue(stockSelectionList.value ?: arrayListOf())
                return@launch
            }

            val list = arrayListOf<SjStrategyData>()
            val simpleStockList = arrayListOf<SimpleStock>()
            // Each pick's stock field is a JSON array string parsed into SelectedStock beans. A
            // null data list produces an empty result, and an empty list is still posted below.
            result.data?.forEach {
                it.stock?.let { jsonArray ->
                    val stockList = try {
                        JsonUtil.jsonToBeanList(
                            JSONArray(jsonArray),
                            SelectedStock::class.java
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (stockList.isNullOrEmpty()) return@forEach
                    // Only the first element of each parsed stock array is used; a pick whose
                    // array is empty or unparsable is skipped.
                    val sjStrategyData = SjStrategyData(
                        stockList[0].market, stockList[0].code,
                        it.selectedDate ?: "", it.selectedPrice?.inDouble() ?: 0.0,
                        stockList[0].name, 0.0, 0.0, 0, 0, 0.0
                        , it.selectedReason ?: ""
                    )
                    simpleStockList.add(SimpleStock(stockList[0].market, stockList[0].code))
                    list.add(sjStrategyData)
                }
            }
            // This first post carries price and lastClose of 0.0, because the quotes have not
            // arrived yet.
            stockSelectionList.postValue(list)

            // Quotes are requested only when at least one pick was parsed.
            if (simpleStockList.isNotEmpty()) {
                // fill in the latest price and last close from the quotes
                quotePresenter.requestSymbolQuotation(
                    simpleStockList, object : IUpdatable<Symbol> {
                        // Symbols are matched to entries by code alone, not by market, and every
                        // entry with that code is updated in place. The same list object is then
                        // posted again.
                        override fun onUpdateDataList(symbolList: List<Symbol>?, code: Int, msg: String?) {
                            symbolList?.forEach { symbol ->
                                list.forEach { data ->
                                    if (data.code == symbol.code) {
                                        data.price = symbol.price
                                        data.lastClose = symbol.getRealLastClose(BUtils.getApp())
                                    }
                                }
                            }
                            stockSelectionList.postValue(list)
                        }

                        // On an empty or failed quote response, the list is posted again
                        // unchanged, with the prices still at 0.0.
                        override fun onUpdateEmptyList(msg: String?) {
                            stockSelectionList.postValue(list)
                        }

                        override fun onUpdateError(code: Int, msg: String?) {
                            stockSelectionList.postValue(list)
                        }
                    }
                )
            }

        }
    }

    /**
     * Parses a "yyyy-MM-dd" string and adds num days through DAY_OF_YEAR, so the result carries
     * over into the next month or year when needed, for example from the last day of a month to
     * the 1st of the next. On a ParseException it returns newDate unchanged.
     */
    fun plusDay(num: Int, newDate: String): String? {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        return try {
            val date = format.parse(newDate)
            val rightNow = Calendar.getInstance()
            rightNow.time = date
            rightNow.add(Calendar.DAY_OF_YEAR, num)
            format.format(rightNow.time)
        } catch (e: ParseException) {
            e.printStackTrace()
            newDate
        }
    }

    /**
     * Wraps the JSON text in a body with an application/json media type for the InfoApi calls.
     */
    private fun toRequestBody(body: String): RequestBody {
        return body.toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * Only TYPE_TRADING is tested in requestList. TYPE_EARLY, like any other value, selects early
     * picks.
     */
    companion object {
        const val TYPE_EARLY = 20
        const val TYPE_TRADING = 21
    }
}

/*
 * Holds the data for the intelligent stock-selection screen: a presenter created at construction
 * loads the title list and the current trade day, and its callbacks publish titles, stock lists
 * and the formatted date through LiveData. dayTime starts as a local estimate and is replaced once
 * market info arrives, so a later requestSelectionStocks uses the trade day.
 */
package com.cyvivio.app.main.market.feature.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.presenter.ISjStrategyListener
import com.cyvivio.app.main.market.feature.presenter.SjStrategyPresenter
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.common.BUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils

import java.util.Date

class IntelligentSelectionViewModel : ViewModel() {

    val titleList = MutableLiveData<List<BSTitle>>()
    val selectionList = MutableLiveData<List<SjStrategyData>>()
    val dateText = MutableLiveData<String>()
    /**
     * The start value adds 8 hours (28,800,000 ms) to getZeroTime of the current date; market info
     * may overwrite it.
     */
    var dayTime = com.velvono.util.DateTimeUtils.getZeroTime(Date()) + 8 * 3600 * 1000
    private var presenter: SjStrategyPresenter? = null
    private var _date = ""
    var selectionType = 0L

    companion object {
        const val DATE_PATTERN = "MM/dd/yyyy"
    }

    init {
        // postValue lets these callbacks update LiveData from any thread; the empty and error
        // callbacks both publish an empty list, so observers cannot tell them apart.
        presenter = SjStrategyPresenter(object : ISjStrategyListener {
            override fun setTitleList(list: MutableList<BSTitle>?, needUpdateList: Boolean) {
                titleList.postValue(list)
            }

            override fun onUpdateDataList(data: MutableList<SjStrategyData>, isUpData: Boolean, type: Long, time: Long, resultType: Int, message: String?) {
                selectionList.postValue(data)
            }

            override fun onUpdateEmptyList(type: Long, time: Long, message: String?) {
                selectionList.postValue(ArrayList())
            }

            override fun onUpdateError(type: Long, time: Long, resultType: Int, message: String?) {
                selectionList.postValue(ArrayList())
            }
        })
        presenter?.requestTitleList(true)
        presenter?.getMarketInfo(BUtils.getApp(), 1) {
            val curTime = it.currentTradeDay
            if ("" != curTime) {
                // Trade day in milliseconds plus the market's time-zone hours, e.g. timeZone 8
                // adds 28,800,000 ms.
                val newDayTime = DateTimeUtils.getUnixTime(curTime, "yyyy-M-d H:m:s") + it.timeZone * 3600 * 1000
                LogUtils.DEBUG.d(SjStrategyPresenter.TAG, "dayTime=$dayTime, newDayTime=$newDayTime, td=$curTime")
                if (newDayTime != dayTime) {
                    dayTime = newDayTime
                }
                _date = DateTimeUtils.formatDate(curTime, "yyyy-M-d H:m:s", DATE_PATTERN)
                dateText.postValue(_date)
            }
        }
    }

    override fun onCleared() {
        presenter?.disconnect()
    }

    /**
     * 切换tab
     */
    fun changeTab(group: Int, tab: Int) {
    }

    /**
     * 请求选股结果
     */
    fun requestSelectionStocks(type: Long = selectionType, time: Long = dayTime) {
        // Default arguments are evaluated at each call, so a call without arguments uses the
        // latest selectionType and the dayTime from market info if it has arrived.
        presenter?.requestSjAiStrategyStockList(type, time)
    }
}

package com.cyvivio.app.main.market.presenter

import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.chart.helper.TrendHelper
import com.cyvivio.app.main.market.entity.UpEvenDown
import com.cyvivio.app.main.market.quotation.entity.Symbol

interface IUpdateMarketItem {

    /**
     * 股票指数刷新的接口回调
     */
    fun updateStockIndex(list: List<BaseStock>)

    /**
     * 更新数据异常
     *
     * @param type ： 错误的标识，用户区分具体的异常
     */
    fun onErrorReceived(type: Int)

    /**
     * 更新动图
     */
    fun onUpdateTrendData(helper: TrendHelper, code: Int, message: String?)

    fun onUpdateQuotation(symbol: Symbol, code: Int, message: String?)

    fun onUpdateDayUpEvenDown(data: UpEvenDown, type: Int)

    fun onUpdateAllDayUpEvenDown(list: List<UpEvenDown>, type: Int, code: Int, message: String?)

    fun requestUpEvenDown()
}

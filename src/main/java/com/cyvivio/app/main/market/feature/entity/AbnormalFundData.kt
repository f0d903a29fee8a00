/*
 * One stock's abnormal fund-flow row: its price, its rise, and the split of main-force and retail
 * inflow or outflow. Through KeyMark it is identified only by market and code.
 */
package com.cyvivio.app.main.market.feature.entity

import com.cyvivio.app.main.market.quotation.Stocks
import com.velvono.common.KeyMark

/**
 * code is the only parameter without a default, so every instance must be given one.
 */
data class AbnormalFundData(
    var id: Long = 0L,
    var code: String,
    var name: String? = null,
    var twname: String? = null,
    var market: Int = -1,
    var commoditycode: String? = null,//品种代码
    var now: Double = Double.NaN,//现价
    var riselow: Double = Double.NaN,//涨幅
    //--------------------异常资金之流向组成--------------------------------
    var buyvolume: Long = 0L,//主力流入/流出股数
    var sellvolume: Long = 0L,//散户流入/流出股数
    var buyrate: Double = Double.NaN,//主力流入/流出占比
    var sellrate: Double = Double.NaN,//散户流入/流出占比
    var moneyin: Double = Double.NaN//主力净流入/流出资金
) : KeyMark {
    override fun getKey(): String {
        // Flow figures are not part of the key, so two rows for the same market and code match. If
        // market is not supplied, it stays -1.
        return Stocks.getKey(market, code)
    }
}

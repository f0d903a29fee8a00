/*
 * One price and volume record for a stock, used by the list fields of AbHandicapData, with its
 * KeyMark identity built from trade values rather than from id, code or name.
 */
package com.cyvivio.app.main.market.feature.entity

import com.velvono.common.KeyMark

data class AbVolumePriceData(
        var id: String? = null,
        //股票代号
        var code:String? = null,
        //股票名称
        var name:String? = null,
        //市场
        var market:Int = -1,
        //标志
        var flag:Int = -1,
        //成交时间
        var time:Long = 0,
        //成交价
        var price:Double = Double.NaN,
        //成交量
        var volume:Double = Double.NaN,
        //当天
        var creat_time:Long = 0L,

        //买入笔数
        var buyNum:Long = 0L,
        //买出笔数
        var sellNum:Long = 0L,
        //买卖平衡笔数
        var buySellNum:Long = 0L,
        //无向笔数
        var otherNum:Long = 0L,
        var isSelected: Boolean = false): KeyMark {

    /**
     * Joins the values with "|". For example, price 10.5, time 1000 and counts 3, 2, 1, 0 give
     * "10.5|1000|3|2|1|0". A NaN price gives "NaN", and volume and isSelected are left out, so
     * toggling selection keeps the key.
     */
    override fun getKey(): String {
        //价格|时间|买入笔数|买出笔数|买卖平衡笔数|无向笔数
        return "$price|$time|$buyNum|$sellNum|$buySellNum|$otherNum"
    }

}

package com.cyvivio.app.main.market.feature.entity

/**
 * 某只股票，某个改变时间区间的排行数据
 */
data class BtSymbolRank(
    var market: Int = -1,
    var code: String = "",
    var buy_count: Int = 0,//买股数(万股)
    var sell_count: Int = 0,//卖股数
    var buy_high_count: Int = 0,//最高买股数=H
    var sell_high_count: Int = 0,//最高卖股数=D
    var buy_high_price: Float = 0f,//最高买价=B
    var sell_high_price: Float = 0f,//最高卖价=F
    var buy_weight_count: Int = 0,//加权买股数=G
    var sell_weight_count: Int = 0,//加权卖股数=E
    var buy_weight_price: Float = 0f,//加权买价=C
    var sell_weight_price: Float = 0f,//    加权卖价=A
    var isSelected: Boolean = false,
    var name:String = "",
)

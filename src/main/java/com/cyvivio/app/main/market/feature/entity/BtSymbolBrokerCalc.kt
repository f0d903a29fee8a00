package com.cyvivio.app.main.market.feature.entity

/**
 * Plain mutable holder; counts and prices default to zero, and changePct stays null until
 * computed.
 */
data class BtSymbolBrokerCalc(
    var all_sell_count: Int = 0,//全部卖家的总手数
    var all_buy_count: Int = 0,//全部买家的总手数
    var sell_count: Int = 0,//卖家总手数
    var buy_count: Int = 0,//买家总手数
    var sell_high: Float = 0f,//最高卖价
    var buy_high: Float = 0f,//最高买价
    var buy_sell_mean: Float = 0f,//卖价-买价
    //计算得出的字段数据
    var changePct:Float? = null,
)

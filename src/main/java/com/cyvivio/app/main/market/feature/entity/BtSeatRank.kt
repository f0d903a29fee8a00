/*
 * Per-seat record of buy and sell counts and prices, keyed by seatid, with an optional broker
 * name.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * brokerName is the only nullable field and defaults to null; isSelected is part of the data-class
 * equality.
 */
data class BtSeatRank (
    var seatid : Int = 0,
    var buy_count : Int = 0,
    var sell_count : Int = 0,
    var buy_high_count : Int = 0,
    var sell_high_count : Int = 0,
    var buy_high_price : Float = 0f,
    var sell_high_price : Float = 0f,
    var buy_weight_count : Int = 0,
    var sell_weight_count : Int = 0,
    var buy_weight_price : Float = 0f,
    var sell_weight_price : Float = 0f,
    var brokerName : String? = null,
    var isSelected: Boolean = false
)

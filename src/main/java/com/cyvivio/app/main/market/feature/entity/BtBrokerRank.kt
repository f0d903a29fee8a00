/*
 * Mutable per-broker record of buy and sell counts and prices, with a default for every field.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * The generated equals and hashCode include isSelected, so selecting an entry changes how it
 * compares.
 */
data class BtBrokerRank(
    var brokerid: Int = 0,
    var brokername: String = "",
    var buy_count: Int = 0,
    var sell_count: Int = 0,
    var buy_high_count: Int = 0,
    var sell_high_count: Int = 0,
    var buy_high_price: Float = 0.0f,
    var sell_high_price: Float = 0.0f,
    var buy_weight_count: Int = 0,
    var sell_weight_count: Int = 0,
    var buy_weight_price: Float = 0.0f,
    var sell_weight_price: Float = 0.0f,
    var isSelected: Boolean = false
)

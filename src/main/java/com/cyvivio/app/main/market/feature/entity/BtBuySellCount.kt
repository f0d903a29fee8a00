/*
 * Pairs buy and sell counts with a trade day; this is not a data class, so instances compare by
 * identity rather than value.
 */
package com.cyvivio.app.main.market.feature.entity

class BtBuySellCount(
    var buy_count: Int = 0,
    var sell_count: Int = 0,
    var trade_day: String = ""
)

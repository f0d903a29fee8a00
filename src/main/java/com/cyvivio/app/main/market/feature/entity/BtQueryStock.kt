/*
 * Identifies a stock by market, code and name; market defaults to -1.
 */
package com.cyvivio.app.main.market.feature.entity

data class BtQueryStock(
    var market : Int = -1,
    var code : String = "",
    var name : String = ""
)

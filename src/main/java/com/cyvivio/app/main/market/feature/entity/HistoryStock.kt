/*
 * Plain mutable data holder for one stock entry, keyed by id and strategyId.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * Ids default to -1 and nullable text fields default to empty strings, so all arguments are
 * optional.
 */
data class HistoryStock(
        var id: Int = -1,
        var strategyId: Int = -1,
        var market: String? = "",
        var code: String? = "",
        var stockName: String? = "",
        var createTime: String? = "",
        var removeCause: String? = ""

)

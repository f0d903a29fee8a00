package com.cyvivio.app.main.market.feature.entity

/**
 * @Description: 精选机会
 */
data class InvestmentOpportunity(
    var indexType: Int = 0,
    var indexName: String? = "",
    var name: String? = "",
    var chooseTime: String? = "",
    var choosePrice: Float = 0f,
    var chooseIncreaseRatio: Float = 0f,
    var marketId: Int = -1,
    var stockCode: String? = "",
    var stockName: String = "",
    var isNew: Boolean = false
)

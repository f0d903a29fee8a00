/*
 * Describes one stock picked by an AI strategy, with pick time, pick price, latest price and rise
 * ratio, plus isNew and isOptional flags. IStock exposes its market and code.
 */
package com.cyvivio.app.main.market.feature.entity

import com.velvono.common.IStock
import com.velvono.util.QuoteUtils

/**
 * marketId has no default, so every caller must supply it; the getKey result depends on it.
 */
data class AiStrategyStock(
    var indexType: Int = 0,
    var indexName: String = "",
    var stockName: String = "",
    var stockCode: String = "",
    var marketId: Int,
    var chooseTime: String = "",
    var chooseIncreaseRatio: Float = 0f,
    var choosePrice: Float = 0f,
    var newPrice: Float = 0f,
    var isNew: Boolean = true,
    var isOptional: Boolean = false
) : IStock {
    override fun getIStockMarket(): Int {
        return marketId
    }

    override fun getIStockCode(): String? {
        return stockCode
    }

    override fun getKey(): String {
        return QuoteUtils.getKey(marketId, stockCode);
    }

}

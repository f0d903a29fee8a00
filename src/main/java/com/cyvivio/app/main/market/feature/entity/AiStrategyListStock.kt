/*
 * Describes one row of an AI strategy stock list, with the pick-point price, latest price, today's
 * change and a selected flag. The IStock overrides pass marketId and stockCode through, so quote
 * code can address the row.
 */
package com.cyvivio.app.main.market.feature.entity

import com.velvono.common.IStock
import com.velvono.util.QuoteUtils

data class AiStrategyListStock(
    var indexType: Int = 0,
    var indexName: String = "",
    var stockName: String = "",
    var stockCode: String = "",
    var marketId: Int,
    var choosePrice: Float = 0f,      //买点价格
    var newPrice: Float = 0f,         //最新价格
    var changePct: Float = 0f,        //今日涨幅
    var chooseIncreaseRatio: Float = 0f,
    var chooseTime: String = "",
    var isSelected: Boolean = false,    //是否已选
) : IStock {
    override fun getIStockMarket(): Int {
        return marketId
    }

    override fun getIStockCode(): String? {
        return stockCode
    }

    /**
     * The key is built by QuoteUtils from marketId and stockCode, not from the list fields.
     */
    override fun getKey(): String {
        return QuoteUtils.getKey(marketId, stockCode);
    }

}

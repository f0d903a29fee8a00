/*
 * Carries the group, market and stock picked for an add, and exposes a key built only from the
 * market and stock.
 */
package com.cyvivio.app.main.optional.entity

import com.cyvivio.app.main.market.quotation.Stocks
import com.velvono.common.KeyMark
import com.velvono.util.NumberUtils

data class AddOptionalParam (
        var groupId: Int = 0,
        var marketCode: String = "",
        var stockCode: String = ""
): KeyMark {
        override fun getKey(): String {
                // marketCode is converted to an Int before the key is built, so the group id plays
                // no part in it.
                return Stocks.getKey(NumberUtils.toInt(marketCode), stockCode)
        }
}

/*
 * Plots the buy or sell count of each BtBuySellCount, chosen by isBuy, which also puts buy labels
 * above points and sell labels below.
 */
package com.cyvivio.app.main.market.feature.widget

import com.cyvivio.app.main.market.feature.entity.BtBuySellCount

class BtEntrustBuySellLine(
        bsLineColor: Int,
        private val isBuy: Boolean
) : AbsBerchillCurve<BtBuySellCount>(bsLineColor, isBuy) {

    override fun getValue(data: BtBuySellCount): Float {
        return if (isBuy) data.buy_count.toFloat() else data.sell_count.toFloat()
    }
}

/*
 * Price curve for the chart that plots each item's own numeric value, converting it from Number to
 * Float.
 */
package com.cyvivio.app.main.market.feature.widget

/**
 * 价格线
 *
 */
class BtPriceCurveLine(priceLineColor:Int) : AbsBerchillCurve<Any?>(priceLineColor, true) {

    override fun getValue(item: Any?): Float {
        val tempData = (item as Number).toFloat()
        return getValue(tempData)
    }

    fun getValue(data: Float): Float {
        return data
    }
}

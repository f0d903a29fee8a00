/*
 * Carries one stock row: its quote, the price and time it was chosen, its index pool, and trade
 * counts and rates. Prices and rates are kept as strings, with numeric defaults written as the
 * text "0".
 */
package com.cyvivio.app.main.market.feature.entity

class DataSpeakingStockBean(
    var stockCode: String? = "",
    var stockMarket: Int? = 0,
    var stockName: String? = "",
    var nowPrice: String? = "0",
    var choosePrice: String? = "0",
    var chooseTime: String? = "",
    var indexPoolId: Int? = 0,
    var indexPoolName: String? = "",
    var earnRateYear: String? = "0",
    var tradeTimes: Int? = 0,
    var succTimes: Int? = 0,
    var holdDays: Int? = 0,
    var shortYearRate: String? = "",
    var midYearRate: String? = "",
    var buyinYearRate: String? = "",
    var zzxzqYearRate: String? = ""
)

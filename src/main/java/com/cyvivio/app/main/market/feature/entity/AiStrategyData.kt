/*
 * Holds one AI strategy result: its numeric type and name, selectable type pairs, and matching
 * stocks.
 */
package com.cyvivio.app.main.market.feature.entity

import com.velvono.http.NameValuePair

data class AiStrategyData(
    var type: Int = 0,        //涨停0 ， 快速拉升1
    val typeName: String = "",
    var types: MutableList<NameValuePair>? = mutableListOf(),
    var stocks: MutableList<AiStrategyStock>? = mutableListOf()
)

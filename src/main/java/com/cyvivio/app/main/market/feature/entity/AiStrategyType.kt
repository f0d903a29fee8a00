package com.cyvivio.app.main.market.feature.entity

import com.velvono.http.NameValuePair

/**
 * One group of strategy indices (short-term, mid-term): its name and the (name, type id) pairs of
 * the indices in it. The list starts empty so the model can add to it.
 */
data class AiStrategyType(
    val name: String = "",
    var list: MutableList<NameValuePair>? = mutableListOf()
)

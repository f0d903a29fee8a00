package com.cyvivio.app.main.market.feature.entity

/**
 * @Description: 子类型
 */
data class LcSubType(
    var id: Int = 0,
    var name: String = ""
)

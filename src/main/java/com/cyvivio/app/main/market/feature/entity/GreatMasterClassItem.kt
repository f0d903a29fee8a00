package com.cyvivio.app.main.market.feature.entity

/**
 * 列表子view
 */
data class GreatMasterClassItem(
    var id: Int = 0,
    var title: String = "",
    var time: Long,
    var img: String = ""
)

package com.cyvivio.app.main.market.feature.entity

/**
 * tab view
 */
data class GreatMasterViewPoint(
    var id: Int = 0,
    var title: String = "",
    var time: Long,
    var img: String = ""
)

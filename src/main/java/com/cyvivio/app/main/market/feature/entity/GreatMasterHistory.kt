package com.cyvivio.app.main.market.feature.entity

/**
 * 大师班
 */
data class GreatMasterHistory(
    var parentId: Int,
    var parentName: String = "",
    var id: Int = 0,
    var title: String = "",
    var time: Long,
    var img: String = ""
)

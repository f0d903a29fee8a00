package com.cyvivio.app.main.market.feature.entity

/**
 * 大师班
 */
data class GreatMasterClass(
    var parentId: Int,
    var parentName: String = "",
    var tabId: Int,
    var tabName: String = "",
    var dataList: List<GreatMasterHistory>? = arrayListOf()
)

package com.cyvivio.app.main.market.feature.entity

/**
 * @Description: 类型及其子类型列表
 */
data class LcType(
    var id: Int = 0,
    var name: String = "",
    var status: Int = 0,
    var icon: String = "",
    var intro: String = "",
    var weight: Int = 0,
    var childTypeList: MutableList<LcSubType> = arrayListOf()
)

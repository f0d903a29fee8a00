package com.cyvivio.app.main.market.feature.entity

/**
 * @Description: 最近直播
 */
data class LcRecentlyLives(
    var id: Int = 0,
    var title: String? = "",
    var img: String = "",
    var intro: String = "",
    var onLive: Int = 0,
    var startTime: String = "",
    var type: Int = 1,
    var link: String = "",
    var right: Int = 0,
    var defaultData: Boolean = false
)

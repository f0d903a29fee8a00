package com.cyvivio.app.main.market.feature.entity

/**
 * 直播间信息
 */
data class LcTypeLives(
        var id: Int = 0,
        var title: String? = "",
        var img: String = "",
        var intro: String = "",
        var startTime: String = "",
        var showCount: Int = 0,
        var likeCount: Int = 0,
        var moduleType: Int = 0,
        var auth: Int = 0,
        var right: Int = 0,
        var liveUrl: String = ""
)

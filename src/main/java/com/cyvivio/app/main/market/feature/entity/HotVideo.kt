package com.cyvivio.app.main.market.feature.entity

/**
 * 热门视频Bean
 */
data class HotVideo (var id: Int = 0,
                var title: String = "",
                var img: String = "",
                var typeName: String,
                var liveUrl: String = "",
                var showCount: Long = 0)

package com.cyvivio.app.main.market.feature.entity

/**
 * One early-research report (message type 1100): title, cover picture url, pdf url and creation
 * time in epoch milliseconds. Defaults give a no-argument constructor for Gson.
 */
data class BarrichEarlyRef(
    var id: Int = 0,
    var title: String = "",
    var pic: String = "",
    var pdfUrl: String = "",
    var createTime: Long = 0L
)

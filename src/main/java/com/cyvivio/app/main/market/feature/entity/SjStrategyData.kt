package com.cyvivio.app.main.market.feature.entity

/**
 * @param hitTime 盘口时间
 * @param indexType 超涨榜/低吸榜所属策略，1：超涨1；2：超涨2；4：超涨3；8：低吸
 * @param hitTimeLong 后台返回的命中时间,单位秒，(非盘口时间)
 * @param isNewHit 是否是上个1分钟内的新触发的异动股
 */
data class SjStrategyData(
    var market: Int,
    var code: String,
    var hitTime: String,
    var hitPrice: Double = Double.NaN,
    var name: String = "--",
    var price: Double = Double.NaN,
    var lastClose: Double = Double.NaN,
    var indexType: Long = 0,
    var hitTimeLong: Long,
    var riseRate: Double = Double.NaN,
    var hitReason: String = "",
    var isNewHit: Boolean = false,
)

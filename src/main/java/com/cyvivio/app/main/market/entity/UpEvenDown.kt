package com.cyvivio.app.main.market.entity

/**
 * Per-market count of stocks by price move; every field defaults to zero except type, which starts
 * at -1. The Chinese comments give the band edges, e.g. exactly 5% counts in Rasie5To7 and exactly
 * 2% in Rasie0To2.
 */
data class UpEvenDown(
        var market: Int = 0,
        var code: String = "",
        var type: Int = -1,
        var Time: Long = 0,
        //涨停
        var RasieLimit: Int = 0,
        //跌停
        var FallLimit: Int = 0,
        //上涨
        var Raise: Int = 0,
        //平盘
        var NoChange: Int = 0,
        //下跌
        var Fall: Int = 0,
        //上涨>7%（不含7）
        var Rasie7ToLimit: Int = 0,
        //上涨5%-7%(含5不含7)
        var Rasie5To7: Int = 0,
        //上涨2%-5%(含2不含5)
        var Rasie2To5: Int = 0,
        //上涨0%-2%(不含0含2)
        var Rasie0To2: Int = 0,
        //下跌>7%（不含7）
        var Fall7ToLimit: Int = 0,
        //下跌5%-7%(含5不含7)
        var Fall5To7: Int = 0,
        //下跌2%-5%(含2不含5)
        var Fall2To5: Int = 0,
        //下跌0%-2%(不含0含2)
        var Fall0To2: Int = 0
)

/*
 * Holds one snapshot of market breadth as counts of stocks: how many hit the rise or fall limit,
 * how many rose, stayed flat or fell, and how rising and falling stocks split into percentage
 * bands. Each field maps to a capitalised JSON key through SerializedName, and every key keeps its
 * spelling as written.
 */
package com.cyvivio.app.main.market.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; a JSON object that
 * lacks a key leaves that field at its default (0, empty code, or type -1).
 */
data class UpEvenDown(
        var market: Int = 0,
        var code: String = "",
        var type: Int = -1,
        @SerializedName("Time") var time: Long = 0,
        //涨停
        @SerializedName("RasieLimit") var rasieLimit: Int = 0,
        //跌停
        @SerializedName("FallLimit") var fallLimit: Int = 0,
        //上涨
        @SerializedName("Raise") var raise: Int = 0,
        //平盘
        @SerializedName("NoChange") var noChange: Int = 0,
        //下跌
        @SerializedName("Fall") var fall: Int = 0,
        //上涨>7%（不含7）
        @SerializedName("Rasie7ToLimit") var rasie7ToLimit: Int = 0,
        //上涨5%-7%(含5不含7)
        @SerializedName("Rasie5To7") var rasie5To7: Int = 0,
        //上涨2%-5%(含2不含5)
        @SerializedName("Rasie2To5") var rasie2To5: Int = 0,
        //上涨0%-2%(不含0含2)
        @SerializedName("Rasie0To2") var rasie0To2: Int = 0,
        //下跌>7%（不含7）
        @SerializedName("Fall7ToLimit") var fall7ToLimit: Int = 0,
        //下跌5%-7%(含5不含7)
        @SerializedName("Fall5To7") var fall5To7: Int = 0,
        //下跌2%-5%(含2不含5)
        @SerializedName("Fall2To5") var fall2To5: Int = 0,
        //下跌0%-2%(不含0含2)
        @SerializedName("Fall0To2") var fall0To2: Int = 0
)

/*
 * Gson-mapped result that holds three lists of AbVolumePriceData under the JSON keys shown, plus
 * four stroke-count totals. Every field has an initial value, so a key missing from the JSON keeps
 * its default.
 */
package com.cyvivio.app.main.market.feature.entity

import com.google.gson.annotations.SerializedName

class AbHandicapData {


    @SerializedName("closePrice_line_K")
    var closePriceLineK :List<AbVolumePriceData>? = null

    @SerializedName("price_line_K")
    var priceLineK :List<AbVolumePriceData>? = null

    /**
     * 返回的volumelist
     */
    @SerializedName("volume_list")
    var volumeList :List<AbVolumePriceData>? = null

    /**
     * The totals start at 0L but are nullable, so an explicit JSON null leaves null here; read
     * them with a fallback.
     */
    @SerializedName("total_otherNum")
    var totalOtherNum: Long? = 0L

    @SerializedName("total_sellNum")
    var totalSellNum: Long? = 0L

    @SerializedName("total_buyNum")
    var totalBuyNum: Long? = 0L

    @SerializedName("total_buySellNum")
    var totalBuySellNum: Long? = 0L

    //查询的天数
    var days = -1

}

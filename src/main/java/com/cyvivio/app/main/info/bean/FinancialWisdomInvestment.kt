/*
 * Describes one stock pick parsed from JSON by Gson, with price, period, dates and timestamps all
 * kept as strings that default to empty.
 */
package com.cyvivio.app.main.info.bean

import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.google.gson.annotations.SerializedName

data class FinancialWisdomInvestment(

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("stock")
    val stock: String = "",

    @SerializedName("pickPrice")
    val pickPrice: String = "",

    @SerializedName("period")
    val period: String = "",

    @SerializedName("pickDate")
    val pickDate: String = "",

    @SerializedName("published_at")
    val publishedTime: String = "",

    @SerializedName("created_at")
    val createdTime: String = "",

    @SerializedName("updated_at")
    val updatedTime: String = "",

    var symbol: Symbol? = null,
)

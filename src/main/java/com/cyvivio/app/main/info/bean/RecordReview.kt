/*
 * Holds one reviewed stock recommendation read from JSON by Gson, keeping gain and dates as raw
 * strings.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent JSON keys leave 0 or empty strings; symbol stays null
 * until assigned.
 */
data class RecordReview(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("stock") val stock: String = "",
    @SerializedName("highest_gain") val  highestGain:String = "",
    @SerializedName("recommend_date") val recommendDate:String = "",
    @SerializedName("intro")val intro:String = "",
    @SerializedName("published_at")val publishedTime:String="",
    @SerializedName("created_at")val createdTime:String="",
    @SerializedName("updated_at")val updatedTime:String="",
    var symbol:SelectedStock? =null,

)

/*
 * Holds one daily report as Gson parses it, with each @SerializedName mapping a JSON key such as
 * published_at onto a camelCase property; content and banner each nest a VideoBanner.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values.
 */
data class DailyReport(

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("title")
    val title: String = "",

    @SerializedName("published_at")
    var publishedTime: String = "",

    @SerializedName("created_at")
    var createdTime: String = "",

    @SerializedName("updated_at")
    var updatedTime: String = "",

    @SerializedName("date")
    val date: String? = "",

    @SerializedName("content")
    val content: VideoBanner? = null,

    @SerializedName("source")
    val source: String = "",

    @SerializedName("weight")
    val weight: Int = 0,

    @SerializedName("banner")
    val banner: VideoBanner? = null
)

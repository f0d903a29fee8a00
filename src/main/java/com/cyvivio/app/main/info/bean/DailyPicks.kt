package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson bean for one entry of the content collections (daily picks, master strategies and
 * researches, focus news). content is the attached file, if any; url is the page to open.
 */
data class DailyPicks(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String? = "",
    @SerializedName("url") val url: String? = "",
    @SerializedName("source_name") val source_name: String? = "",
    @SerializedName("collectionName") val collectionName: String = "",
    @SerializedName("published_at") var publishedTime: String? = "",
    @SerializedName("created_at") var createdTime: String? = "",
    @SerializedName("updated_at") var updatedTime: String = "",
    @SerializedName("content") var content: VideoMedia? = null
)

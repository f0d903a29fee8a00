package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson bean for an uploaded media file of the content server: name, extension (".pdf", ".mp4")
 * and url relative to the content host.
 */
data class VideoMedia(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = "",
    @SerializedName("ext") val ext: String? = "",
    @SerializedName("mime") val mime: String? = "",
    @SerializedName("url") val url: String? = ""
)

/** The media field of the daily reports: the same file shape under the name DailyReport uses. */
typealias VideoBanner = VideoMedia

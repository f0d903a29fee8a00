/*
 * Describes one media file variant as Gson reads it: name, hash, extension, MIME type, pixel size,
 * byte size, path and url.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Only path is nullable; numbers default to zero and strings to empty.
 */
data class Format(

    @SerializedName("name")
    val name: String = "",

    @SerializedName("hash")
    val hash: String = "",

    @SerializedName("ext")
    val ext: String = "",

    @SerializedName("mime")
    val mime: String = "",

    @SerializedName("width")
    val width: Int = 0,

    @SerializedName("height")
    val height: Int = 0,

    @SerializedName("size")
    val size: Double = 0.0,

    @SerializedName("path")
    val path: String? = "",

    @SerializedName("url")
    val url: String = "",

    )

/*
 * Gson reads up to four sized image variants from matching JSON keys; any missing one stays null.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

data class ContentFormat(
    @SerializedName("thumbnail")
    val thumbnail: Format? = null,
    @SerializedName("large")
    val large: Format? = null,
    @SerializedName("medium")
    val medium: Format? = null,
    @SerializedName("small")
    val small: Format? = null,
)

/*
 * Gson model of one article file entry; absent JSON fields default to 0 or empty strings.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

data class ArticleContent(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("url")
    val url: String = "",
    @SerializedName("ext")
    val ext: String = "",
    @SerializedName("name")
    val name: String = ""
)

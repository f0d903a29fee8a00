package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * Wraps the JSON "data" array as a mutable ArticleIntegrate list.
 */
data class ArticleData(
        @SerializedName("data")
        var list: MutableList<ArticleIntegrate> = mutableListOf()
)

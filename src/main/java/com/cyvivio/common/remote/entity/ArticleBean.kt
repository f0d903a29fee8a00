/*
 * Gson model of one paged response of teacher articles.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON fields keep their defaults: zero counters and a null list.
 */
data class ArticleBean(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("pageSize")
    val pageSize: Int = 0,
    @SerializedName("pageIndex")
    val pageIndex: Int = 0,
    @SerializedName("totalPage")
    val totalPage: Int = 0,
    @SerializedName("list")
    val list: List<TeacherArticle>? = null
)

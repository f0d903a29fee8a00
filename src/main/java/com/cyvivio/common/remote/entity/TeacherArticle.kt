/*
 * Holds one article entry parsed by Gson, with a title, image, introduction, creation time and two
 * links (url and contentUrl), every string empty by default.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

data class TeacherArticle(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("title")
        val title: String = "",
        @SerializedName("img")
        val img: String = "",
        @SerializedName("introduction")
        val introduction: String = "",
        @SerializedName("createTime")
        val createTime: String = "",
        @SerializedName("url")
        val url: String = "",
        @SerializedName("contentUrl")
        val contentUrl: String =""
)

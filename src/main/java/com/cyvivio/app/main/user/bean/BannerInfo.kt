/*
 * Banner entry read with Gson: JSON keys title, pic and link fill descr, imgWhite and link; other
 * fields keep their own names.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

data class BannerInfo(
        @SerializedName("title")
        var descr: String = "",
        var orgCode: String = "",
        var imgBlack: String = "",
        @SerializedName("pic")
        var imgWhite: String = "",
        var sortOrder: Int = 0,
        @SerializedName("link")
        var link: String = ""
)

/*
 * Holds seven string values that Gson reads from JSON, one per key, each defaulting to an empty
 * string when built in Kotlin without arguments.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

data class TdUrlBean(
        @SerializedName("serviceIp")
        val vipConsultation:String = "",
        @SerializedName("dailyReports")
        val dailyReports:String = "",
        @SerializedName("infoContent")
        val infoContent:String = "",
        @SerializedName("kline")
        val kline:String = "",
        @SerializedName("limitBoard")
        val limitBoard:String = "",
        @SerializedName("privateSecrets")
        val privateSecrets:String = "",
        @SerializedName("video")
        val video:String = ""
)

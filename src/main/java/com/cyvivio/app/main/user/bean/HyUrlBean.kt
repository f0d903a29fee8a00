/*
 * Carries a flat set of nineteen string values that Gson fills from the matching JSON keys, one
 * per named entry such as serviceIp or liveRoom; the class has no methods, so callers read the
 * values directly.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to an empty string, so Kotlin also emits a no-argument constructor;
 * Gson uses it, leaving any key missing from the JSON as empty text rather than null.
 */
data class HyUrlBean(

    @SerializedName("serviceIp")
    val serviceIp: String = "",
    @SerializedName("customerServiceMessage")
    val customerServiceMessage: String = "",
    @SerializedName("dailyPicks")
    val dailyPicks: String = "",
    @SerializedName("financeAnalysis")
    val financeAnalysis: String = "",
    @SerializedName("forwardEvents")
    val forwardEvents: String = "",
    @SerializedName("history")
    val history: String = "",
    @SerializedName("infoContent")
    val infoContent: String = "",
    @SerializedName("investment")
    val investment: String = "",
    @SerializedName("latentDiaries")
    val latentDiaries: String = "",
    @SerializedName("liveRoom")
    val liveRoom: String = "",
    @SerializedName("mailbox")
    val mailbox: String = "",
    @SerializedName("messageCentre")
    val messageCentre: String = "",
    @SerializedName("newsDetails")
    val newsDetails: String = "",
    @SerializedName("office")
    val office: String = "",
    @SerializedName("realTime")
    val realTime: String = "",
    @SerializedName("redisc")
    val redisc: String = "",
    @SerializedName("reviewDetails")
    val reviewDetails: String = "",
    @SerializedName("stockInspec")
    val stockInspec: String = "",
    @SerializedName("vipConsultation")
    val vipConsultation: String = ""

)

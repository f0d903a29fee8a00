package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * 直播讲师
 */
data class LiveTeacher(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("ucId")
        val ucId: Int = 0,
        @SerializedName("teacherId")
        val teacherId: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("header")
        val header: String? = "",
        @SerializedName("introduction")
        val introduction: String? = "",
        @SerializedName("videoLink")
        val videoLink: String = "",
        @SerializedName("ruleNumber")
        val ruleNumber: String = "",
        @SerializedName("bigCoffee")
        val bigCoffee: Boolean = false,
        @SerializedName("liveId")
        val liveId: Int = 0,
        @SerializedName("liveRoomId")
        val liveRoomId: Int = 0,
        @SerializedName("theme")
        val theme: String = "",
        @SerializedName("remark")
        val remark: String = "",
        @SerializedName("beginDate")
        val beginDate: String = "",
        @SerializedName("endDate")
        val endDate: String = "",
        @SerializedName("status")
        val status: Int = 0,
        @SerializedName("imSoloRoomId")
        val imSoloRoomId: String = "",
        @SerializedName("imGroupChatRoomId")
        val imGroupChatRoomId: String = "",
        @SerializedName("personalTag")
        val personalTag: String,
        @SerializedName("investStyleTag")
        val investStyleTag: String,
        @SerializedName("soloRoomName")
        var soloRoomName: String,
        @SerializedName("productTabShow")
        var productTabShow: Boolean,
        @SerializedName("title")
        var title: String,
        @SerializedName("createTime")
        var createTime: String,
        @SerializedName("titleType")
        var titleType: Int,
        @SerializedName("columnName")
        var columnName: String
)

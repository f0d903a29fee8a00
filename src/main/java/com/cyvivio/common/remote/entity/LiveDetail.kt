/*
 * Describes one live session as a Gson-mapped data class, with each property bound to the JSON key
 * in its SerializedName annotation. Its roomInfo property nests a LiveRoom with that room's string
 * identifiers.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. roomInfo is
 * the only nullable property and defaults to null; the integers default to 0, upFlag to false and
 * the strings to empty.
 */
data class LiveDetail(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("teacherId")
        val teacherId: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("introduction")
        val introduction: String = "",
        @SerializedName("header")
        val header: String = "",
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
        @SerializedName("showCount")
        val showCount: Int = 0,
        @SerializedName("upCount")
        val upCount: Int = 0,
        @SerializedName("upFlag")
        val upFlag: Boolean = false,
        @SerializedName("imGroupChatRoomId")
        val imGroupChatRoomId: String = "",
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("roomInfo")
        val roomInfo: LiveRoom? = null
)

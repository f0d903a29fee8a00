/*
 * Holds a live room's key, owner id and room id as strings; LiveDetail carries it as roomInfo.
 */
package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

data class LiveRoom(
        @SerializedName("roomKey")
        val roomKey: String = "",
        @SerializedName("ownerId")
        val ownerId: String = "",
        @SerializedName("roomId")
        val roomId: String = ""
)

package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

/**
 * level	Int		用户级别
 */
data class LoginExtend(

    @SerializedName("level")
    val level: Int = 0,

    @SerializedName("packageName")
    val packageName: String = ""

)

package com.cyvivio.common.remote.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 下单返回实体
 */
data class OrderAddResult(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("createTime")
    val createTime: String = "",
    var code: Int = 0,
    var message: String = ""
) : Serializable

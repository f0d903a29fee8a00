package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * balance	String		余额
 */
data class LeCoinBean(

    @SerializedName("balance")
    val balance: String = "",

    @SerializedName("existsPwd")
    val existsPwd:Int = 0
): Serializable

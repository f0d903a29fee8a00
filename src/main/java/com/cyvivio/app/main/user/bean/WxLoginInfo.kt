/*
 * Maps the openid, nickname, headimgurl and unionid JSON keys to camel-case properties, and is
 * Serializable for Java serialization.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WxLoginInfo(
    @SerializedName("openid") val openId: String = "",
    @SerializedName("nickname") val nickName: String = "",
    @SerializedName("headimgurl")val headImgUrl: String = "",
    @SerializedName("unionid") val unionId:String = ""
) : Serializable

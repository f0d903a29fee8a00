/*
 * Holds a parsed login response, mapping the extend, sessionCode and customerInfo JSON keys onto
 * these properties.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

data class LoginRes(
    @SerializedName("extend") val extend: LoginExtend? = null,
    @SerializedName("sessionCode") val sessionCode: String = "",
    @SerializedName("customerInfo") val customerInfo: UserInfoBean? = null
)

/*
 * Holds one Gson-parsed record of id, name, header and imUserName; absent JSON keys keep zero or
 * empty-text defaults.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

data class HxServiceInfo(

    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("header")
    val header: String = "",
    @SerializedName("imUserName")
    val imUserName: String = ""

)

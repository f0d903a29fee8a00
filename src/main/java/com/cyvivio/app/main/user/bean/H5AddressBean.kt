/*
 * Read with Gson: JSON keys huiyang and tianding fill two string-to-string maps, alongside the
 * infoServer string.
 */
package com.cyvivio.app.main.user.bean

import com.google.gson.annotations.SerializedName

data class H5AddressBean(
    @SerializedName("huiyang")
    val hyUrMap: Map<String, String>,
    @SerializedName("tianding")
    val tdUrlMap: Map<String, String>,
    @SerializedName("infoServer")
    val infoServer: String
)

/*
 * Identifies a stock by market number, code and name, read from matching JSON keys.
 */
package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

data class SelectedStock(
    @SerializedName("market") val market: Int = 0,
    @SerializedName("code") val code: String = "",
    @SerializedName("name") val name: String = ""
){

}

/*
 * Holds one stock selection read from JSON by Gson: timestamps, price, reason and date as raw
 * strings, plus a Symbol and industry that carry no serialized name.
 */
package com.cyvivio.app.main.info.bean

import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.google.gson.annotations.SerializedName

/**
 * The timestamps can be reassigned after parsing; stock, reason and date default to null but
 * selectedPrice to an empty string, so callers must handle both.
 */
data class SelectionBean(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("published_at") var publishedTime: String = "",
    @SerializedName("created_at") var createdTime: String = "",
    @SerializedName("updated_at")var updatedTime: String = "",
    @SerializedName("stock") val stock: String? = null,
    @SerializedName("selected_price") val selectedPrice: String? = "",
    @SerializedName("selected_reason") val selectedReason: String? = null,
    @SerializedName("selected_date") val selectedDate: String? = null,
    var symbol: Symbol? = null,
    var industry:String = "",
){

}

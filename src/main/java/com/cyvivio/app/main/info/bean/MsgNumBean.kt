package com.cyvivio.app.main.info.bean

import com.google.gson.annotations.SerializedName

/**
 * Count of new Q&A messages for the user; total is 0 when the request fails.
 */
data class MsgNumBean(
    @SerializedName("total") val total: Int = 0
)

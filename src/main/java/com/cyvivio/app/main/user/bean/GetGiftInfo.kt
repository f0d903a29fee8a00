/*
 * Pairs an isFirstLogin flag with a list of GiftInfo products, each with an id, name, code and
 * ttl.
 */
package com.cyvivio.app.main.user.bean

data class GetGiftInfo(
    var isFirstLogin: Boolean = false,
    var giftProductList: ArrayList<GiftInfo>
) {
    data class GiftInfo(
        var id: Int = 0,
        var productName: String = "",
        var productCode: String = "",
        var ttl: Int = 0
    )
}

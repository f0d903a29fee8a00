package com.cyvivio.app.main.optional.entity

data class NewOptionalBean(
        var id: Int = 0,
        var marketCode: String? = "",
        var stockCode: String? = "",
        var orderNo: Int = 0,
        var groupId: Int = 0,
        var status: Int = 0
) {
    // Beans are equal when they refer to the same stock in the same market
    override fun equals(other: Any?): Boolean {
        // id, orderNo, groupId and status are ignored here. Two null codes compare equal.
        return if (other is NewOptionalBean) {
            marketCode == other.marketCode && stockCode == other.stockCode
        } else {
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        return 31 * (marketCode?.hashCode() ?: 0) + (stockCode?.hashCode() ?: 0)
    }
}

/*
 * Holds a group with its order, default flag and stock list, and keys it by id and name.
 */
package com.cyvivio.app.main.optional.entity

import com.velvono.common.KeyMark

data class NewOptionalGroup(
    var id: Int = 0,
    var name: String? = "",
    var customerId: Int = 0,
    var orderNo: Int = 0,
    var isDefault: Int = 0,
    var stocks: MutableList<NewOptionalBean> = mutableListOf()
) : KeyMark {
    override fun getKey(): String {
        // For example, id 3 and name Tech give "3|Tech", and a null name gives "3|null".
        return "$id|$name"
    }
}

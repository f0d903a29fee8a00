/*
 * Holds one group's record: its id, owning customer, name, order number, creation time and default
 * flag.
 */
package com.cyvivio.app.main.optional.entity

data class AddGroupResult(
        var groupId: Int = 0,
        var customerId: Int,
        var groupName: String = "",
        var orderNo: Int = 0,
        var createTime: String = "",
        var isDefault: Int = 0
)

/*
 * Holds a subscription's level, package name, and begin and end date strings as mutable
 * properties.
 */
package com.cyvivio.app.main.user.bean

data class SubscribeInfo(
    var level: Int = 0,
    var packageName: String = "",
    var beginDate: String = "",
    var endDate: String = ""
)

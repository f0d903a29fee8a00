/*
 * Holds one live-text message, classified by its type and showStatus codes, and can be updated in
 * place from a newer copy.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * 直播文本。
 */
data class Living(
    var teacherId: Int = 0,
    var teacherName: String = "",
    var message: String? = "",
    var pushTime: String = "",
    var header: String = "",
    var imgs: List<String>? = null,
    var sender: Int = 0,
    var type: Int = 1,
    var bigCoffee: Boolean = false,
    var showStatus: Int = 1,//0：未通过 1：显示 2：审核中 3：已隐藏
    var createTime: String = "",
    var id: Int? = 0,
    var fromMessage: Living? = null,
) {
    /**
     * Only type 3 can match, so a type 2 message never counts as the customer's own.
     */
    fun isMe(customerId: Int) = type == 3 && teacherId == customerId
    fun isTeacher() = type == 1 && teacherId >= 0
    fun isUser() = type == 3 || type == 2
    fun isHidden() = showStatus == 3
    fun isChecking() = showStatus == 2
    fun isPassed() = showStatus == 1
    fun isRejected() = showStatus == 0

    /**
     * Unlike the generated copy, this mutates the receiver, taking only showStatus and pushTime
     * from l.
     */
    fun copy(l: Living) {
        showStatus = l.showStatus
        pushTime = l.pushTime
    }
}

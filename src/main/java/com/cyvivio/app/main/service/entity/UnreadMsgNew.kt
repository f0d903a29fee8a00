package com.cyvivio.app.main.service.entity

/**
 * 未读消息总数
 */
data class UnreadMsgNew(
    var totalCount: Int = 0
)

package com.cyvivio.app.main.market.feature.entity

/**
 * A quoted message is held as a nested LivingChat in fromMessage, which may itself quote another,
 * so the chain ends at the first null.
 */
data class LivingChat(var id: Int = 0, // 消息id
                      var name: String = "", // 昵称
                      var header: String = "", // 头像
                      var fromId: Int = 0, // 发送人
                      var message: String = "", // 消息
                      var type: Int = 0, // 消息类型[1=普通信息 2=老师发的带图信息]
                      var imgs: List<String>? = null, // 图片
                      var createTime: Long = 0, // 创建时间
                      var updateTime: Long = 0, // 更新时间
                      var showStatus: Int = 1, //1 普通 2置顶 3活动 4欢迎  5管理员
                      var fromMessage: LivingChat? = null) {

    /**
     * Times pass through as plain digit strings, so createTime 1700000000 becomes "1700000000". A
     * null fromMessage stays null, and a non-null one is converted recursively.
     */
    fun toLiving() : Living {
        return Living(fromId,
                name, message,
                updateTime.toString(),
                header,
                imgs, 0,
                type, false, showStatus,
                createTime.toString(),
                id, fromMessage?.toLiving())
    }
}


/*
id	int	消息id
name	string	昵称
header	string	头像
fromId	int	发送人
message	string	消息
type	int	消息类型[1=普通信息 2=老师发的带图信息]
imgs	array	图片
createTime	long	创建时间
updateTime	long   更新时间
*/

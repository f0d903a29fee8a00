/*
 * Holds one scheduled live session's detail as mutable fields: teacher profile, theme, start and
 * end text, status code, view and like counts, and the current user's like flag.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * Not a data class, so instances compare by identity and have no copy; every parameter has a
 * default, so a no-argument constructor exists.
 */
class LivingClassDetail(var id: Int = 0, //老师课表id
                        var teacherId: String = "", // 老师id
                        var name: String = "", // 老师名称
                        var introduction: String = "", // 老师简介
                        var header: String = "", //老师头像
                        var theme: String = "", //直播主题
                        var remark: String = "", //直播
                        var beginDate: String = "",// 开始时间
                        var endDate: String = "",// 结束时间
                        var status: Int = 0,// 直播状态[1=未直播 2 直播中]
                        var ownerid: String = "",// 老师id
                        var key: String = "",// 老师id
                        var showCount: Int = 0,// 访问量
                        var upCount: Int = 0,// 点赞量
                        var upFlag: Boolean = false,// 当前用户是否点赞
                        var liveRoomUrl: String = "")// 房间访问地址

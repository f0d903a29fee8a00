package com.cyvivio.app.main.market.feature.entity

/**
 * This class has equals based on its fields. Note that teacherId is an Int here but a String in
 * LivingClassDetail.
 */
data class LivingFlow(var teacherId: Int = 0,// 老师id
                      var name: String = "",// 老师名称
                      var header: String = "",// 老师头像
                      var theme: String = "", //直播主题
                      var beginDate: String = "",// 开始时间
                      var endDate: String = "",// 结束时间
                      var status: Int = 0,// 直播状态[1=未直播 2 直播中]
                      var ownerid: String = "", // 老师id
                      var key: String = "",// 老师id
                      var liveRoomUrl: String = "")// 房间访问地址

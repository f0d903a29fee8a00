package com.cyvivio.app.main.market.feature.entity

/**
 * Description：讲师视频
 */
data class LivingTeacherVideoArticle(
    //视频id
    var id: Int = 0,
    //视频标题
    var title: String = "",
    //封面图
    var img: String = "",
    //简介
    var introduction: String = "",
    //创建时间
    var createTime: String = "",
    //视频链接
    var contentUrl: String = "",
    //H5界面
    var url: String = ""
)

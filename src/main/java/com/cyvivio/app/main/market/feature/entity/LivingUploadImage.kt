package com.cyvivio.app.main.market.feature.entity

/**
 * @param type "1"
 * @param fileType "image/jpeg"
 *
 */
data class LivingUploadImage(
    var id: String = "0",
    var type: String = "1",
    var originalName: String = "",
    var saveName: String = "",
    var fileType: String = "image/jpeg",
    var fileSize: Long = 0,
    var relativePath: String = "",
    var path: String = "",
    var createTime: String = ""

)

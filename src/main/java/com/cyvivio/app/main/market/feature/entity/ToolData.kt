/*
 * Holds plain mutable values; every field has a default, so it can be built with no arguments.
 */
package com.cyvivio.app.main.market.feature.entity

data class ToolData (
    var teacherId:Int = 0,
    var teacherName : String = "",
    var head:String = "",
    var title:String = "",
    var img:String = "",
    var type:Int = 0,
    var time:String = ""
)

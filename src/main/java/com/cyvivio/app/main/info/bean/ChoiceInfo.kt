/*
 * Holds one categorized choice item and maps it onto an InfoTabItemBean for list display.
 */
package com.cyvivio.app.main.info.bean

data class ChoiceInfo(
        var id: Long,
        var categoryCode: Int,
        var categoryName: String = "",
        var title: String = "",
        var intro: String = "",
        var url: String = "",
        var time: String = "",
        var source: String = "",
        var type: Int = 0,
)  {

    /**
     * Copies intro into content and sets img empty; categoryCode and categoryName are not carried
     * over.
     */
    fun toInfoTabItemBean(): InfoTabItemBean {
        val bean = InfoTabItemBean()
        bean.id = id
        bean.title = title
        bean.content = intro
        bean.img = ""
        bean.time = time
        bean.source = source
        bean.type = type
        bean.url = url
        return bean
    }

}

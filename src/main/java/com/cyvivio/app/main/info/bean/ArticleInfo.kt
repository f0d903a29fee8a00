/*
 * Holds one article with its author and converts it into an InfoTabItemBean for list display.
 */
package com.cyvivio.app.main.info.bean

data class ArticleInfo(
    var author: String = "",
    var clicksum: Long = 0,
    var vollections: Long = 0,
    var createBy: Author? = null,
    var createDate: String = "",
    var description: String = "",
    var id: String = "",
    var image: String = "",
    var keywords: String = "",
    var title: String = "",
    var top: String = "0",
    var updateDate: String = "",
    var content: String = "",
) {
    /**
     * Nested author details; createBy stays null when absent.
     */
    data class Author(
        var nickname: String = "",
        var portrait: String = "",
        var realname: String = "",
    )

    /**
     * Puts id into strId rather than id; an empty image still yields the bare prefix as img, not
     * an empty string.
     */
    fun toTabBean(): InfoTabItemBean {
        val bean = InfoTabItemBean()
        bean.strId = id
        bean.title = title
        // image is a path relative to the site root
        bean.img = "https://www.news-portal.example/" + image
        bean.content = description
        bean.time = createDate
        return bean
    }

}

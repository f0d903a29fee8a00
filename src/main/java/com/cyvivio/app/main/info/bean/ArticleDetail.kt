/*
 * Holds one article response. Each text field defaults to an empty string and articleInfo to null,
 * so it can be built without arguments.
 */
package com.cyvivio.app.main.info.bean

class ArticleDetail(var article: String = "",
                    var next_article: String = "",
                    var pre_article: String = "",
                    var content: String = "",
                    var title: String = "",
                    var createTime: String = "",
                    var img: String = "",
                    var articleInfo: ArticleInfo? = null)

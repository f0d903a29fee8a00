package com.cyvivio.app.main.info.bean

/**
 * One 7x24 news item (id, time, title, content): the category list item InfoTabItemBean.
 */
typealias HyNewsContentBean = InfoTabItemBean

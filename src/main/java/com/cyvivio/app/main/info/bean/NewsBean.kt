package com.cyvivio.app.main.info.bean

/**
 * The 7x24 news page: the paged category list (total, pageNum, list ...) that InfoTabBean holds.
 */
typealias NewsBean = InfoTabBean

package com.cyvivio.util

/**
 * 保存一些在操作中需要用到的Tag
 */
const val INDEX_GGCP = "个股操盘"
const val INDEX_JGDP = "机构底牌"
const val INDEX_SYZF = "谁与争锋"
const val INDEX_ZSBD = "钻石波段"

package com.cyvivio.app.main.market.feature.presenter

import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.quotation.entity.BSTitle

/**
 * Receives strategy results; each callback carries the strategy type it belongs to, so one
 * listener can tell the results of several strategies apart.
 */
interface ISjStrategyListener {
    /**
     * Type values are single-bit Long flags, except where a constant is written as a plain decimal
     * number.
     */
    companion object {
        /**
         * 个股
         */
        const val TYPE_DXXG: Long = 0x8

        const val TYPE_NSQL = 0x400L

        /**
         * 昔谱精算
         */
        const val TYPE_XPJS = 0x100L

        /**
         * 异动追踪
         */
        const val TYPE_YJZT = 0x200L

        /**
         * Beyond Int range, so every type must be handled as Long; narrowing to Int would lose
         * this value.
         */
        const val TYPE_YYZ = 0x2000000000000L

        /**
         * 千手捉庄
         */
        const val TYPE_QSTZ = 0x20000L

        const val TYPE_BDCL = 0x8000L

        const val TYPE_CDFT = 0x80000L

        /**
         * 天下第一
         */
        const val TYPE_DXJX = 0x20000000L

        /**
         * 大势决选
         */
        const val TYPE_JGYX = 0x40000000L

        /**
         * 金股灵图
         */
        const val TYPE_JGLT = 0x80000000L

        /**
         * 全是洪钟
         */
        const val TYPE_PTTZ = 0x80000000L

        /**
         * 异动事度
         */
        const val TYPE_YJSD = 8589959176L

        /**
         * 仁码宇轮
         */
        const val TYPE_RMQL = 0x2000000000L // 137438953472

        /**
         * 投资之道：策略之王
         */
        const val TYPE_INVEST = 629137L

        const val TYPE_FIW = 629136L
    }

    fun setTitleList(list: List<BSTitle>, needUpdateList: Boolean) // 设置 title + type 列表
    /**
     * code and msg are passed through from the server response.
     */
    fun onUpdateDataList(list: List<SjStrategyData>, hasQuote: Boolean, type: Long, time: Long, code: Int, msg: String)
    fun onUpdateEmptyList(type: Long, time: Long, msg: String)
    fun onUpdateError(type: Long, time: Long, code: Int, msg: String)
}

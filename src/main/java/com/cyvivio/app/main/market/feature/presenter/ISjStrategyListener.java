/*
 * Declares the strategy type flags and the callbacks through which a strategy presenter hands
 * title lists and results to its screen. SjStrategyFragment compares the type of each result
 * callback with its selected title's newType and drops replies for any other pool.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;

import java.util.List;

/**
 * Receives strategy results; each callback carries the strategy type it belongs to, so one
 * listener can tell the results of several strategies apart. (Java, so that its Kotlin
 * implementers may take the lists as List or MutableList and the messages as nullable.)
 */
public interface ISjStrategyListener {
    /*
     * Type values are single-bit long flags, except where a constant is written as a plain decimal
     * number.
     */
    /**
     * 个股
     */
    long TYPE_DXXG = 0x8L;

    long TYPE_NSQL = 0x400L;

    /**
     * 昔谱精算
     */
    long TYPE_XPJS = 0x100L;

    /**
     * 异动追踪
     */
    long TYPE_YJZT = 0x200L;

    /**
     * Beyond int range, so every type must be handled as long; narrowing to int would lose
     * this value.
     */
    long TYPE_YYZ = 0x2000000000000L;

    /**
     * 千手捉庄
     */
    long TYPE_QSTZ = 0x20000L;

    long TYPE_BDCL = 0x8000L;

    long TYPE_CDFT = 0x80000L;

    /**
     * 天下第一
     */
    long TYPE_DXJX = 0x20000000L;

    /**
     * 大势决选
     */
    long TYPE_JGYX = 0x40000000L;

    /**
     * 金股灵图
     */
    long TYPE_JGLT = 0x80000000L;

    /**
     * 全是洪钟
     */
    long TYPE_PTTZ = 0x80000000L;

    /**
     * 异动事度
     */
    long TYPE_YJSD = 8589959176L;

    /**
     * 仁码宇轮
     */
    long TYPE_RMQL = 0x2000000000L; // 137438953472

    /**
     * 投资之道：策略之王
     */
    long TYPE_INVEST = 629137L;

    /**
     * Like TYPE_INVEST, this is a plain decimal value rather than a single-bit flag, and the two
     * differ by one.
     */
    long TYPE_FIW = 629136L;

    /**
     * 设置 title + type 列表
     */
    void setTitleList(List<BSTitle> list, boolean needUpdateList);

    /**
     * 更新列表; code and msg are passed through from the server response.
     */
    void onUpdateDataList(List<SjStrategyData> list, boolean hasQuote, long type, long time, int code, String msg);

    /**
     * Called when the query for a type and time returns no records; type and time identify the
     * query in the same way as in onUpdateDataList.
     */
    void onUpdateEmptyList(long type, long time, String msg);

    /**
     * Called when the query fails; SjStrategyFragment handles this the same way as an empty
     * result.
     */
    void onUpdateError(long type, long time, int code, String msg);
}

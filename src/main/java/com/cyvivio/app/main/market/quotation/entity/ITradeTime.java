package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

/**
 * The nanoTime, begin/end and int time overloads all find a trading period. The int form takes the
 * same kind of value that the open and close getters return.
 */
public interface ITradeTime extends Serializable{
    /**
     * 首次开盘时间
     * @return
     */
    int getFirstOpen();

    /**
     * 首次收盘时间
     * @return
     */
    int getFirstClose();

    /**
     * 末次开盘时间
     * @return
     */
    int getLastOpen();

    /**
     * 末次收盘时间
     * @return
     */
    int getLastClose();

    /**
     * 其他开盘时间
     * @param index
     * @return
     */
    int getOtherOpen(int index);

    /**
     * 其他收盘时间
     * @param index
     * @return
     */
    int getOtherClose(int index);

    /**
     * 开收盘时间段总数
     * @return
     */
    int getOCTimeCount();

    /**
     * 盘内分钟总长度
     * @return
     */
    int getLineCount();

    /**
     * 查找时间段
     * @param nanoTime
     * @return
     */
    IOCTime findOCTimeBy(long nanoTime);

    /**
     * 查找时间段
     * @param begin
     * @param end
     * @return
     */
    IOCTime findOCTimeBy(long begin, long end);

    /**
     * 查找时间段
     * @param time
     * @return
     */
    IOCTime findOCTimeBy(int time);

    /**
     * 客户端json
     * @return
     */
    String toJsonString();

    /**
     * 是否包含夜盘
     * @return
     */
    boolean hasNightPlate();

    /**
     * 找到夜盘首个开盘
     * @return
     */
    int findNightPlateFirstOpen();

    /**
     * 找到夜盘最后一个开盘
     * @return
     */
    int findNightPlateLastOpen();

}

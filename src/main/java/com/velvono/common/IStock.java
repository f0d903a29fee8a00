/*
 * Describes a stock by its code and market type, and extends KeyMark.
 */
package com.velvono.common;

public interface IStock extends KeyMark {
    /**
     * @return 股票代码
     */
    String getIStockCode();

    /**
     * @return 股票的市场类型
     */
    int getIStockMarket();
}

/*
 * BaseStock plus three doubles for connect fund flow: net buying, remaining quota and rise rate.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.entity;

import com.cyvivio.app.entity.BaseStock;

public class HSHKBaseStock extends BaseStock {
    /** 净买入额 */
    public double netFundFlow;
    /** 额度余额 */
    public double restLimit;
    /** 涨跌幅 */
    public double riseRate;
}

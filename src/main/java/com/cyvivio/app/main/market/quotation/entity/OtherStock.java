/*
 * Identifies a quote by market number and code; getKey and toString both give
 * Stocks.getKey(market, code), and getSimpleStock wraps the same pair in a new SimpleStock on each
 * call.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;

/**
 * <pre>
 *     desc   : 其它行情股票
 * </pre>
 */
public class OtherStock implements KeyMark {
    public int market;
    public String code;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }

    public SimpleStock getSimpleStock() {
        return new SimpleStock(market, code);
    }

    @Override
    public String toString() {
        return getKey();
    }
}

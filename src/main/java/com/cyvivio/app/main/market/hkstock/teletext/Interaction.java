package com.cyvivio.app.main.market.hkstock.teletext;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * 港股电子报价的交互
 */
public interface Interaction {
    /**
     * 传入的股票信息
     *
     * @param symbol 股票信息
     */
    void updateSymbol(Symbol symbol);
}
